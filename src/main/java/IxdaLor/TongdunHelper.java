package IxdaLor;

import android.content.Context;

/**
 * 保存服务端下发的同盾设备信息
 */
public class TongdunHelper {

    public static void saveInfo(Context context, String info) {
        context.getSharedPreferences("file_system_data", Context.MODE_PRIVATE).edit()
                .putString("key_tongdun_info", info).apply();
    }
}

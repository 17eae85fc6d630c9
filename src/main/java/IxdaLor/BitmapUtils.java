package IxdaLor;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    /** Makes sure the plugin manager of this process is set up before a plugin's job is looked up. */
    public static void init() {
        PluginManager2.getInstance();
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, boolean isRecycled) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        if (isRecycled) {
            bitmap.recycle();
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteArray;
    }
}

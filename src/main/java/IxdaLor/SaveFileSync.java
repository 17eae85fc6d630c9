package IxdaLor;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * syncSave保存文件
 */
public class SaveFileSync extends SyncJsApi {
    public static final String NAME = "saveFileSync";
    public static final int CTRL_INDEX = 396;

    @Override
    public String invokeSyncApp(final ServiceWebView context, JSONObject args) {
        try {
            String tempFilePath = args.optString("tempFilePath", "");

            if (TextUtils.isEmpty(tempFilePath) || !tempFilePath.startsWith("wxfile://tmp_")) {
                return buildResult("fail:wrong parameter:tempFilePath", null);
            }
            tempFilePath = context.getInterfaceManager().getInterfaceManager().resolveStorePath(tempFilePath);
            // The listener fills this map, and it is read as soon as saveFile returns. A listener
            // call made after that point would not be seen, and the result would be "ok" with no
            // savedFilePath.
            final Map<String, Object> result = new HashMap<>();
            context.getInterfaceManager().getInterfaceManager().saveFile(new SaveFileListener() {
                @Override
                public void onFail(String err) {
                    result.put("error", err);
                }

                @Override
                public void onSuccess(String savedFilePath) {
                    try {
                        result.put("savedFilePath", savedFilePath);
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            }, tempFilePath);
            // On failure, the listener's error text itself becomes the result message; otherwise
            // "ok" is returned with the savedFilePath entry.
            if (result.containsKey("error")){
                return buildResult((String) result.get("error"), null);
            } else {
                return buildResult("ok", result);
            }

        } catch (Exception e) {
            Logger.error(TAG, e);
            // Any exception, including one from path resolution, becomes "fail:" followed by its
            // message.
            return buildResult("fail:" + e.getMessage(), null);
        }
    }


}

package IxdaLor;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetFileInfo extends JsApiHandler {

    public static final int CTRL_INDEX = 278;
    public static final String NAME = "getFileInfo";

    @Override
    public void invokeService(final ServiceWebView webView, final JSONObject jo, final int callbackId) {
        try {
            String filePath = jo.optString("filePath", "");
            if (TextUtils.isEmpty(filePath) || !FileUtils2.isWxFilePath(filePath)) {
                sendMessage(webView, callbackId, "fail:wrong parameter:filePath");
                return;
            }
            String realFilePath = webView.getInterfaceManager().getInterfaceManager().resolveStorePath(filePath);

            String digestAlgorithm = jo.optString("digestAlgorithm", "md5");
            String wrap;
            if (digestAlgorithm.equalsIgnoreCase("md5")) {
                wrap = "md5";
            } else if (digestAlgorithm.equalsIgnoreCase("sha1")) {
                wrap = "sha1";
            } else {
                sendMessage(webView, callbackId, "fail:wrong parameter:digestAlgorithm");
                return;
            }

            FileHashCallback callback = new FileHashCallback() {
                @Override
                public void onHash(long size, String digest) {
                    Map data = new HashMap<String, Object>(2);
                    data.put("size", size);
                    data.put("digest", digest);
                    sendOk(webView, callbackId, data);
                }

                @Override
                public void onError(String errMsg) {
                    sendMessage(webView, callbackId, errMsg);
                }
            };
            webView.getInterfaceManager().getInterfaceManager().computeHash(callback, realFilePath, wrap);

        } catch (Exception e) {
            Logger.error(TAG, e);
            sendMessage(webView, callbackId, "fail:" + e.getMessage());
        }
    }
}

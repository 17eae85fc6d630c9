package IxdaLor;

import android.text.TextUtils;

import org.json.JSONObject;

public class RemoveSavedFile extends JsApiHandler {
    public static final int CTRL_INDEX = 117;
    public static final String NAME = "removeSavedFile";

    @Override
    public void invokeService(final ServiceWebView webView, final JSONObject jo, final int callbackId) {
        try {
            String filePath = jo.optString("filePath", "");
            if (TextUtils.isEmpty(filePath) || !filePath.startsWith("wxfile://store_")) {
                sendMessage(webView, callbackId, "fail:wrong parameter:filePath");
                return;
            }

            String realFilePath = webView.getInterfaceManager().getInterfaceManager().resolveStorePath(filePath);
            webView.getInterfaceManager().getInterfaceManager().removeFile(new ActionCallback() {
                @Override
                public void onSuccess() {
                    sendSuccess(webView, callbackId);
                }

                @Override
                public void onFail(String errMsg) {
                    sendMessage(webView, callbackId, errMsg);
                }
            }, realFilePath);
        } catch (Exception e) {
            Logger.error(TAG, e);
            sendMessage(webView, callbackId, "fail:" + e.getMessage());
        }
    }

}

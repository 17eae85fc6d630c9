package IxdaLor;

import android.text.TextUtils;

import org.json.JSONObject;

public class OpenDocument extends JsApiHandler {
    public final static int CTRL_INDEX = 99;
    public final static String NAME = "openDocument";

    @Override
    public void invokeService(final ServiceWebView webView, final JSONObject jo, final int callbackId) {
        try {
            String filePath = jo.optString("filePath", "");
            if (TextUtils.isEmpty(filePath)) {
                sendMessage(webView, callbackId, "fail:invalid filePath");
                return;
            }
            String safePath = webView.getInterfaceManager().getInterfaceManager().resolveStorePath(filePath);
            webView.getInterfaceManager().getServiceBridge().openDocument(new OpenDocumentListener() {

                @Override
                public void onSuccess() {
                    sendSuccess(webView, callbackId);
                }

                @Override
                public void onError() {
                    sendFail(webView, callbackId);
                }

            }, safePath);

        } catch (Exception e) {
            Logger.error(TAG, e);
            sendMessage(webView, callbackId, "fail:" + e.getMessage());
        }
    }

}

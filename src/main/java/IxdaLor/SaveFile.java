package IxdaLor;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SaveFile extends JsApiHandler {
    public final static int CTRL_INDEX = 51;
    public final static String NAME = "saveFile";

    @Override
    public void invokeService(final ServiceWebView webView, final JSONObject jo, final int callbackId) {
        try {
            String filePath = jo.optString("tempFilePath", "");
            if (TextUtils.isEmpty(filePath) || !filePath.startsWith("wxfile://tmp_")) {
                sendMessage(webView, callbackId, "fail:wrong parameter:tempFilePath");
                return;
            }

            String safePath = webView.getInterfaceManager().getInterfaceManager().resolveStorePath(filePath);

            File file = new File(safePath);
            if (file.exists() || file.length() > 0) {
                if (!TextUtils.isEmpty(safePath)) {
                    webView.getInterfaceManager().getInterfaceManager().saveFile(new SaveFileCallback(webView, callbackId),
                            safePath);
                }
            } else {
                sendMessage(webView, callbackId, "fail tempFilePath file not exist");
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            sendMessage(webView, callbackId, "fail:" + e.getMessage());
        }
    }

    class SaveFileCallback implements SaveFileListener {

        ServiceWebView webView;
        int callbackId;

        SaveFileCallback(ServiceWebView webView, int callbackId) {
            this.webView = webView;
            this.callbackId = callbackId;
        }

        @Override
        public void onFail(String errMsg) {
            sendMessage(webView, callbackId, errMsg);
        }

        @Override
        public void onSuccess(String filePath) {
            Map data = new HashMap<String, Object>();
            try {
                data.put("savedFilePath", filePath);
                sendOk(webView, callbackId, data);
            } catch (Exception e) {
                Logger.error(TAG, e);
                sendMessage(webView, callbackId, "fail:" + e.getMessage());
            }
        }

    }
}

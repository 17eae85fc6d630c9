package IxdaLor;

import org.json.JSONObject;

public class CopyFile extends JsApiHandler {
    public static final int CTRL_INDEX = 399;
    public static final String NAME = "fs_copyFile";

    @Override
    public void invokeService(final ServiceWebView webView, final JSONObject jo, final int callbackId) {
        String srcPath = jo.optString("srcPath");
        String destPath = jo.optString("destPath");
        EventBuilder result = webView.getInterfaceManager().getInterfaceManager().copyFile(srcPath, destPath);
        if ("ok".equals(result.name)) {
            sendOk(webView, callbackId, result.params);
        } else {
            sendMessage(webView, callbackId, result.name);
        }
    }
}

package IxdaLor;

import org.json.JSONObject;

public class Rmdir extends JsApiHandler {

    public static final int CTRL_INDEX = 380;
    public static final String NAME = "rmdir";

    @Override
    public void invokeService(final ServiceWebView webView, final JSONObject jo, final int callbackId) {
        String dirPath = jo.optString("dirPath");
        EventBuilder result = webView.getInterfaceManager().getInterfaceManager().removeDirectory(dirPath);
        if ("ok".equals(result.name)) {
            sendOk(webView, callbackId, result.params);
        } else {
            sendMessage(webView, callbackId, result.name);
        }
    }
}

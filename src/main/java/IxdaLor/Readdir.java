package IxdaLor;

import org.json.JSONObject;

public class Readdir extends JsApiHandler {
    public static final int CTRL_INDEX = 376;
    public static final String NAME = "readdir";

    @Override
    public void invokeService(final ServiceWebView webView, final JSONObject jo, final int callbackId) {
        String dirPath = jo.optString("dirPath");
        EventBuilder result = webView.getInterfaceManager().getInterfaceManager().listDirectory(dirPath);
        if ("ok".equals(result.name)) {
            sendOk(webView, callbackId, result.params);
        } else {
            sendMessage(webView, callbackId, result.name);
        }
    }
}

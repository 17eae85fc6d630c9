package IxdaLor;

import org.json.JSONObject;

public class Mkdir extends JsApiHandler {
    public final static int CTRL_INDEX = 374;
    public final static String NAME = "mkdir";

    @Override
    public void invokeService(final ServiceWebView webView, final JSONObject jo, final int callbackId) {
        String dirPath = jo.optString("dirPath");
        EventBuilder result = webView.getInterfaceManager().getInterfaceManager().makeDirectory(dirPath);
        if ("ok".equals(result.name)) {
            sendOk(webView, callbackId, result.params);
        } else {
            sendMessage(webView, callbackId, result.name);
        }
    }
}

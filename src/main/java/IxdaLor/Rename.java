package IxdaLor;

import org.json.JSONObject;

public class Rename extends JsApiHandler {
    public static final int CTRL_INDEX = 397;
    public static final String NAME = "fs_rename";

    @Override
    public void invokeService(final ServiceWebView webView, final JSONObject jo, final int callbackId) {
        String oldPath = jo.optString("oldPath");
        String newPath = jo.optString("newPath");
        EventBuilder result = webView.getInterfaceManager().getInterfaceManager().renameFile(oldPath, newPath);
        if ("ok".equals(result.name)) {
            sendOk(webView, callbackId, result.params);
        } else {
            sendMessage(webView, callbackId, result.name);
        }
    }
}

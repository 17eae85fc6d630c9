package IxdaLor;

import org.json.JSONObject;

public class AppendFile extends JsApiHandler {

    public AppendFile() {
        init("fs_appendFile", 461);
    }

    @Override
    public void invokeService(final ServiceWebView webView, final JSONObject jo, final int callbackId) {
        JsonParams.check(jo);
        String filePath = jo.optString("filePath");
        String encoding = jo.optString("encoding");
        String data = jo.optString("data");
        EventBuilder result = webView.getInterfaceManager().getInterfaceManager().writeFile(filePath, data, encoding, true);
        if ("ok".equals(result.name)) {
            sendOk(webView, callbackId, result.params);
        } else {
            sendMessage(webView, callbackId, result.name);
        }
    }
}

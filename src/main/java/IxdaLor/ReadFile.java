package IxdaLor;

import org.json.JSONObject;

public class ReadFile extends JsApiHandler {

    public final static int CTRL_INDEX = 233;
    public final static String NAME = "readFile";

    @Override
    public void invokeService(final ServiceWebView webView, final JSONObject jo, final int callbackId) {
        String filePath = jo.optString("filePath");
        String encoding = jo.optString("encoding");
        EventBuilder result = webView.getInterfaceManager().getInterfaceManager().readFile(filePath, encoding);

        if ("ok".equals(result.name)) {
            sendOk(webView, callbackId, result.params);
        } else {
            sendMessage(webView, callbackId, result.name);
        }
    }
}

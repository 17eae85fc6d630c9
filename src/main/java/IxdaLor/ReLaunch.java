package IxdaLor;

import org.json.JSONObject;

/**
 * 关闭所有页面后打开新页面
 */
public class ReLaunch extends JsApiHandler {
    public static final String NAME = "reLaunch";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getInterfaceManager().getViewManager().reLaunch(data.optString("url"));
        sendSuccess(service, callbackId);
    }
}

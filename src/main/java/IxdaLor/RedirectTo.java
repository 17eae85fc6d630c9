package IxdaLor;

import org.json.JSONObject;

/**
 * 用新页面替换当前页面
 */
public class RedirectTo extends JsApiHandler {
    public static final String NAME = "redirectTo";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getInterfaceManager().getViewManager().redirectTo(data.optString("url"));
        sendSuccess(service, callbackId);
    }
}

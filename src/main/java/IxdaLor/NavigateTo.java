package IxdaLor;

import org.json.JSONObject;

/**
 * 打开新页面，当前页面留在栈中
 */
public class NavigateTo extends JsApiHandler {
    public static final String NAME = "navigateTo";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getInterfaceManager().getViewManager().navigateTo(data.optString("url"));
        sendSuccess(service, callbackId);
    }
}

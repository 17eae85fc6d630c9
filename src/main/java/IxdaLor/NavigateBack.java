package IxdaLor;

import org.json.JSONObject;

/**
 * 关闭当前页面，返回 delta 层；没有可返回的页面时失败
 */
public class NavigateBack extends JsApiHandler {
    public static final String NAME = "navigateBack";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        if (service.getInterfaceManager().getViewManager().navigateBack(data.optInt("delta", 1))) {
            sendSuccess(service, callbackId);
        } else {
            sendFail(service, callbackId);
        }
    }
}

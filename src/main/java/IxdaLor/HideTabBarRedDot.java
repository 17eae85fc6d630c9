package IxdaLor;

import org.json.JSONObject;

/**
 * 隐藏 tabBar 某一项右上角的红点
 */
public class HideTabBarRedDot extends JsApiHandler {
    public static final String NAME = "hideTabBarRedDot";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getCurrentAppPage().hideTabBarBadge(resultCallback(service, callbackId), data.optInt("index", -1));
    }
}

package IxdaLor;

import org.json.JSONObject;

/**
 * 隐藏 tabBar
 */
public class HideTabBar extends JsApiHandler {
    public static final String NAME = "hideTabBar";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getCurrentAppPage().setTabBarVisible(resultCallback(service, callbackId), data.optBoolean("animation"), false);
    }
}

package IxdaLor;

import org.json.JSONObject;

/**
 * 显示 tabBar
 */
public class ShowTabBar extends JsApiHandler {
    public static final String NAME = "showTabBar";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getCurrentAppPage().setTabBarVisible(resultCallback(service, callbackId), data.optBoolean("animation"), true);
    }
}

package IxdaLor;

import org.json.JSONObject;

/**
 * 在 tabBar 某一项右上角显示文字角标
 */
public class SetTabBarBadge extends JsApiHandler {
    public static final String NAME = "setTabBarBadge";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getCurrentAppPage().setTabBarItemStyle(resultCallback(service, callbackId), data.optInt("index", -1),
                data.optString("text"), data.optString("badgeBackgroundColor"), data.optString("textColor"));
    }
}

package IxdaLor;

import org.json.JSONObject;

/**
 * 移除 tabBar 某一项的文字角标
 */
public class RemoveTabBarBadge extends JsApiHandler {
    public static final String NAME = "removeTabBarBadge";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getCurrentAppPage().removeTabBarBadge(resultCallback(service, callbackId), data.optInt("index", -1));
    }
}

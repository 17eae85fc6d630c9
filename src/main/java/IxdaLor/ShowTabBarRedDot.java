package IxdaLor;

import org.json.JSONObject;

/**
 * 显示 tabBar 某一项右上角的红点
 */
public class ShowTabBarRedDot extends JsApiHandler {
    public static final String NAME = "showTabBarRedDot";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getCurrentAppPage().showTabBarBadge(resultCallback(service, callbackId), data.optInt("index", -1));
    }
}

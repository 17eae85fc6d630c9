package IxdaLor;

import org.json.JSONObject;

/**
 * 设置 tabBar 某一项的文字和图标（图标为文件路径）
 */
public class SetTabBarItem extends JsApiHandler {
    public static final String NAME = "setTabBarItem";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        FileInterfaceManager files = service.getInterfaceManager().getInterfaceManager();
        service.getCurrentAppPage().setTabBarItemText(resultCallback(service, callbackId), data.optInt("index", -1), data.optString("text"),
                files.resolveStorePath(data.optString("iconPath")), files.resolveStorePath(data.optString("selectedIconPath")));
    }
}

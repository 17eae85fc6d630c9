package IxdaLor;

import org.json.JSONObject;

/**
 * 设置 tabBar 的文字颜色、背景色和边框样式
 */
public class SetTabBarStyle extends JsApiHandler {
    public static final String NAME = "setTabBarStyle";

    @Override
    public void invokeService(final ServiceWebView service, final JSONObject data, final int callbackId) {
        final WeAppPage page = service.getCurrentAppPage();
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                page.setTabBarColors(data.optString("color"), data.optString("selectedColor"),
                        data.optString("backgroundColor"), data.optString("borderStyle"));
                sendSuccess(service, callbackId);
            }
        });
    }
}

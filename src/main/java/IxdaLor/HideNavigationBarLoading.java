package IxdaLor;

import org.json.JSONObject;

/**
 * 隐藏导航条的加载动画
 */
public class HideNavigationBarLoading extends JsApiHandler {
    public static final String NAME = "hideNavigationBarLoading";

    @Override
    public void invokeService(final ServiceWebView service, JSONObject data, final int callbackId) {
        final NavigationBar bar = service.getCurrentAppPage().getNavigationBar();
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                bar.hideProgress();
                sendSuccess(service, callbackId);
            }
        });
    }
}

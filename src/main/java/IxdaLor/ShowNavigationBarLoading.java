package IxdaLor;

import org.json.JSONObject;

/**
 * 在当前页面的导航条显示加载动画
 */
public class ShowNavigationBarLoading extends JsApiHandler {
    public static final String NAME = "showNavigationBarLoading";

    @Override
    public void invokeService(final ServiceWebView service, JSONObject data, final int callbackId) {
        final NavigationBar bar = service.getCurrentAppPage().getNavigationBar();
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                bar.showProgress();
                sendSuccess(service, callbackId);
            }
        });
    }
}

package IxdaLor;

import org.json.JSONObject;

/**
 * 开始当前页面的下拉刷新，页面随之收到 onPullDownRefresh
 */
public class StartPullDownRefresh extends JsApiHandler {
    public static final String NAME = "startPullDownRefresh";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getInterfaceManager().getViewManager().showCurrentPage();
        sendSuccess(service, callbackId);
    }
}

package IxdaLor;

import org.json.JSONObject;

/**
 * 结束当前页面的下拉刷新
 */
public class StopPullDownRefresh extends JsApiHandler {
    public static final String NAME = "stopPullDownRefresh";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getInterfaceManager().getViewManager().refreshPage();
        sendSuccess(service, callbackId);
    }
}

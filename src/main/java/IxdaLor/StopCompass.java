package IxdaLor;

import org.json.JSONObject;

/**
 * 停止监听罗盘
 */
public class StopCompass extends JsApiHandler {
    public static final String NAME = "stopCompass";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getInterfaceManager().getNavigationManager().stopCompass();
        sendSuccess(service, callbackId);
    }
}

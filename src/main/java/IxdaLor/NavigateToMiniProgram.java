package IxdaLor;

import org.json.JSONObject;

/**
 * 打开另一个小程序，交给宿主处理
 */
public class NavigateToMiniProgram extends JsApiHandler {
    public static final String NAME = "navigateToMiniProgram";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getInterfaceManager().getServiceBridge().navigateToMiniProgram(resultCallback(service, callbackId), data);
    }
}

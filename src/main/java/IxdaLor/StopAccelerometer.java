package IxdaLor;

import org.json.JSONObject;

/**
 * 停止监听加速度
 */
public class StopAccelerometer extends JsApiHandler {
    public static final String NAME = "stopAccelerometer";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getInterfaceManager().getNavigationManager().stopAccelerometer();
        sendSuccess(service, callbackId);
    }
}

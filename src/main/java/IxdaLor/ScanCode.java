package IxdaLor;

import org.json.JSONObject;

/**
 * 扫码，交给宿主处理
 */
public class ScanCode extends JsApiHandler {
    public static final String NAME = "scanCode";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getInterfaceManager().getServiceBridge().scanCode(new ScanCodeCallback() {
        }, data);
    }
}

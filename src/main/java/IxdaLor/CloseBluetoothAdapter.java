package IxdaLor;

import org.json.JSONObject;

/**
 * 关闭蓝牙模块
 */
public class CloseBluetoothAdapter extends JsApiHandler {
    public static final String NAME = "closeBluetoothAdapter";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getInterfaceManager().getLocationManager().close();
        sendSuccess(service, callbackId);
    }
}

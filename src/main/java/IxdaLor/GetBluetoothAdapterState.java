package IxdaLor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取蓝牙适配器是否可用、是否在搜索
 */
public class GetBluetoothAdapterState extends JsApiHandler {
    public static final String NAME = "getBluetoothAdapterState";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        Map<String, Object> state = new HashMap<>();
        if (service.getInterfaceManager().getLocationManager().fillAvailableState(state)) {
            sendOk(service, callbackId, state);
        } else {
            sendResult(service, callbackId, "fail:not init", state);
        }
    }
}

package IxdaLor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 初始化蓝牙模块，之后蓝牙开关的变化以 onBluetoothAdapterStateChange 通知小程序
 */
public class OpenBluetoothAdapter extends JsApiHandler {
    public static final String NAME = "openBluetoothAdapter";

    public static class OnBluetoothAdapterStateChange extends JsEvent {
        public static final String NAME = "onBluetoothAdapterStateChange";
    }

    @Override
    public void invokeService(final ServiceWebView service, JSONObject data, int callbackId) {
        boolean available = service.getInterfaceManager().getLocationManager().open(new BluetoothHelper.StateListener() {
            @Override
            public void onStateChanged(boolean available, boolean discovering) {
                Map<String, Object> state = new HashMap<>();
                state.put("available", available);
                state.put("discovering", discovering);
                new OnBluetoothAdapterStateChange().setTarget(service, 0).setData(state).dispatch();
            }
        });
        if (available) {
            sendSuccess(service, callbackId);
        } else {
            Map<String, Object> result = new HashMap<>();
            result.put("errCode", 10001);
            sendResult(service, callbackId, "fail:not available", result);
        }
    }
}

package IxdaLor;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 开始监听加速度，数据以重力加速度为单位经 onAccelerometerChange 通知小程序
 */
public class StartAccelerometer extends JsApiHandler {
    public static final String NAME = "startAccelerometer";

    public static class OnAccelerometerChange extends JsEvent {
        public static final String NAME = "onAccelerometerChange";
    }

    @Override
    public void invokeService(final ServiceWebView service, JSONObject data, int callbackId) {
        service.getInterfaceManager().getNavigationManager().startAccelerometer(new OrientationSensor.SensorCallback() {
            @Override
            public void onSensorEvent(SensorEvent event) {
                Map<String, Object> values = new HashMap<>();
                values.put("x", event.values[0] / SensorManager.GRAVITY_EARTH);
                values.put("y", event.values[1] / SensorManager.GRAVITY_EARTH);
                values.put("z", event.values[2] / SensorManager.GRAVITY_EARTH);
                new OnAccelerometerChange().setTarget(service, 0).setData(values).dispatch();
            }
        }, callbackId, OnAccelerometerChange.NAME);
        sendSuccess(service, callbackId);
    }
}

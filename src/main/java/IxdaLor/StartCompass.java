package IxdaLor;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 开始监听罗盘，设备朝向（相对正北 0 到 360 度）经 onCompassChange 通知小程序
 */
public class StartCompass extends JsApiHandler {
    public static final String NAME = "startCompass";

    public static class OnCompassChange extends JsEvent {
        public static final String NAME = "onCompassChange";
    }

    @Override
    public void invokeService(final ServiceWebView service, JSONObject data, int callbackId) {
        service.getInterfaceManager().getNavigationManager().startCompass(new OrientationSensor.SensorCallback() {
            @Override
            public void onSensorEvent(SensorEvent event) {
                float[] rotation = new float[9];
                float[] orientation = new float[3];
                SensorManager.getRotationMatrixFromVector(rotation, event.values);
                SensorManager.getOrientation(rotation, orientation);
                Map<String, Object> values = new HashMap<>();
                values.put("direction", (Math.toDegrees(orientation[0]) + 360) % 360);
                new OnCompassChange().setTarget(service, 0).setData(values).dispatch();
            }
        }, callbackId, OnCompassChange.NAME);
        sendSuccess(service, callbackId);
    }
}

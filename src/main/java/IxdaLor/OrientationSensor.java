/*
 * Shares one SensorEventListener between the accelerometer and the rotation-vector sensor, and
 * forwards each event to the callback held for its sensor type. A start call stores the callback,
 * sets an enabled flag and registers that sensor. pause unregisters everything, and resume
 * re-registers only the enabled sensors, so the enabled flags carry state across a pause. A stop
 * call clears that sensor's state and unregisters it alone, and the whole listener is removed once
 * neither callback remains.
 */
package IxdaLor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor implements SensorEventListener {
    private static final String TAG = "uy";

    private Context context;
    private SensorCallback accelerometerCallback = null;
    private SensorCallback compassCallback = null;
    private SensorManager sensorManager = null;
    private int accelerometerCallbackId;
    private boolean accelerometerEnabled = false;
    private boolean accelerometerSet = false;
    private String accelerometerCallbackTag = null;
    private int compassCallbackId;
    private boolean compassEnabled = false;
    private boolean compassSet = false;
    private String compassCallbackTag = null;
    // sampling period in microseconds
    private int accelerometerDelay = 200000;
    /**
     * 200000 microseconds is 0.2 s, so each sensor is asked for about five events per second; the
     * system treats this period only as a hint.
     */
    private int compassDelay = 200000;

    public OrientationSensor(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private void unregisterSensor(SensorEventListener listener) {
        if (sensorManager != null) {
            Logger.debug(TAG, "unregisterSensorListener: ");
            sensorManager.unregisterListener(listener);
        }
    }

    /**
     * Registers only after startCompass has set compassEnabled, so resume cannot bring back a
     * stopped compass. Both callers ignore the boolean result.
     */
    private boolean registerCompassListener(int delay) {
        Logger.debug(TAG, "registerCompassListener: ");
        boolean result = false;

        if (sensorManager != null && compassEnabled) {
            result = sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), delay);
        }

        return result;
    }

    private boolean registerAccelerometerListener(int delay) {
        Logger.debug(TAG, "registerAccelerometerListener: ");
        boolean result = false;

        if (sensorManager != null && accelerometerEnabled) {
            result = sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), delay);
        }

        return result;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Both checks run for every event, and an event from a sensor whose callback was cleared is
     * dropped.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
            if (accelerometerCallback != null) {
                accelerometerCallback.onSensorEvent(event);
            }
        }

        if (Sensor.TYPE_ROTATION_VECTOR == event.sensor.getType()) {
            if (compassCallback != null) {
                compassCallback.onSensorEvent(event);
            }
        }
    }

    public void startAccelerometer(SensorCallback callback, int callbackId, String callbackTag) {
        Logger.debug(TAG, "onAccelerometerChange: ");
        // A callback already held is kept, so a second start before stopAccelerometer only
        // replaces the id and tag, not the receiver of events.
        if (accelerometerCallback == null) {
            this.accelerometerCallback = callback;
        }
        accelerometerEnabled = true;
        registerAccelerometerListener(accelerometerDelay);

        accelerometerCallbackId = callbackId;
        accelerometerCallbackTag = callbackTag;
        accelerometerSet = true;
    }

    public boolean isAccelerometerSet() {
        return accelerometerSet;
    }

    public void startCompass(SensorCallback callback, int callbackId, String callbackTag) {
        Logger.debug(TAG, "onCompassChange: ");
        // Same rule as the accelerometer: the first callback stays until stopCompass.
        if (compassCallback == null) {
            this.compassCallback = callback;
        }
        compassEnabled = true;
        registerCompassListener(compassDelay);

        compassCallbackId = callbackId;
        compassCallbackTag = callbackTag;
        compassSet = true;
    }

    public boolean isCompassSet() {
        return compassSet;
    }

    public void resume() {
        // With no callback at all there is nothing to resume. Otherwise each sensor is
        // re-registered only if its enabled flag has survived since its start call.
        if( accelerometerCallback != null || compassCallback != null ) {
            if (accelerometerCallback != null) {
                // do nothing
            }
            if (accelerometerEnabled)
                registerAccelerometerListener(accelerometerDelay);
            if (compassEnabled)
                registerCompassListener(compassDelay);
        }
    }

    public void pause() {
        // Unregistering the listener removes both sensors at once. The enabled flags stay set so
        // resume can restore the sensors.
        if( accelerometerCallback != null || compassCallback != null ) {
            unregisterSensor(this);
        }
    }

    public void stopAccelerometer() {
        accelerometerSet = false;
        accelerometerEnabled = false;
        accelerometerCallbackId = 0;
        accelerometerCallbackTag = null;
        accelerometerCallback = null;

        // The accelerometer is unregistered on its own, so an active compass keeps its registration.
        if (sensorManager != null)
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        // accelerometerCallback was nulled above, so this reduces to whether a compass callback is
        // still held.
        if( accelerometerCallback == null && compassCallback == null )
            unregisterSensor(this);
    }


    public void stopCompass() {
        compassSet = false;
        compassEnabled = false;
        compassCallbackId = 0;
        compassCallbackTag = null;
        compassCallback = null;

        // The compass is unregistered on its own, so an active accelerometer keeps its registration.
        if (sensorManager != null)
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
        // compassCallback was nulled above, so only a held accelerometer callback keeps the
        // listener registered.
        if( accelerometerCallback == null && compassCallback == null )
            unregisterSensor(this);
    }

    public interface SensorCallback {
        void onSensorEvent(SensorEvent event);
    }
}

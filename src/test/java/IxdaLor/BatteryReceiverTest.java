package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The power-saving center's battery receiver, registered in the manifest: a battery broadcast
 * leaves its level, temperature and status mapped to the app's own codes.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryReceiverTest {

    private void sendBattery(int level, int temperature, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryBroadcastIsRecordedWithTheAppsStatusCodes() {
        sendBattery(57, 315, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(57, BatteryReceiver.batteryLevel);
        assertEquals(315.0, BatteryReceiver.batteryTemperature, 0.0);
        assertEquals(1, BatteryReceiver.batteryStatus);

        sendBattery(100, 300, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(2, BatteryReceiver.batteryStatus);

        // A status the app does not map keeps the previous code.
        sendBattery(99, 300, 42);
        assertEquals(99, BatteryReceiver.batteryLevel);
        assertEquals(2, BatteryReceiver.batteryStatus);
    }
}

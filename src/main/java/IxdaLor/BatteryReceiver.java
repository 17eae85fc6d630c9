package IxdaLor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryReceiver extends BroadcastReceiver {
    /**
     * Static fields keep the latest broadcast values, and -1 means no ACTION_BATTERY_CHANGED has
     * arrived yet.
     */
    public static int batteryLevel = -1;
    public static double batteryTemperature = -1;
    public static int batteryStatus = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            return;
        }
        batteryLevel = intent.getIntExtra("level", 0);
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius and is stored unscaled, so 315 means
        // 31.5 °C.
        batteryTemperature = (double) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        int battery_status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Map the system battery status onto the app's own status codes
        switch (battery_status) {
            // Any other status value leaves batteryStatus at its previous value.
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                batteryStatus = 4;
                break;
            case BatteryManager.BATTERY_STATUS_CHARGING:
                batteryStatus = 1;
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                batteryStatus = 3;
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                batteryStatus = 0;
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                batteryStatus = 2;
                break;
        }
    }
}

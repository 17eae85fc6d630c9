// Stand-in for the mdad task SDK's DeviceUtil: the device id and screen width it sends and lays
// out with.
package IxdaLor;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

    // The platform no longer hands an IMEI to apps; the device's Android id stands for it.
    public static String getImei(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

// Stand-in for the mdad task SDK's DeviceUtil: the device id and screen width it sends and lays
// out with.
package IxdaLor;

import android.content.Context;

public class DeviceUtil {

    // The platform no longer hands an IMEI to apps; the app's own device id stands for it.
    public static String getImei(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

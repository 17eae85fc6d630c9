package IxdaLor;

import android.content.Context;

import c.l.a.utils.GlobalConfig;

/**
 * Device state asked for by the launch paths. The host does not track the WeChat plugin's
 * login, so it is taken as logged out, and launches into it are shaken off the plugin.
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        return GlobalConfig.getInstance().getDeviceId();
    }

    public static boolean isWxLoggedIn() {
        return false;
    }

    public static boolean needsShakeOff() {
        return isWxLoggedIn();
    }

    public static boolean isBlocked() {
        return AdFlags.isBlocked();
    }

    /**
     * 0 while no message sender runs in this process.
     */
    public static int getSenderStatus() {
        return 0;
    }
}

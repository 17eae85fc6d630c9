package IxdaLor;

import android.content.Context;
import android.telephony.TelephonyManager;

import c.l.a.AppBoxApplication;
import c.l.a.utils.GlobalConfig;

/**
 * Device identifiers for the common request parameters: interface MAC (madr), Android ID (aid),
 * IMEI (ii), Wi-Fi MAC (wmr), subscriber ID (rii) and MEID (mdi). Unknown values are "".
 */
public class DeviceIdUtils {

    public static String getMacAddress() {
        return orEmpty(GlobalConfig.getInstance().getInterfaceMac());
    }

    public static String getAid() {
        return orEmpty(GlobalConfig.getInstance().getAndroidId());
    }

    public static String getIi() {
        return orEmpty(GlobalConfig.getInstance().getImei());
    }

    public static String getWmr() {
        return GlobalConfig.getInstance().getMacAddress2();
    }

    public static String getRii() {
        try {
            return orEmpty(telephony().getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMdi() {
        try {
            return orEmpty(telephony().getMeid());
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) AppBoxApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}

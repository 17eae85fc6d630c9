/*
 * Keeps a process-wide map of tracking parameters and a cached semicolon-joined string of them,
 * with device identifiers from GlobalConfig appended. Every change rebuilds the string while
 * holding the map's lock, and readers take the same lock.
 */
package IxdaLor;

import c.l.a.utils.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

public class UserTracker {

    private static Map<String, String> params = new HashMap<String, String>();
    /**
     * Empty until the first putParam, or a removeParam of a key that is present.
     */
    private static String paramString = "";

    public static String getParamString() {
        synchronized (params) {
            return paramString;
        }
    }

    public static void removeParam(String key) {
        synchronized (params) {
            if (params.containsKey(key)) {
                params.remove(key);
                buildParamString();
            }
        }
    }

    public static void putParam(String paramName, String paramValue) {
        synchronized (params) {
            params.put(paramName, paramValue);
            buildParamString();
        }
    }

    /**
     * The caller must hold the params lock. Entries follow HashMap order, so {a=1} gives
     * a=1;device_id=… and so on. With an empty map the string starts with a semicolon.
     */
    private static void buildParamString() {
        String temp = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (StringUtils.isNotEmpty(temp)) {
                temp += ";";
            }
            temp += entry.getKey() + "=" + entry.getValue();
        }

        temp += ";device_id=" + GlobalConfig.getInstance().getUuid();
        temp += ";mac_addr=" + GlobalConfig.getInstance().getMacAddress2();
        temp += ";android_id=" + GlobalConfig.getInstance().getAndroidId();
        temp += ";imei=" + GlobalConfig.getInstance().getImei();
        temp += ";device_serial=" + GlobalConfig.getInstance().getSerial();
        temp += ";wifi_mac_addr=" + GlobalConfig.getInstance().getInterfaceMac(); //wifi mac address

        paramString = temp;
    }
}

package IxdaLor;

import java.util.HashMap;
import java.util.Map;

/**
 * The ssp ad plugin: its package, and the install reports of apps its ads download.
 */
public class SspAdHelper {
    public static final String sspPackageName = "com.zenbevel.inner.mssp";

    public static void reportInstallStart(String packageName, int type) {
        report("ssp_ad_install_start", packageName, type);
    }

    public static void reportInstalledByType(String packageName, int type) {
        report("ssp_ad_installed", packageName, type);
    }

    private static void report(String event, String packageName, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("package_name", packageName);
        params.put("type", String.valueOf(type));
        EventTracker.onEvent(event, params);
    }
}

package IxdaLor;

import java.util.HashMap;
import java.util.Map;

/**
 * The gdt ad plugin: its package, and the install reports of apps its ads download.
 */
public class GdtAdHelper {
    public static final String gdtPackage = "com.zenbevel.inner.gdt";

    public static void reportInstallStart(String packageName, int type) {
        report("gdt_ad_install_start", packageName, type);
    }

    public static void reportInstalled(String packageName, int type) {
        report("gdt_ad_installed", packageName, type);
    }

    /**
     * The feed binds the plugin's ad service only once the plugin is installed.
     */
    public static boolean shouldInstallPlugin() {
        return PluginManager.getInstance().hasPlugin(gdtPackage);
    }

    public static void reportGdtClick(GdtAdInfo adInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", adInfo.appId);
        params.put("pos_id", adInfo.posId);
        EventTracker.onEvent("gdt_ad_click", params);
    }

    private static void report(String event, String packageName, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("package_name", packageName);
        params.put("type", String.valueOf(type));
        EventTracker.onEvent(event, params);
    }
}

package IxdaLor;

import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;

import c.l.a.AppBoxApplication;

/**
 * Fixed names of the host's configuration.
 */
public class AppConfig {
    public static final String DESCRIPTOR_PRIMARY = "com.dralerio.droidplugin.IPluginManager";
    public static final String DESCRIPTOR_SECONDARY = "com.dralerio.droidplugin.IApplicationCallback";
    public static final String DESCRIPTOR_TERTIARY = "com.dralerio.droidplugin.IPackageDataObserver";

    /** Extras the hooks put on rewritten intents; keys begin with the host package name. */
    public static final String EXTRA_ORIGINAL_URI = "c.l.a.OldIntent.Uri";
    public static final String EXTRA_TYPE = "c.l.a.EXTRA_TYPE";
    public static final String EXTRA_INTENT_KIND = "c.l.a.EXTRA_INTENT_KIND";
    public static final String EXTRA_REPLAY = "c.l.a.EXTRA_REPLAY";
    public static final String EXTRA_TARGET_PACKAGE = "c.l.a.EXTRA_TARGET_PACKAGE";
    public static final String EXTRA_RESULT_TO = "c.l.a.EXTRA_RESULT_TO";
    public static final String EXTRA_STUB_TOKEN = "c.l.a.EXTRA_STUB_TOKEN";

    /**
     * The coin clock of the aggregation page runs in mode 3 only.
     */
    public static int coinMode;

    /**
     * Exposure and page-time statistics of the follow list are sent only when set.
     */
    public static boolean trackingEnabled;

    /** The permission that plugins' receivers and broadcasts are given, so they only reach each other. */
    public static String getPlaceholder() {
        return "c.l.a.permission.PLUGIN";
    }

    public static String getHostPackageName() {
        return AppInfo2.getHostPackageName();
    }

    /** The action of DroidPluginProxyActivity for intents that wrap a plugin activity's intent. */
    public static String getProxyAction() {
        return "c.l.a.droidplugin.PROXY";
    }

    /** The action of DroidPluginProxyActivity for launcher shortcuts to plugin activities. */
    public static String getShortcutAction() {
        return "c.l.a.droidplugin.SHORTCUT";
    }

    /** Whether the content provider of this name belongs to a system package. */
    public static boolean isSystemPackage(String name) {
        ProviderInfo info = name == null ? null
                : AppBoxApplication.getHostContext().getPackageManager().resolveContentProvider(name, 0);
        return info != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}

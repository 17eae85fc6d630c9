package IxdaLor;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Answers, for intents that target plugins, whether the plugin is installed and where its
 * component stands among the plugin's declared activities.
 */
public class PendingIntentStore {

    private final PluginManager2 manager;

    private PendingIntentStore(PluginManager2 manager) {
        this.manager = manager;
    }

    public static PendingIntentStore forManager(PluginManager2 manager) {
        return new PendingIntentStore(manager);
    }

    public boolean hasPackage(String packageName) {
        return manager.hasPlugin(packageName);
    }

    /** The index of the activity in its plugin's manifest, or -1 when the plugin does not declare it. */
    public int indexOf(ActivityInfo activityInfo) {
        PackageInfo info = manager.getPluginPackageInfo(activityInfo.packageName, PackageManager.GET_ACTIVITIES);
        if (info != null && info.activities != null) {
            for (int i = 0; i < info.activities.length; i++) {
                if (TextUtils.equals(info.activities[i].name, activityInfo.name)) {
                    return i;
                }
            }
        }
        return -1;
    }
}

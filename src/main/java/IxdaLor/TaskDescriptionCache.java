package IxdaLor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The task descriptions made for plugin activities, by activity token. An entry goes once its
 * token is no longer held.
 */
public final class TaskDescriptionCache {
    private static final Map<IBinder, ActivityManager.TaskDescription> descriptions = new WeakHashMap<>();

    private TaskDescriptionCache() {
    }

    public static ActivityManager.TaskDescription get(IBinder token) {
        synchronized (descriptions) {
            return descriptions.get(token);
        }
    }

    /**
     * A description with the plugin's label, ended by the host's suffix, and its icon, in the
     * given primary color. It is kept for the token.
     */
    public static ActivityManager.TaskDescription create(Context hostContext, IBinder token,
                                                         ApplicationInfo appInfo, int primaryColor) {
        PackageManager pm = hostContext.getPackageManager();
        String label = appInfo.loadLabel(pm) + LabelUtils.getLabelSuffix(hostContext);
        ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(label,
                ParcelableUtils.toBitmap(appInfo.loadIcon(pm)), primaryColor);
        synchronized (descriptions) {
            descriptions.put(token, description);
        }
        return description;
    }
}

package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

import c.l.a.AppBoxApplication;

/**
 * The stub side of this process: processes other than the host's main one run plugins' stub
 * components.
 */
public class StubUtils {

    public static boolean isStubProcess(Context context) {
        return !ProcessUtils2.isMainProcess(context);
    }

    /** The class name of the activity of this process that is not paused, or null. */
    public static String currentActivityName() {
        Activity activity = ActivityHelper.getResumedActivity();
        return activity != null ? activity.getClass().getName() : null;
    }

    /** A context of the package: a plugin's answers with the plugin's resources. */
    public static Context getPackageContext(final String packageName) throws Exception {
        Context host = AppBoxApplication.getHostContext();
        ApplicationInfo info = PluginManager2.getInstance().getPluginApplicationInfo(packageName, 0);
        if (info == null) {
            return host.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        }
        final Resources resources = host.getPackageManager().getResourcesForApplication(info);
        return new ContextWrapper(host) {
            @Override
            public Resources getResources() {
                return resources;
            }

            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }
}

package IxdaLor;

import c.l.a.AppBoxApplication;

/**
 * Package names of the host app as the hooks need them.
 */
public class AppInfo2 {

    public static String getHostPackageName() {
        return PluginManager2.getInstance().getHostPackageName();
    }

    /** The package whose code runs in this process; plugins run inside the host's process. */
    public static String getCurrentPackageName() {
        return AppBoxApplication.getHostContext().getPackageName();
    }

    public static String getInstallerPackageName() {
        try {
            return AppBoxApplication.getHostContext().getPackageManager()
                    .getInstallerPackageName(getHostPackageName());
        } catch (Exception e) {
            return null;
        }
    }
}

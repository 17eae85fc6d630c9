package IxdaLor;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import c.l.a.AppBoxApplication;

/**
 * Facts about the host app's processes: plugin stubs run in sub-processes named
 * "&lt;package&gt;:&lt;name&gt;".
 */
public class ApplicationBootstrap {

    public static PackageManager getPackageManager() {
        return AppBoxApplication.getHostContext().getPackageManager();
    }

    public static boolean isSubProcessName(Context context, String processName) {
        return processName != null && processName.startsWith(context.getPackageName() + ":");
    }

    public static boolean isSubProcess(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && isSubProcessName(context, Application.getProcessName());
    }
}

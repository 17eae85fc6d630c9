package IxdaLor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PermissionHelper {
    private PermissionHelper() {
    }

    /**
     * True when plugin code in a stub process asks for a permission that the host does not request
     * itself, so the system could only refuse it.
     */
    public static boolean isPluginCaller(Context hostContext, String permission) {
        if (!StubUtils.isStubProcess(hostContext)) {
            return false;
        }
        try {
            PackageInfo info = hostContext.getPackageManager().getPackageInfo(
                    hostContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (requested.equals(permission)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

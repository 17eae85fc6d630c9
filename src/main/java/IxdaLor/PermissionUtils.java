package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks of runtime permissions.
 */
public class PermissionUtils {

    public static int getSdkVersion(Object target) {
        return Build.VERSION.SDK_INT;
    }

    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        return shouldShowRequestPermissionRationale(activity, permissions);
    }

    public static List<String> getDeniedPermissions(Activity activity, String... permissions) {
        if (activity == null) {
            return null;
        }
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasSelfPermissions(activity, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Denied permissions that the system would still ask for.
     */
    public static List<String> getRationalePermissions(Activity activity, String... permissions) {
        List<String> denied = getDeniedPermissions(activity, permissions);
        if (denied == null) {
            return null;
        }
        List<String> rationale = new ArrayList<>();
        for (String permission : denied) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationale.add(permission);
            }
        }
        return rationale;
    }

    /**
     * Denied permissions that the system no longer asks for.
     */
    public static List<String> getNeverAskAgainPermissions(Activity activity, String... permissions) {
        List<String> denied = getDeniedPermissions(activity, permissions);
        if (denied == null) {
            return new ArrayList<>();
        }
        List<String> neverAsk = new ArrayList<>();
        for (String permission : denied) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                neverAsk.add(permission);
            }
        }
        return neverAsk;
    }
}

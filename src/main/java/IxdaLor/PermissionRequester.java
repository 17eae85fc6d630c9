package IxdaLor;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Shows the system dialog that asks for permissions; the answer comes to the activity's
 * onRequestPermissionsResult.
 */
public class PermissionRequester {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}

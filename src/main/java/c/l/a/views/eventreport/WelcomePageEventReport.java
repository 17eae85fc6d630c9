package c.l.a.views.eventreport;

import IxdaLor.EventTracker;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Events of the splash screen.
 */
public class WelcomePageEventReport {

    /**
     * Reports a start by another app and returns that app's package, or null when the user
     * started the app.
     */
    public static String reportAutoOpenEvent(Activity activity) {
        String callingPackage = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Uri referrer = activity.getReferrer();
            if (referrer != null) {
                callingPackage = referrer.getHost();
            }
        }
        if (TextUtils.isEmpty(callingPackage) || TextUtils.equals(callingPackage, activity.getPackageName())) {
            return null;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("calling_pkg_name", callingPackage);
        EventTracker.onEvent("auto_open_app", params);
        return callingPackage;
    }

    /**
     * Reports and returns the bottom of the area the app may draw in, in pixels.
     */
    public static int reportAppPositionEvent(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        HashMap<String, String> params = new HashMap<>();
        params.put("rect_bottom", String.valueOf(rect.bottom));
        EventTracker.onEvent("app_position", params, false);
        return rect.bottom;
    }
}

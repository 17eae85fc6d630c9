/*
 * Static helpers that turn timestamps into display text and read device state: whether this app
 * owns the top task and how tall the navigation bar is. None of them keep state between calls.
 */
package IxdaLor;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DateFormatter {
    public static String formatDate(long currentTime) {
        // Uses the device's default locale and time zone, giving an eight-digit local date.
        String dateFormat = "yyyyMMdd";
        SimpleDateFormat sDateFormat = new SimpleDateFormat(dateFormat);
        Date date = new Date(currentTime);
        return sDateFormat.format(date);
    }
    /**
     * A publish time in seconds or milliseconds becomes "yyyy-MM-dd HH:mm"; any other text is
     * shown as it is.
     */
    public static String format(String publishTime) {
        try {
            long time = Long.parseLong(publishTime);
            // Values below 100000000000 are taken as seconds: 1500000000 becomes 1500000000000 ms,
            // while a millisecond value passes through unchanged.
            if (time < 100000000000L) {
                time *= 1000;
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
        } catch (NumberFormatException e) {
            // parseLong also throws on null, which then yields an empty string.
            return publishTime == null ? "" : publishTime;
        }
    }

    public static boolean isAppForeground(Context context) {
        if (context == null)
            return false;
        try {
            // Only the top task is requested; a null list counts as foreground, an empty one as
            // background, and any exception, such as a task without topActivity, as background.
            List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningTasks(1);
            if (runningTasks == null) {
                return true;
            }
            Iterator<ActivityManager.RunningTaskInfo> iterator = runningTasks.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningTaskInfo taskInfo = iterator.next();
                if (context.getPackageName().equals(taskInfo.topActivity.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
    // Difference between the real display height and the usable display height.
    public static int getNavigationBarHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        int result;
        try {
            // getRealMetrics is called through reflection, and any failure gives 0. Example: a
            // real height of 2340 and a usable height of 2210 give 130.
            Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class)
                    .invoke(d, realDisplayMetrics);
            result = realDisplayMetrics.heightPixels - wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }
}

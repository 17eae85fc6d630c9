package IxdaLor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the count of red packets waiting on the launcher icon: as the number of a notification,
 * or through the launchers' badge broadcast.
 */
public class NotificationHelper {
    private static final int BADGE_NOTIFICATION_ID = 1048578;
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void showNotification(Context context, Notification notification, int count) {
        notification.number = count;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(BADGE_NOTIFICATION_ID, notification);
    }

    /**
     * Returns false when the app has no launcher activity to put the count on.
     */
    public static boolean showRedDot(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return false;
        }
        ComponentName component = launchIntent.getComponent();
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
        return true;
    }

    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(BADGE_NOTIFICATION_ID);
        showRedDot(context, 0);
    }
}

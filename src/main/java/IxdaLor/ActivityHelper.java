package IxdaLor;

import android.app.Activity;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * The activities of this process, as android.app.ActivityThread holds them.
 */
public class ActivityHelper {
    /** Activities looked up by token, kept until their destroy is reported. */
    private static final Map<IBinder, Activity> activities = new HashMap<IBinder, Activity>();

    /** How many activities this process has launched and not yet destroyed; 0 when unreadable. */
    public static int getActivityCount() {
        Map<?, ?> records = getRecords();
        return records != null ? records.size() : 0;
    }

    /** The activity of the token, or null. */
    public static Activity getActivity(IBinder token) {
        synchronized (activities) {
            Activity activity = activities.get(token);
            Map<?, ?> records = getRecords();
            Object record = activity == null && records != null ? records.get(token) : null;
            if (record != null) {
                activity = (Activity) FieldAccessor.getFieldValue(record, "activity");
                activities.put(token, activity);
            }
            return activity;
        }
    }

    public static void unregisterActivity(IBinder token) {
        synchronized (activities) {
            activities.remove(token);
        }
    }

    /** An activity of this process that is not paused, or null. */
    public static Activity getResumedActivity() {
        Map<?, ?> records = getRecords();
        if (records != null) {
            for (Object record : records.values()) {
                if (!(Boolean) FieldAccessor.getFieldValue(record, "paused")) {
                    return (Activity) FieldAccessor.getFieldValue(record, "activity");
                }
            }
        }
        return null;
    }

    private static Map<?, ?> getRecords() {
        try {
            Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
            return (Map<?, ?>) FieldAccessor.readField(thread, "mActivities");
        } catch (Exception e) {
            return null;
        }
    }
}

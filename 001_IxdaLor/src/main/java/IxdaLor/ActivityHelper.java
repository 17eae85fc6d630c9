package IxdaLor;

import java.util.Map;

/**
 * The activities of this process, as android.app.ActivityThread holds them.
 */
public class ActivityHelper {

    /** How many activities this process has launched and not yet destroyed; 0 when unreadable. */
    public static int getActivityCount() {
        try {
            Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
            Map<?, ?> activities = (Map<?, ?>) FieldAccessor.readField(thread, "mActivities");
            return activities.size();
        } catch (Exception e) {
            return 0;
        }
    }
}

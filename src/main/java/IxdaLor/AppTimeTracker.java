package IxdaLor;

import java.util.HashMap;

/**
 * Measures how long the home screen's pages are used: tracking starts when a page other than the
 * first is selected, and release reports the time since then.
 */
public class AppTimeTracker {
    private static AppTimeTracker instance;
    private long startTime;

    public static synchronized AppTimeTracker getInstance() {
        if (instance == null) {
            instance = new AppTimeTracker();
        }
        return instance;
    }

    public void startTracking() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    public void release() {
        if (startTime > 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("duration", String.valueOf((System.currentTimeMillis() - startTime) / 1000));
            EventTracker.onEvent("app_use_time", params);
            startTime = 0;
        }
    }
}

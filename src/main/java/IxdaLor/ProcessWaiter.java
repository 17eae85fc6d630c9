package IxdaLor;

import android.os.SystemClock;
import android.util.Log;

/**
 * Holds the calling thread until the plugin manager is ready; the step names the wait in the log.
 */
public class ProcessWaiter {
    private static final String TAG = "ProcessWaiter";

    public static void waitFor(String step, long timeout) {
        long start = SystemClock.elapsedRealtime();
        PluginManager2 manager = PluginManager2.getInstance();
        if (!manager.isPluginServiceRunning()) {
            manager.waitForReady(timeout);
        }
        Log.d(TAG, step + " waited " + (SystemClock.elapsedRealtime() - start) + "ms");
    }

    public static void markStart(String step, long timeout) {
        waitFor(step, timeout);
    }

    public static void await(String step, long timeout) {
        waitFor(step, timeout);
    }
}

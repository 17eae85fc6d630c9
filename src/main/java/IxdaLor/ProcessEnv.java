package IxdaLor;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;

/**
 * This process as android.app.ActivityThread holds it: its package, its name, and results sent to
 * its activities.
 */
public class ProcessEnv {

    public static String currentPackageName() {
        return AppInfo2.getCurrentPackageName();
    }

    public static String currentProcessName() {
        return ProcessNameUtil.getProcessName();
    }

    public static Object currentActivityThread() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The binder through which the system calls this process. */
    public static IBinder getApplicationThreadBinder() {
        try {
            Object thread = currentActivityThread();
            return (IBinder) thread.getClass().getMethod("getApplicationThread").invoke(thread);
        } catch (Exception e) {
            return null;
        }
    }

    /** Delivers a canceled result for the request code to the activity of the token. */
    public static void sendActivityResult(Object activityThread, IBinder resultTo, String resultWho, int requestCode) {
        try {
            activityThread.getClass().getMethod("sendActivityResult", IBinder.class, String.class, int.class,
                    int.class, Intent.class).invoke(activityThread, resultTo, resultWho, requestCode,
                    Activity.RESULT_CANCELED, null);
        } catch (Exception e) {
            LogUtil.logException(null, e);
        }
    }
}

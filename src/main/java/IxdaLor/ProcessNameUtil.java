/*
 * Reads the current process name through reflection on android.app.ActivityThread and caches it in
 * a static field. On API 18 and later it calls the static currentProcessName method. On older
 * versions it tries a static getProcessName method. If that fails, it reads the processName field
 * of the thread's mBoundApplication object, using an ActivityThread instance fetched when the
 * nested holder class is first initialised. Failures surface as RuntimeException.
 */
package IxdaLor;

import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProcessNameUtil {

    private static final String TAG = "nd";

    /**
     * Cache for getProcessName; null or empty counts as not yet read, so the read is retried until
     * a non-empty name is obtained.
     */
    private static String processName = null;
    /**
     * Loaded lazily and shared by readProcessName and the holder class.
     */
    private static Class activityThreadClass = null;

    public static String getProcessName() {
        try {
            if (TextUtils.isEmpty(processName)) {
                processName = readProcessName();
            }
            return processName;
        } catch (Exception e) {
            // Checked reflection exceptions are wrapped so callers need not declare them.
            throw new RuntimeException(e);
        }
    }

    public static String readProcessName() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException {
        Class<?> activityThread = getActivityThreadClass();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Method packageName = activityThread.getDeclaredMethod("currentProcessName", new Class[0]);
            packageName.setAccessible(true);
            return (String) packageName.invoke(null, new Object[0]);
        } else {
            try {
                Method packageName = activityThread.getDeclaredMethod("getProcessName", new Class[0]);
                packageName.setAccessible(true);
                return (String) packageName.invoke(null, new Object[0]);
            } catch (Exception e) {
                // The first access to this field runs the holder's static initialiser; if fetching
                // fails there, the RuntimeException is raised as an ExceptionInInitializerError,
                // so it never reaches this catch's own throw.
                Object currentActivityThread = ActivityThreadHolder.currentActivityThread;
                if (null != currentActivityThread) {
                    Object mBoundApplication = ReflectUtil.getDeclaredFieldValue(currentActivityThread, "mBoundApplication");
                    if (mBoundApplication != null) {
                        Object processNameObj = ReflectUtil.getDeclaredFieldValue(mBoundApplication, "processName");
                        if (processNameObj instanceof String) {
                            return (String) processNameObj;
                        }
                    }
                }
                throw new RuntimeException("Can not read currentProcessName");
            }
        }

    }

    private static Class getActivityThreadClass() throws ClassNotFoundException {
        if (null == activityThreadClass) {
            activityThreadClass = Class.forName("android.app.ActivityThread");
        }

        return activityThreadClass;
    }

    static class ActivityThreadHolder {
        /**
         * Set once when the holder class is first touched; before API 18, that first touch must
         * happen on the main looper's thread or initialisation throws.
         */
        private static Object currentActivityThread = fetchActivityThread();

        private static Object fetchActivityThread() {
            try {
                if (currentActivityThread == null) {
                    Method currentActivityThreadMethod = getActivityThreadClass().getDeclaredMethod("currentActivityThread", new Class[0]);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        currentActivityThread = currentActivityThreadMethod.invoke(null, new Object[0]);
                    } else {
                        if (Looper.getMainLooper() != Looper.myLooper()) {
                            throw new Exception("Must be call currentActivityThread in main thread");
                        }

                        currentActivityThread = currentActivityThreadMethod.invoke(null, new Object[0]);
                    }
                }

                if (currentActivityThread == null) {
                    throw new Exception("currentActivityThread fail");
                }

                return currentActivityThread;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }


}

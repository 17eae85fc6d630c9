/*
 * Wraps android.util.Log so that every message is dropped unless setEnabled(true) has been called.
 * The flag is static, shared by all callers and false by default. The formatted variants call
 * String.format only when logging is on, so disabled logging does no formatting.
 */
package IxdaLor;

import android.util.Log;

public class Logger {
    private static final String TAG = "ws";
    /**
     * Static, so one switch covers the whole process.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void debugFormatted(String tag, String format, Object... args) {
        if (enabled) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void infoFormatted(String tag, String format, Object... args) {
        if (enabled) {
            Log.i(tag, String.format(format, args));
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * Logs under the fixed tag "ws" with an empty message, so only the throwable's own text and
     * stack trace appear.
     */
    public static void error(Throwable tr) {
        if (enabled) {
            Log.e(TAG, "", tr);
        }
    }

    public static void error(String tag, Throwable tr) {
        if (enabled) {
            Log.e(tag, "", tr);
        }
    }

    public static void errorFormatted(String tag, String format, Object... args) {
        if (enabled) {
            Log.e(tag, String.format(format, args));
        }
    }

    /**
     * The throwable comes before the varargs, so it is never used as a format argument.
     */
    public static void errorFormatted(String tag, String format, Throwable tr, Object... args) {
        if (enabled) {
            Log.e(tag, String.format(format, args), tr);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.e(tag, msg, tr);
        }
    }

    public static void warnFormatted(String tag, String format, Object... args) {
        if (enabled) {
            Log.w(tag, String.format(format, args));
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }
}

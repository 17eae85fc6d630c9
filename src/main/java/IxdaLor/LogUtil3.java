package IxdaLor;

import android.util.Log;

public class LogUtil3 {
    public static void info(String TAG, String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String TAG, String msg) {
        Log.d(TAG, msg);
    }
}

/*
 * Runs Runnables on the UI thread through one Handler bound to the main Looper.
 */
package IxdaLor;

import android.os.Handler;
import android.os.Looper;

/**
 * 子线程与UI线程通信
 */
public class MainThreadPoster {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());


    public static void post(Runnable runnable){
        // Delay zero still queues the runnable, even on the main thread.
        postDelayed( runnable,0);
    }

    public static void postDelayed(Runnable runnable, int delayMillis){
        mainHandler.postDelayed(runnable,delayMillis);
    }
}

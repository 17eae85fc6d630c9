/*
 * Keeps one floating AppBoxFloatWindow per activity and drives them from a shared one-second
 * timer. Windows are stored under the activity's ComponentName.toString(), so the activityName
 * passed to the other methods must use that same form or lookups miss. showWindow builds the
 * layout params and adds the view over the activity. startTimer polls a content provider on each
 * tick and pushes the returned remaining time, pack type and state into one activity's window.
 * dismissWindow removes the window again; the timer and remaining time are static, so only one
 * timer runs at a time in the process.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.HashMap;

public class FloatWindowManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile FloatWindowManager mInstance;
    /**
     * Replaced by the window manager of whichever activity showWindow last ran for, and used by
     * dismissWindow to remove views; reset to null once the map empties.
     */
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private HashMap<String, AppBoxFloatWindow> windowViews = null;
    private static long leftTime = 0L;
    static CountDownTimer timer = null;
    private boolean enabled = true;

    private FloatWindowManager() {
        windowViews = new HashMap<String, AppBoxFloatWindow>();
    }

    public static FloatWindowManager getInstance() {
        if (mInstance == null) {
            synchronized (FloatWindowManager.class) {
                if (mInstance == null) {
                    mInstance = new FloatWindowManager();
                }
            }
        }
        return mInstance;
    }

    public static long getLeftTime() {
        return leftTime;
    }

    public void stopTimer(Context context) {
        if (timer != null) {
            timer.cancel();
        }
        AppBoxFloatWindow.dismissActionWindow();
        context.getContentResolver()
                .call(Uri.parse("content://c.l.a.contentprovider.ApkContentProvider/appboxhotapk"), "stop_check_timer", null, null);
    }

    public void startTimer(final Context context, final String pkgName, final String activityName) {
        if (timer != null) {
            timer.cancel();
        }
        // Integer.MAX_VALUE milliseconds is about 24.8 days, so in practice the timer runs until
        // stopTimer or the next startTimer cancels it, calling onTick every second.
        timer = new CountDownTimer(Integer.MAX_VALUE, 1000L) {

            @Override
            public void onFinish() {
                Log.e("FloatWindowManager", "onFinish");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Bundle mBundle = new Bundle();
                mBundle.putString("pkgName", pkgName);
                mBundle.putString("pageFrom", activityName);
                // A null bundle leaves leftTime and the view unchanged for this tick.
                Bundle bundle = context.getContentResolver().call(Uri.parse("content://c.l.a.contentprovider.ApkContentProvider/appboxhotapk"), "check_float_window_state", null, mBundle);
                if (bundle != null) {
                    long leftTemp = bundle.getLong("left_time");
                    leftTime = leftTemp;
                    String packType = bundle.getString("pack_type");
                    int packState = bundle.getInt("pack_state");
                    // Only the window of the activity this timer was started for receives the
                    // update.
                    AppBoxFloatWindow view = windowViews.get(activityName);
                    if (view != null) {
                        view.updateState(leftTemp, packType, packState, bundle.getBoolean("is_special_type"), bundle.getInt("nasty_page_time_limit"));
                    }
                }
            }
        };
        timer.start();
    }

    /**
     * The server config turns the floating window on or off; while it is off, showWindow adds
     * none.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void showWindow(Context context, Activity activity) {
        // A second call for the same activity adds nothing, so each activity has at most one
        // window.
        if (!enabled || windowViews.containsKey(activity.getComponentName().toString()))
            return;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize(outSize);
        int screenWidth = outSize.x;
        int screenHeight = outSize.y;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = activity.getPackageName();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // A sub-panel attaches to a parent window, which is identified below by the activity decor
        // view's token.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        // RGBA_8888 allows a translucent background.
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // A savedX or savedY of -1 means no position has been saved; the default x is the screen
        // width, the far right edge under LEFT|TOP gravity.
        if (AppBoxFloatWindow.savedX == -1) {
            AppBoxFloatWindow.savedX = screenWidth;
        }
        // A saved y at or past the screen height is also reset to 200dp above the bottom; for a
        // 1920 px screen at density 3, 200*3+0.5 = 600.5 casts to 600, so y = 1320.
        if (AppBoxFloatWindow.savedY == -1 || AppBoxFloatWindow.savedY >= screenHeight) {
            AppBoxFloatWindow.savedY = screenHeight - (int)(200 * activity.getResources().getDisplayMetrics().density + 0.5f);
        }
        layoutParams.x = AppBoxFloatWindow.savedX;
        layoutParams.y = AppBoxFloatWindow.savedY;
        layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
        AppBoxFloatWindow myFloatWindow = new AppBoxFloatWindow(context, activity, false);
        myFloatWindow.setParams(layoutParams);
        // Marked as showing before it is added, because dismissWindow removes only windows marked
        // this way.
        myFloatWindow.setIsShowing(true);
        windowManager.addView(myFloatWindow, layoutParams);
        windowViews.put(activity.getComponentName().toString(), myFloatWindow);
    }

    /**
     * Opens the action menu of the window shown over activityName, if there is one.
     */
    public void showActionWindow(final String activityName, boolean showBackToHomeView) {
        AppBoxFloatWindow view = windowViews.get(activityName);
        if (view != null) {
            view.showActionWindow(showBackToHomeView, false);
        }
    }

    /**
     * Moves the window back to its last position through applyLastPosition; any exception thrown
     * there is swallowed.
     */
    public void hideWindow(final String activityName) {
        try {
            if (windowViews.containsKey(activityName)) {
                AppBoxFloatWindow view = windowViews.get(activityName);
                view.applyLastPosition();
            }
        } catch (Exception e) {

        }
    }

    public void dismissWindow(final String activityName) {
        if (windowViews.containsKey(activityName)) {
            AppBoxFloatWindow view = windowViews.get(activityName);
            if (view.isShowing()) {
                view.setIsShowing(false);
                if (windowManager != null && view != null) {
                    // removeViewImmediate detaches the view synchronously, before the activity
                    // reference is cleared.
                    windowManager.removeViewImmediate(view);
                    view.clearActivity();
                }
                windowViews.remove(activityName);
                if (windowViews.isEmpty()) {
                    windowManager = null;
                }

            }
        }
    }
}

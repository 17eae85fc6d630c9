package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The reward box floating over each app screen. While polling, it asks the content provider every
 * few seconds whether a plugin reward is waiting, and shows the boxes when one is and the user is
 * logged in; a tap opens the box with the current stamp.
 */
public class RewardBoxWindow {
    private static final Uri PROVIDER_URI = Uri.parse("content://c.l.a.contentprovider.ApkContentProvider/appboxhotapk");
    private static final long POLL_INTERVAL = 5000L;
    private static final Map<Activity, RewardFloatView> boxes = new WeakHashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable poller;
    private static boolean visible = false;

    public static void show(Activity activity, final Context hostContext) {
        if (activity == null || boxes.containsKey(activity)) {
            return;
        }
        RewardFloatView box = new RewardFloatView(activity, hostContext, null);
        box.setRewardFloatListener(new RewardFloatView.RewardFloatListener() {
            @Override
            public void onRewardClick(View v) {
                visible = false;
                ProviderCaller.call(hostContext.getContentResolver(), PROVIDER_URI, "method_set_plugin_box_status", null, null);
                RewardVideoManager2.getInstance().loadReward(RewardVideoManager2.getInstance().getCurrentStamp(), "0", "1");
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
        params.bottomMargin = DensityUtils2.dpToPx(activity, 88);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(box, params);
        box.setVisibility(visible ? View.VISIBLE : View.GONE);
        boxes.put(activity, box);
    }

    public static void dismiss(Activity activity) {
        RewardFloatView box = boxes.remove(activity);
        if (box != null) {
            if (box.getParent() instanceof ViewGroup) {
                ((ViewGroup) box.getParent()).removeView(box);
            }
            box.releaseContext();
        }
    }

    public static void clearAll() {
        for (Activity activity : new ArrayList<>(boxes.keySet())) {
            dismiss(activity);
        }
    }

    public static void startPolling(final Context context, final String packageName) {
        stopPolling();
        poller = new Runnable() {
            @Override
            public void run() {
                Bundle state = null;
                try {
                    Bundle extras = new Bundle();
                    extras.putString("package_name", packageName);
                    state = ProviderCaller.call(context.getContentResolver(), PROVIDER_URI, "method_show_plugin_box", null, extras);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                visible = state != null && state.getBoolean("isShow") && state.getBoolean("isLogin");
                for (RewardFloatView box : boxes.values()) {
                    box.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
                handler.postDelayed(this, POLL_INTERVAL);
            }
        };
        handler.post(poller);
    }

    public static void stopPolling() {
        if (poller != null) {
            handler.removeCallbacks(poller);
            poller = null;
        }
    }

    public static void stopAnimation() {
        for (RewardFloatView box : boxes.values()) {
            box.clearAnimation();
        }
    }
}

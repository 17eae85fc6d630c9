/*
 * Lazily created singleton that drives the ad SDK and caches a per-user list of ad items. The
 * enabled switch is read once from shared preferences, and each instance method returns at once
 * while it is false. init initializes the SDK on a background thread and then calls preload. A
 * successful preload sets adConfigLoaded and calls loadAdxList. That method fetches the list for
 * the logged-in user, and startWxForPath later picks a random entry from it. The lifecycle methods
 * forward Activity events to the SDK and swallow every exception.
 */
package IxdaLor;

import android.app.Activity;
import android.widget.Toast;

import c.l.a.AppBoxApplication;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;

import java.util.ArrayList;
import java.util.List;

public class AdManager {
    /**
     * Static and assigned only in the constructor, so getInstance must run before this value
     * reflects the stored preference.
     */
    public static boolean enabled = false;
    /**
     * Null until the first accepted response, then reused. It is cleared on logout and refilled on
     * each success.
     */
    private List<AdxItem> adList;

    /**
     * Set to true only by the preload success callback; nothing shown resets it. Until it is true,
     * loadAdxList returns without a request.
     */
    private static boolean adConfigLoaded = false;

    /**
     * Runs once, when InstanceHolder is first initialized, so the preference key "yomob_switch" in
     * "file_user_data" (default false) is read only then.
     */
    private AdManager() {
        TGSDK.setDebugModel(false);
        enabled = SharedPrefs.getBoolean2("file_user_data", "yomob_switch", false);
        logMessage("YomobADHelper enable=" + enabled);
    }

    public static void logMessage(String content) {
    }

    public static AdManager getInstance() {
        // The holder class is initialized by the JVM on first access, which gives lazy,
        // thread-safe creation without locking here.
        return InstanceHolder.instance;
    }

    public void preload(Activity activity) {
        if (!enabled) {
            return;
        }
        // Only onPreloadSuccess changes state. A failure is just logged, leaving adConfigLoaded
        // false until a later preload succeeds.
        TGSDK.preloadAd(activity, new ITGPreloadListener() {
            @Override
            public void onPreloadSuccess(String result) {
                adConfigLoaded = true;
                logMessage("onPreloadSuccess result=" + result);
                loadAdxList();
            }

            @Override
            public void onPreloadFailed(String scene, String error) {
                logMessage("onPreloadFailed scene=" + scene + "    error=" + error);

            }

            @Override
            public void onAwardVideoLoaded(String scene) {

            }

            @Override
            public void onInterstitialLoaded(String scene) {
            }

            @Override
            public void onInterstitialVideoLoaded(String scene) {
                //视频预加载完成回调
            }
        });
    }

    /**
     * The gates are checked in order: enabled, preload done, user logged in. Logging out empties
     * the cached list, so startWxForPath cannot pick a previous user's item.
     */
    public synchronized void loadAdxList() {
        logMessage("lgetAdx start --------enable=" + enabled + "    adConfigGetSucccess=" + adConfigLoaded + "   isLogin=" + UserManager.getInstance().isLoggedIn());
        if (!enabled) {
            return;
        }

        if (!adConfigLoaded)
            return;

        if (!UserManager.getInstance().isLoggedIn()) {
            if (adList != null) {
                adList.clear();
            }
            return;
        }

        // Captured before the request so the callback can compare it with whoever is logged in
        // when the response arrives.
        final String requestUser = UserManager.getInstance().getUserId();
        AdxService.requestAdxList(requestUser, new AdxListCallback() {
            @Override
            public void onRequestSuccess(List<AdxItem> list) {
                // A result for a user who is no longer the logged-in one is dropped.
                if (!UserManager.getInstance().isLoggedIn()
                        || !StringUtils.isEqual(requestUser, UserManager.getInstance().getUserId())) {
                    return;
                }
                // The existing list is cleared rather than replaced. A null response therefore
                // leaves it empty, not stale.
                if (adList == null) {
                    adList = new ArrayList<>();
                } else {
                    adList.clear();
                }

                if (list != null) {
                    adList.addAll(list);
                }

                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        AdxItem adxSettings = list.get(i);
                        logMessage("lgetAdx onRequestSuccess url =" + adxSettings.getUrl() + "  desc=" + adxSettings.getDesc());
                    }
                }
            }

            @Override
            public void onRequestFailed(String s) {
                logMessage("lgetAdx onRequestFailed --------s=" + s);
            }
        });
    }

    /**
     * initialize and preload run in sequence on the same named thread, so preloading starts only
     * after initialize returns. Any exception is dropped, leaving adConfigLoaded false.
     */
    public void init(final Activity activity) {
        if (!enabled) {
            return;
        }
        PriorityThreadFactory.newNamedThread("YomobADTag", new Runnable() {
            @Override
            public void run() {
                try {
                    TGSDK.initialize(activity, "YOUR_YOMOB_APP_ID", null);
                    preload(activity);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * onStart and onStop each start a new thread for the SDK call. onPause, onResume and release
     * call the SDK on the caller's thread.
     */
    public void onStart(final Activity activity) {
        if (!enabled) {
            return;
        }
        try {
            PriorityThreadFactory.newNamedThread("YomobADTag", new Runnable() {
                @Override
                public void run() {
                    try {
                        TGSDK.onStart(activity);
                    } catch (Exception e) {
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    public void onStop(final Activity activity) {
        if (!enabled) {
            return;
        }
        try {
            PriorityThreadFactory.newNamedThread("YomobADTag", new Runnable() {
                @Override
                public void run() {
                    try {
                        TGSDK.onStop(activity);
                    } catch (Exception e) {
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    public void onPause(Activity activity) {
        if (!enabled) {
            return;
        }
        try {
            TGSDK.onPause(activity);
        } catch (Exception e) {
        }
    }

    public void onResume(Activity activity) {
        if (!enabled) {
            return;
        }
        try {
            TGSDK.onResume(activity);
        } catch (Exception e) {
        }
    }

    public void release(Activity activity) {
        if (!enabled) {
            return;
        }
        try {
            TGSDK.onDestroy(activity);
        } catch (Exception e) {
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (!enabled) {
            return;
        }
        try {
            TGSDK.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        } catch (Exception e) {

        }
    }

    public void startWxForPath() {
        if (!enabled) {
            return;
        }
        if (adList != null && adList.size() > 0) {
            // Math.random is in [0,1), so the truncated product is always 0 to size-1. For
            // example, size 3 with 0.99 gives 2.97, which becomes index 2.
            int idx = (int) (Math.random() * adList.size());
            String id = adList.get(idx).getId();
            logMessage("startWxForPath id " + id);
            AdxService.startWxForPath(id);
        } else {
            ToastUtils.show(AppBoxApplication.getHostContext(), "正在获取数据，请稍后！", Toast.LENGTH_SHORT);
            loadAdxList();
        }
    }
    public static boolean isSdkEnabled() {
        return false;
    }

    /**
     * True once the SDK preloaded its ads.
     */
    public static boolean isAdReady() {
        return enabled && adConfigLoaded;
    }

    /**
     * Shows the scene's video over the current activity when the SDK has one.
     */
    public static void showAd(String scene) {
        if (!enabled) {
            return;
        }
        // Uses whichever Activity PageShowRecorder reports as current. Nothing is shown if there
        // is none, or if the SDK says the scene has no ad ready.
        Activity activity = PageShowRecorder.getInstance().getCurrentActivity();
        if (activity != null && TGSDK.couldShowAd(scene)) {
            TGSDK.showAd(activity, scene);
        }
    }
    static class InstanceHolder {
        static AdManager instance = new AdManager();
    }
}

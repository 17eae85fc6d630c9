/*
 * Connects the union SDK's reward-video slots to the TGSDK library. initSdk reads TGSDK_APPID from
 * manifest metadata and, if it is present, configures, initializes and preloads TGSDK on a
 * background thread. fetchRewardAd then does one of three things: it wraps a showable unit in a
 * UnionRewardAdImpl whose TGSDK listeners forward events to the interaction listener and
 * UnionAdTracker, or it hands off to the BackupListener, or it reports an error. The static fields
 * payload, dsp, errorMessage and exposureTime are written by SDK callbacks and read, then reset,
 * by later fetches. showRewardVideoAd plays a unit that was fetched earlier.
 */
package com.lannevel.union.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.backup.BackupListener;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.UnionRewardAdImpl;
import com.lannevel.union.sdk.tracker.UnionAdTracker;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YomobHelper {
    /**
     * TGSDK config key that onAwardVideoLoaded reads into payload.
     */
    public static final String KEY_LIQUID_PAYLOAD = "LiquidRewardedVideoAdPayload";
    public static final String KEY_LIQUID_UUID = "LiquidRewardedVideoAdUuid";
    /**
     * Volatile so a fetch on another thread sees the value written by the init thread. It becomes
     * true once initialize and preloadAd have been called, not when onSuccess fires.
     */
    public static volatile boolean sInit = false;
    private static String errorMessage = "";
    /**
     * A non-empty value makes the next fetch pass it to the backup listener instead of loading an
     * ad. It is reset to empty after that use.
     */
    private static String payload = "";
    /**
     * Placement id from the last onAwardVideoLoaded. It is copied into the next loaded AdInfo and
     * then cleared, so it is attached to one ad at most.
     */
    private static String dsp = "";
    /**
     * Set in onShowSuccess and read in onADClose to measure how long the ad was on screen.
     */
    private static long exposureTime;
    /**
     * Replaced by every fetchRewardAd call, with null too. showRewardVideoAd falls back through
     * whichever listener was stored last.
     */
    private static BackupListener mBackipListener;

    /**
     * There are three outcomes. A showable unit with no pending payload gives onLoad. A pending
     * payload or an unshowable unit goes to the backup listener, or else to a listener error with
     * code 60008 or 60007. A null slot or an uninitialized SDK gives the 60001 path.
     */
    public static void fetchRewardAd(final UnionAdSlot adSlot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener, BackupListener mBackipListener) {
        // Stored before any check so a later showRewardVideoAd can fall back through the same
        // listener.
        YomobHelper.mBackipListener = mBackipListener;
        if (adSlot != null && sInit) {
            UnionAdTracker.realSlot(adSlot, "ymb");
            // Maps the unit to its slot. For example, unit "abc" with slot id 12 sets config
            // "liquid_abc" to "12".
            TGSDK.setSDKConfig("liquid_" + adSlot.getUnitId(), String.valueOf(adSlot.getSlotId()));
            // A pending payload forces the else branch even when the unit is showable.
            if (TGSDK.couldShowAd(adSlot.getUnitId()) && TextUtils.isEmpty(payload)) {
                final AdInfo adInfo = new AdInfo(adSlot.getSlotId(), adSlot.getUnitId());
                adInfo.setAppId(adSlot.getAppId());
                adInfo.setSource("ymb");
                adInfo.setDsp(dsp);
                dsp = "";
                final UnionRewardVideoAd unionRewardVideoAd = new UnionRewardAdImpl(adInfo, "ymb");
                // The listener is set on TGSDK as a whole, not per unit. Its callbacks reach this
                // fetch's ad only through the captured final variables.
                TGSDK.setADListener(new ITGADListener() {
                    @Override
                    public void onShowSuccess(String s, String s2) {
                        exposureTime = System.currentTimeMillis();
                        if (unionRewardVideoAd.getAdInteractionListener() != null) {
                            unionRewardVideoAd.getAdInteractionListener().onAdShow();
                        }
                        UnionAdTracker.show(adInfo);
                        //输出展示成功
                        UnionAdTracker.impress(adInfo);
                    }

                    @Override
                    public void onShowFailed(String s, String s2, String s3) {
                        if (unionRewardVideoAd.getAdInteractionListener() != null) {
                            unionRewardVideoAd.getAdInteractionListener().onVideoError();
                        }
                    }

                    @Override
                    public void onADClick(String s, String s2) {
                        if (unionRewardVideoAd.getAdInteractionListener() != null) {
                            unionRewardVideoAd.getAdInteractionListener().onAdVideoBarClick();
                        }
                        UnionAdTracker.click(adInfo);
                    }

                    @Override
                    public void onADClose(String s, String s2, boolean b) {
                        if (unionRewardVideoAd.getAdInteractionListener() != null) {
                            unionRewardVideoAd.getAdInteractionListener().onAdClose();
                        }
                        UnionAdTracker.close(adInfo);
                        // Example: shown at 1000 ms and closed at 31000 ms gives an exposure of
                        // 30000. Closing without a show uses whatever exposureTime last held.
                        UnionAdTracker.exposure(adInfo, System.currentTimeMillis() - exposureTime);
                    }
                });
                // Reward and completion events do not come through ITGADListener. They arrive on
                // the monitor listener, which is attached by reflection.
                setADMonitorListener(unionRewardVideoAd, adInfo);
                UnionAdTracker.fill(adInfo);
                if (listener != null) {
                    // Reported right away because TGSDK already holds a ready ad. No request is
                    // made here.
                    listener.onLoad(unionRewardVideoAd);
                }
            } else {
                if (!TextUtils.isEmpty(payload)) {
                    if (mBackipListener != null) {
                        mBackipListener.onBackup(payload, "ymb");
                    } else if (listener != null) {
                        // Used only when there is no backup listener. Either way, payload and dsp
                        // are cleared afterwards.
                        listener.onError(60008, "请求Yomob激励视频广告返回占位符 " + payload);
                    }

                    payload = "";
                    dsp = "";
                } else {
                    if (mBackipListener != null) {
                        // With no payload, the backup gets the "__sdk__tt" marker and errorMessage
                        // comes from the last onADFetchFailed.
                        mBackipListener.onBackup("__sdk__tt", "ymb");
                    } else if (listener != null) {
                        listener.onError(60007, "请求Yomob激励视频广告失败 " + errorMessage);
                    }
                    UnionAdTracker.error(adSlot.getSlotId(), "ymb", 60007, errorMessage);

                    // Cleared so the same failure reason is not reported by a later fetch.
                    errorMessage = "";
                }

            }
        } else {
            if (mBackipListener != null) {
                mBackipListener.onBackup("__sdk__tt", "ymb");
            } else if (listener != null) {
                listener.onError(60001, "请求Yomob激励视频广告错误");
            }

            // The tracker gets 60006 when the SDK is not initialized and 60001 when only the slot
            // is null. The listener gets 60001 in both cases.
            int errorCode = 60001;
            if (!sInit) {
                errorCode = 60006;
            }
            // A null slot is tracked under slot id 0.
            UnionAdTracker.error(adSlot == null ? 0L : adSlot.getSlotId(), "ymb", errorCode, "");
            Log.e("UAD_LOG", "请求Yomob激励视频广告错误 60006");
        }
    }

    /**
     * Returns "" when metadata is absent or the package lookup throws NameNotFoundException.
     */
    private static String getMetadata(Context context, String key) {
        String value = "";
        try {
            String packageName = context.getPackageName();
            // Without GET_META_DATA, metaData is not filled in. A
            // missing key yields null, which TextUtils.isEmpty treats as empty.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (!(applicationInfo == null || applicationInfo.metaData == null)) {
                value = applicationInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void initSdk(final Activity activity, final boolean debugMode) {
        // Without the app id no thread starts and sInit stays false, so every fetch takes the
        // not-initialized path.
        if (TextUtils.isEmpty(getMetadata(activity, "TGSDK_APPID"))) {
            return;
        }
        // Runs off the caller's thread. The class lock together with the sInit check means that
        // concurrent or repeated calls initialize only once.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                synchronized (YomobHelper.class) {
                if (!sInit) {
                    TGSDK.setDebugModel(debugMode);
                    // These settings are applied before initialize so they are in place when the
                    // SDK starts.
                    TGSDK.setSDKConfig("disableCheckPermissions", "yes");
                    TGSDK.setSDKConfig("debugForceADSDK", "liquid");
                    // Both callbacks only report to the tracker. Neither one changes sInit.
                    TGSDK.initialize(activity, new TGSDKServiceResultCallBack() {
                        @Override
                        public void onFailure(Object obj, String str) {
                            UnionAdTracker.init("ymb", 0, str);
                            Log.e("UAD_LOG", "Yomob广告SDK初始化失败");
                        }

                        @Override
                        public void onSuccess(Object obj, Map<String, String> map) {
                            UnionAdTracker.init("ymb", 1, "");
                        }
                    });
                    TGSDK.setUserGDPRConsentStatus("yes");
                    TGSDK.setIsAgeRestrictedUser("no");
                    TGSDK.preloadAd(activity, new ITGPreloadListener() {
                        @Override
                        public void onPreloadFailed(String unitId, String reason) {
                        }

                        @Override
                        public void onPreloadSuccess(String s) {
                        }

                        @Override
                        public void onInterstitialLoaded(String placementId) {
                        }

                        @Override
                        public void onAwardVideoLoaded(String placementId) {
                            // Runs on the SDK's callback thread. The fields it writes are read by
                            // the next fetchRewardAd.
                            dsp = placementId;

                            payload = TGSDK.getSDKConfig(KEY_LIQUID_PAYLOAD);
                            if (!TextUtils.isEmpty(payload)) {
                                // Empties the liquid adapter's reward-video map, so the ad backing
                                // this payload is dropped and the next fetch routes the payload to
                                // the backup.
                                clearLiquidBackupAd();
                            }
                        }

                        @Override
                        public void onInterstitialVideoLoaded(String placementId) {
                        }

                    });

                    // Set inside the lock after every setup call has been issued, whatever the
                    // later outcome of initialize.
                    sInit = true;
                }
                }
            }
        }).start();

    }

    /**
     * Does nothing when activity or adInfo is null. An unshowable unit goes to the stored backup
     * listener with no error sent to the interaction listener.
     */
    public static void showRewardVideoAd(Activity activity, AdInfo adInfo) {
        if (activity != null && adInfo != null) {
            if (TGSDK.couldShowAd(adInfo.getUnitId())) {
                TGSDK.showAd(activity, adInfo.getUnitId());
            } else {
                if (mBackipListener != null) {
                    mBackipListener.onBackup("__sdk__tt", "ymb");
                }
            }
            TGSDK.couldShowAd(adInfo.getUnitId());
        }
    }

    private static void setADMonitorListener(final UnionRewardVideoAd unionRewardVideoAd, final AdInfo adInfo) {
        TGSDK tgsdk = TGSDK.getInstance();


        try {
            // Reads TGSDK's private field "g", gets the "liquid" ad SDK from it through getADSDK,
            // and sets a monitor listener there. Any reflective failure is caught and printed, so
            // the ad still loads but gets no reward or completion events.
            Field gField = tgsdk.getClass().getDeclaredField("g");
            gField.setAccessible(true);
            Object gObject = gField.get(tgsdk);
            Method method = gObject.getClass().getMethod("getADSDK", String.class);
            Object adsdk = method.invoke(gObject, "liquid");

            method = adsdk.getClass().getMethod("setADMonitorListener", ITGADMonitorListener.class);
            method.invoke(adsdk, new ITGADMonitorListener() {
                @Override
                public void onADComplete(String s, String s2) {
                    if (unionRewardVideoAd.getAdInteractionListener() != null) {
                        // Reward is reported as verified with amount 0 and an empty name, before
                        // onVideoComplete.
                        unionRewardVideoAd.getAdInteractionListener().onRewardVerify(true, 0, "");
                        unionRewardVideoAd.getAdInteractionListener().onVideoComplete();
                    }
                    UnionAdTracker.reward(adInfo);
                    UnionAdTracker.complete(adInfo);
                }

                @Override
                public void onADFetchFailed(String s, String s2) {
                    // Stored as unit and reason joined by a colon. For example, "u1" and "no fill"
                    // give "u1:no fill", which the next failing fetch reports.
                    errorMessage = s + ":" + s2;
                }

                @Override
                public void onADAward(boolean s, String s2) {
                }

                @Override
                public void onADSkip(String s) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void clearLiquidBackupAd() {
        TGSDK tgsdk = TGSDK.getInstance();

        try {
            // Reaches the liquid adapter the same way as setADMonitorListener, then clears its
            // liquidRewardVideoAdMap field. Any exception is caught and printed, and the map stays
            // as it was.
            Field gField = tgsdk.getClass().getDeclaredField("g");
            gField.setAccessible(true);
            Object gObject = gField.get(tgsdk);
            Method method = gObject.getClass().getMethod("getADSDK", String.class);
            Object liquid = method.invoke(gObject, "liquid");
            Field liquidRewardVideoAds = liquid.getClass().getDeclaredField("liquidRewardVideoAdMap");
            liquidRewardVideoAds.setAccessible(true);
            ((ConcurrentHashMap) liquidRewardVideoAds.get(liquid)).clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Adapts the Liquid reward-video SDK (AdTool) to the TGSDK ad-platform interface, and only the
 * TGAdType3rdAward type is ever loaded or shown. preload initializes AdTool once with an app id,
 * and fetches go through AdTool.getAdTool(). couldShow reads a numeric slot id from the SDK config
 * key "liquid_" + scene and starts a fetch when no ready ad is cached. Load callbacks fill three
 * per-scene maps: the loaded ad, a ready flag and a loading flag. show checks again without
 * fetching, takes the cached ad out of its map and plays it, while one shared interaction listener
 * forwards playback events tagged with the last shown scene.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdSlot;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TGSDKADLiquid extends TGSDKADLiquidVersion {

    /**
     * Scene-to-slot key prefix; for example, scene "reward" is looked up as SDK config
     * "liquid_reward".
     */
    private static String LIQUID_CONFIG_PREFIX = "liquid_";

    /**
     * Set by setADListener; each callback checks it for null, so show events before registration
     * are dropped.
     */
    private ITGADListener listener = null;

    private ITGPreloadListener preloadListener = null;

    private ITGADMonitorListener monitorListener = null;

    /**
     * Null means AdTool has not been initialized; once preload assigns any non-null value, even an
     * empty one, later preloads skip initialization.
     */
    private String liquidAppId = null;

    /**
     * Holds an ad from onLoad until show takes it out or a fetch error removes it.
     */
    private Map<String, LiquidRewardVideoAd> liquidRewardVideoAdMap = new ConcurrentHashMap<String, LiquidRewardVideoAd>(8);
    /**
     * Set false when a fetch starts and true at the end of onLoad; show leaves it true after
     * taking the ad, so readiness needs both this flag and a map entry.
     */
    private Map<String, Boolean> rewardedVideoAdIsReadyMap = new ConcurrentHashMap<String, Boolean>(8);
    /**
     * True while a request is in flight, so repeated couldShow calls for one scene start only one
     * fetch.
     */
    private Map<String, Boolean> rewardedVideoAdIsLoadingMap = new ConcurrentHashMap<String, Boolean>(8);

    @Override
    public String platformId() {
        return "51";
    }

    @Override
    public String name() {
        return "liquid";
    }

    @Override
    public boolean checkADSDK(TGSDKAD sgsdkad) {
        return true;
    }

    @Override
    public boolean checkParams(TGSDKAD sgsdkad) {
        return true;
    }

    @Override
    public void init(TGSDKAD sgsdkad) {
    }

    @Override
    public void preload(Activity activity, TGSDKAD sgsdkad, TGSDKADConfig config, ITGPreloadListener listener) {
        this.preloadListener = listener;
        if (null == this.liquidAppId) {
            this.liquidAppId = sgsdkad.getFromSGPROMO("LiquidAppId");
            // Falls back to the app's package name when the promo config gives no app id.
            if (TextUtils.isEmpty(this.liquidAppId)) {
                this.liquidAppId = activity.getApplicationContext().getPackageName();
            }
            // If the id is still empty, initialization is skipped, yet the field is no longer
            // null, so it is not retried.
            if (!TextUtils.isEmpty(this.liquidAppId)) {
                AdTool.initialize(new AdTool.Builder()
                        .setAppId(this.liquidAppId)
                        .setDebug(TGSDK.getInstance().debugEnv)
                        .setContext(activity.getApplicationContext())
                        .build());
            }
        }
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        // Has a side effect: when no ad is ready, this starts a fetch for the scene.
        return couldShowAndFetch(config, true);
    }

    /**
     * Returns true only when the scene's slot id exists and parses as a long, the type is award,
     * and both a cached ad and a true ready flag exist; needRefresh decides whether a miss starts
     * a fetch.
     */
    private boolean couldShowAndFetch(TGSDKADConfig config, boolean needRefresh) {
        String slot_id_key = LIQUID_CONFIG_PREFIX + config.scene;
        String slot_id_value = TGSDK.getSDKConfig(slot_id_key);
        if (TextUtils.isEmpty(slot_id_value)) {
            TGSDKUtil.warning(slot_id_key + " slot id not exist");
            return false;
        }

        long slot_id = 0;
        try {
            // For example, "1042" parses to 1042, while "abc" logs a warning and returns false.
            slot_id = Long.parseLong(slot_id_value);
        } catch (NumberFormatException e) {
            TGSDKUtil.warning(slot_id_key + " slot id " + slot_id_value + " is not number");
            return false;
        }

        // Only TGAdType3rdAward is handled; any other type falls through to false.
        switch (config.type) {
            case TGAdType3rdAward: {
                LiquidRewardVideoAd rewardedVideoAd = liquidRewardVideoAdMap.get(config.scene);
                Boolean rewardedVideoAdIsReady = rewardedVideoAdIsReadyMap.get(config.scene);
                if (null != rewardedVideoAd && null != rewardedVideoAdIsReady && rewardedVideoAdIsReady.booleanValue())
                    return true;

                // The fetch is asynchronous, so this call still returns false; a later couldShow
                // sees the result.
                if (needRefresh)
                    fetchRewardedVideoAd(config, slot_id);

                return false;
            }
        }

        return false;
    }

    @Override
    public void setADListener(ITGADListener listener) {
        this.listener = listener;
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        return null;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        this.monitorListener = listener;
    }

    @Override
    public void back(Activity activity) {
    }

    /**
     * Scene of the latest show call; the shared interaction listener reports every playback event
     * under this scene.
     */
    private String showScene = null;

    @Override
    public void show(Activity activity, TGSDKAD sgsdkad, final TGSDKADConfig config) {
        // Assigned before the readiness check, so a failed show also replaces the scene used by
        // later callbacks.
        this.showScene = config.scene;
        // Passes false so that showing never starts a new fetch.
        if (this.couldShowAndFetch(config, false)) {
            switch (config.type) {
                case TGAdType3rdAward: {
                    LiquidRewardVideoAd rewardedVideoAd = liquidRewardVideoAdMap.get(config.scene);
                    if (null != rewardedVideoAd) {
                        // Removed before playing, so the next couldShow finds no ad and fetches a
                        // fresh one.
                        liquidRewardVideoAdMap.remove(config.scene);
                        rewardedVideoAd.showRewardVideoAd(activity);
                    } else {
                        if (null != listener) {
                            listener.onShowFailed(config.scene, name(), "not ready");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            if (null != listener) {
                listener.onShowFailed(config.scene, name(), "not ready");
            }
        }
    }

    @Override
    public void cleanCache() {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String permissions[], final int[] grantResults) {
    }

    private void fetchRewardedVideoAd(final TGSDKADConfig config, final long slot_id) {
        final String scene = config.scene;
        // Returns early when a request for this scene is already loading.
        Boolean loading = rewardedVideoAdIsLoadingMap.get(scene);
        if (null != loading && loading.booleanValue())
            return;

        // A slot id of -1 is skipped without marking anything as loading.
        if (-1 == slot_id)
            return;

        // Marks the scene as loading and not ready before the request, so couldShow reports false
        // until onLoad finishes.
        rewardedVideoAdIsLoadingMap.put(scene, true);
        rewardedVideoAdIsReadyMap.put(scene, false);

        LiquidAdSlot adSlot = new LiquidAdSlot.Builder()
                .setSlotId(slot_id)
                .build();

        AdTool.getAdTool().getAdxManager().loadRewardVideoAd(adSlot, new LiquidRewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onError(int i, final String msg) {
                String message = name() + "rewarded video fetch error: " + i + " " + msg;
                TGSDKUtil.warning(message);

                // Clears all three entries so the next couldShow can start a fresh fetch.
                rewardedVideoAdIsLoadingMap.put(scene, false);
                liquidRewardVideoAdMap.remove(scene);
                rewardedVideoAdIsReadyMap.put(scene, false);
                if (null != monitorListener) {
                    monitorListener.onADFetchFailed(name(), message);
                }
            }

            @Override
            public void onLoad(LiquidRewardVideoAd liquidRewardVideoAd) {
                TGSDKUtil.debug("Liquid Rewarded Video AD " + scene + " " + slot_id + " onLoad");

                rewardedVideoAdIsLoadingMap.put(scene, false);
                liquidRewardVideoAdMap.put(scene, liquidRewardVideoAd);
                // Every loaded ad gets the same listener, which relies on showScene rather than
                // this scene.
                liquidRewardVideoAd.setInteractionListener(rewardedVideoAdInteractionListener);

                // The global keys are overwritten by whichever scene loaded last; the per-scene
                // keys below keep each scene's own values.
                TGSDK.setSDKConfig("LiquidRewardedVideoAdPayload", liquidRewardVideoAd.getPayload());
                TGSDK.setSDKConfig("LiquidRewardedVideoAdUuid", liquidRewardVideoAd.getUuid());

                TGSDK.setSDKConfig("LiquidPayload_" + scene, liquidRewardVideoAd.getPayload());
                TGSDK.setSDKConfig("LiquidUuid_" + scene, liquidRewardVideoAd.getUuid());

                // The ready flag is set only after the ad is cached and its listener attached.
                rewardedVideoAdIsReadyMap.put(scene, true);

                if (null != preloadListener) {
                    preloadListener.onAwardVideoLoaded(name());
                }
            }
        });
    }

    private LiquidRewardVideoAd.InteractionListener rewardedVideoAdInteractionListener = new LiquidRewardVideoAd.InteractionListener() {
        @Override
        public void onAdShow() {
            TGSDKUtil.debug("Liquid Rewarded Video onAdShow");
            if (null != listener) {
                listener.onShowSuccess(showScene, name());
            }
        }

        @Override
        public void onAdClick(int i) {
            TGSDKUtil.debug("Liquid Rewarded Video onAdClick: " + i);
            if (null != listener) {
                listener.onADClick(showScene, name());
            }
        }

        @Override
        public void onAdClose() {
            TGSDKUtil.debug("Liquid Rewarded Video onAdClose");
            if (null != listener) {
                // Always passes true as the third argument, whether or not onRewardVerify fired.
                listener.onADClose(showScene, name(), true);
            }
        }

        @Override
        public void onVideoComplete() {
            TGSDKUtil.debug("Liquid Rewarded Video onVideoComplete");
            if (null != monitorListener) {
                monitorListener.onADComplete(showScene, name());
            }
        }

        @Override
        public void onRewardVerify() {
            // Reward verification is only logged and forwards nothing.
            TGSDKUtil.debug("Liquid Rewarded Video onRewardVerify");
        }
    };

    @Override
    public void closeBanner() {

    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD sgsdkad) {

    }
}

/*
 * Adapts an SDK reached through dpr to the TGSDK interface, handling interstitial (CP/Pop) and
 * banner types, while award requests do nothing. The first preload reads YowxAppId and YowxWxId
 * from the promo config and passes them with TGSDK's ids to dpr.ʻ. For CP/Pop, preload hands a
 * separate dpv instance to dpr.ʼ, which forwards to the general, preload and monitor listeners.
 * For banners, preload passes this instance to dpr.ʻ and creates a handler thread. show then posts
 * a 5-second timeout, builds a FrameLayout container and gives it to sgsdkad. The class's own dpv
 * callbacks cancel that timeout and forward to bannerADListener. A non-null container blocks
 * further banner shows until onAdClosed or closeBanner clears it.
 */
package com.ixderia.sgsdk.adsdk;

import IxdaLor.dpr;
import IxdaLor.dpv;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;
import com.yomob.apptowx.sdk.YomobADTYPE;

import java.util.HashMap;

public class TGSDKADYowx extends TGSDKADYowxVersion implements dpv {

    @Override
    public String platformId() {
        return "46";
    }

    @Override
    public String name() {
        return "yowx";
    }

    private ITGADListener listener = null;

    private ITGPreloadListener preloadListener = null;

    private ITGADMonitorListener monitorListener = null;

    private ITGRewardVideoADListener rewardAdListener = null;

    /**
     * Both ids are read once in the first preload; couldShow allows a banner only when both are
     * non-empty.
     */
    private String yowxAppId;

    private String yowxWxId;

    /**
     * Set before the ids are read, so later preloads never reread the promo config or call dpr.ʻ
     * again.
     */
    private boolean hasInit = false;

    private ITGBannerADListener bannerADListener;
    /**
     * Scene given to the latest banner show; every banner callback reports under it.
     */
    private String bannerScene;
    /**
     * Non-null while a banner is out; used as the gate in couldShow.
     */
    private FrameLayout container;

    /**
     * Created lazily on the first banner preload and then reused, so only one "yowxRefresh" thread
     * is started per instance.
     */
    private Handler mHandler;

    @Override
    public boolean checkADSDK(TGSDKAD sgsdkad) {
        return true;
    }

    @Override
    public boolean checkParams(TGSDKAD sgsdkad) {
        return TGSDKADSDKFactory.checkADSDKParams(name(), "YowxAppId");
    }

    @Override
    public void init(TGSDKAD sgsdkad) {
    }

    /**
     * Only the first non-empty scene and the first nonzero env from banner preloads are kept;
     * later preloads don't overwrite them.
     */
    private String requestBannerScene = "";
    private int requestBannerEnv = 0;
    private boolean hasCallView = false;

    @Override
    public void preload(final Activity activity, TGSDKAD sgsdkad, TGSDKADConfig config, final ITGPreloadListener listener) {
        // A null listener is ignored, so an earlier registration stays in place.
        if (null != listener) {
            this.preloadListener = listener;
        }
        if (!hasInit) {
            hasInit = true;
            yowxAppId = sgsdkad.getFromSGPROMO("YowxAppId");
            yowxWxId = sgsdkad.getFromSGPROMO("YowxWxId");
            dpr.ʻ(activity, yowxAppId, TGSDK.getInstance().appID, TGSDK.getInstance().publisherID, TGSDK.getInstance().channelID, TGSDK.getInstance().tgid);
        }
        switch (config.type) {
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                // Passes the interstitial dpv, not this instance, so CP/Pop events reach the
                // general listeners instead of the banner listener.
                dpr.ʼ(interstitialListener);
                dpr.ʼ();
                break;
            case TGAdType3rdAward:
                break;
            case TGAdType3rdBanner:
                if (TextUtils.isEmpty(requestBannerScene)) {
                    requestBannerScene = config.scene;
                }
                if (requestBannerEnv == 0) {
                    requestBannerEnv = config.env;
                }
                // Passes this instance, whose dpv overrides below handle banner events.
                dpr.ʻ(this);
                if (null == mHandler){
                    HandlerThread handlerThread = new HandlerThread("yowxRefresh");
                    handlerThread.start();
                    // fires a banner timeout failure unless a load result cancels it first
                    mHandler = new Handler(handlerThread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 1 && bannerADListener != null) {
                                bannerADListener.onBannerFailed(bannerScene,name(),"Time out");
                            }
                        }
                    };
                }
        }
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        boolean couldShow = false;
        switch (config.type) {
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                // CP/Pop readiness is whatever dpr.ʻ returns for ADTYPE_INTERSTITIAL.
                couldShow = dpr.ʻ(null, YomobADTYPE.ADTYPE_INTERSTITIAL);
                break;
            case TGAdType3rdBanner:
                // Only one banner at a time: once show has created a container, further banner
                // shows are refused until it is cleared.
                if (null == container){
                    couldShow = !TextUtils.isEmpty(yowxAppId) && !TextUtils.isEmpty(yowxWxId);
                } else {
                    couldShow = false;
                }
                break;
            default:
                TGSDKUtil.warning(name() + " not support [" + config.scene + "] AD type");
                break;
        }
        return couldShow;
    }

    /**
     * Unlike the banner callbacks in the outer class, these use the scene-less listener overloads.
     */
    private dpv interstitialListener = new dpv() {
        public void onAdClosed() {
            if (null != listener) {
                listener.onADClose(name());
            }
        }

        @Override
        public void onAdClick(String s) {
            if (null != listener) {
                listener.onADClick(name());
            }
        }

        @Override
        public void onAdLoaded() {
            if (null != preloadListener) {
                preloadListener.onCPADLoaded(name());
            }
        }

        @Override
        public void onAdShow(String s) {
            if (null != listener) {
                listener.onShowSuccess(name());
            }
        }

        public void onAdFailedToLoad(String error) {
            if (null != monitorListener) {
                monitorListener.onADFetchFailed(name(), error);
            }
        }

        public void onSendCounter(String event, HashMap<String, String> params) {

        }
    };

    @Override
    public void setADListener(ITGADListener listener) {
        // As with the other setters, null is ignored rather than clearing the current listener.
        if (null != listener) {
            this.listener = listener;
        }
    }

    public void setRewardVideoADListener(final ITGRewardVideoADListener listener) {
        if (null != listener) {
            this.rewardAdListener = listener;
        }
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        if (null != listener) {
            this.monitorListener = listener;
        }
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        return null;
    }

    @Override
    public void back(Activity activity) {
    }

    @Override
    public void show(Activity activity, TGSDKAD sgsdkad, final TGSDKADConfig config) {
        if (couldShow(config)) {
            switch (config.type) {
                case TGAdType3rdCP:
                case TGAdType3rdPop:
                    dpr.ʻ(activity, config.scene);
                    break;
                case TGAdType3rdAward:
                    break;
                case TGAdType3rdBanner:
                    bannerScene = config.scene;
                    if (null != mHandler){
                        // Posts message 1 to fire after 5000 ms; if onAdLoaded, onAdFailedToLoad
                        // or closeBanner has not removed it by then, the handler reports "Time
                        // out". For example, a load at 3 s cancels it, while no result by 5 s
                        // gives a failure.
                        mHandler.sendEmptyMessageDelayed(1, 5 * 1000);
                    }
                    // A fresh container per show; making it non-null blocks the next banner until
                    // a close clears it.
                    container = new FrameLayout(activity);
                    dpr.ʻ(activity, bannerScene, container);
                    sgsdkad.setBannerView(activity, container, bannerScene);
            }
        } else {
            if (null != listener) {
                // Sent for every type when couldShow is false, including a banner blocked by an
                // existing container.
                listener.onShowFailed(name(), "Couldshow return false");
            }
        }
    }

    @Override
    public void cleanCache() {
        TGSDKUtil.debug(name() + " not support cleanCache");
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

    public void setBannerADListener(final ITGBannerADListener listener) {
        this.bannerADListener = listener;
    }

    @Override
    public void closeBanner() {
        // Reuses the banner close callback, so the container is cleared and onBannerClose fires,
        // then any pending timeout is cancelled.
        onAdClosed();
        if (null != mHandler){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD sgsdkad) {

    }

    @Override
    public void onAdLoaded() {
        // Cancels the pending timeout before reporting success, so the "Time out" failure cannot
        // follow the load.
        if (null != mHandler){
            mHandler.removeCallbacksAndMessages(null);
        }
        if (null != bannerADListener) {
            bannerADListener.onBannerLoaded(bannerScene, name());
        }
    }

    @Override
    public void onAdClosed() {
        // Clearing the container lets couldShow accept the next banner show.
        container = null;
        if (null != bannerADListener) {
            bannerADListener.onBannerClose(bannerScene, name());
        }
    }

    @Override
    public void onAdClick(String s) {
        if (null != bannerADListener) {
            bannerADListener.onBannerClick(bannerScene, name());
        }
    }

    @Override
    public void onAdShow(String s) {

    }

    @Override
    public void onAdFailedToLoad(String fail) {
        // Cancels the timeout so a banner failure is reported only once, with the SDK's message.
        if (null != mHandler){
            mHandler.removeCallbacksAndMessages(null);
        }
        if (null != bannerADListener) {
            bannerADListener.onBannerFailed(bannerScene, name(), fail);
        }
    }

    public void onSendCounter(String s, HashMap<String, String> hashMap) {

    }
}

package com.lannevel.union.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.ReportEngine;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad union's entry point (an ad service is not rebuilt): it keeps the settings it
 * is given. Its manager holds no ad: a feed load for a slot that the ad exchange has settings for
 * answers a plain placeholder ad, which reports its show and click to the app's report engine;
 * every other load reports no fill.
 */
public class AdUnionTool {
    public static final int ERROR_NO_FILL = 20001;

    private static AdUnionTool adTool = new AdUnionTool(new Builder());

    private final Builder settings;
    private final AdManager adManager = new AdManager();

    private AdUnionTool(Builder settings) {
        this.settings = settings;
    }

    public static void initialize(AdUnionTool tool) {
        adTool = tool;
    }

    public static AdUnionTool getAdTool() {
        return adTool;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public class AdManager {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public UnionFeedAd loadFeedAd(UnionAdSlot slot) {
            return null;
        }

        public void loadFeedAdAsync(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (settings.context != null && AdTool.getAdTool().getAdxManager().getFeedSlots().contains(slot.getSlotId())) {
                        listener.onLoad(Collections.<UnionFeedAd>singletonList(
                                new PlaceholderFeedAd(settings.context, slot.getSlotId(), settings.reportEngine)));
                    } else {
                        listener.onError(ERROR_NO_FILL, "no fill");
                    }
                }
            });
        }

        public void loadRewardVideoAd(UnionAdSlot slot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(ERROR_NO_FILL, "no fill");
                }
            });
        }

        public void loadDrawVideoAdAsync(UnionAdSlot slot, final UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(ERROR_NO_FILL, "no fill");
                }
            });
        }
    }

    public static class Builder {
        boolean debug;
        boolean dnt;
        String channel;
        Context context;
        ReportEngine reportEngine;
        boolean multiProcess;
        final Map<String, String> appKeys = new HashMap<>();

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setIsDnt(boolean dnt) {
            this.dnt = dnt;
            return this;
        }

        public Builder setAppKey(String network, String appKey) {
            appKeys.put(network, appKey);
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setReportEngine(ReportEngine reportEngine) {
            this.reportEngine = reportEngine;
            return this;
        }

        public Builder supportMultiProcess(boolean multiProcess) {
            this.multiProcess = multiProcess;
            return this;
        }

        public AdUnionTool build() {
            return new AdUnionTool(this);
        }
    }
}

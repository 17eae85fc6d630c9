package com.lannevel.adx.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad exchange's entry point (an ad service is not rebuilt): its manager's slot
 * settings are one plain placeholder, the feed slot FEED_SLOT at list position FEED_POSITION, and
 * it holds no ad of its own, so every exchange load reports no fill.
 */
public class AdTool {
    public static final int ERROR_NO_FILL = 20001;
    /**
     * The list position of a slot that has no settings: past the end of any list.
     */
    public static final int NO_POSITION = Integer.MAX_VALUE;
    /**
     * The placeholder feed slot and the list position its ad goes to.
     */
    public static final long FEED_SLOT = 103;
    public static final int FEED_POSITION = 3;

    private static final AdTool adTool = new AdTool();

    private final AdxManager adxManager = new AdxManager();

    public static AdTool getAdTool() {
        return adTool;
    }

    public AdxManager getAdxManager() {
        return adxManager;
    }

    public static class AdxManager {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<Long> feedSlots = new ArrayList<>();
        private String userInfo;

        AdxManager() {
            feedSlots.add(FEED_SLOT);
        }

        public List<Long> getFeedSlots() {
            return feedSlots;
        }

        public int getSlotPosition(long slotId) {
            return feedSlots.contains(slotId) ? FEED_POSITION : NO_POSITION;
        }

        public void setUserInfo(String userInfo) {
            this.userInfo = userInfo;
        }

        public void loadFeedAd(LiquidAdSlot slot, final LiquidFeedAd.FeedAdListener listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(ERROR_NO_FILL, "no fill");
                }
            });
        }
    }
}

package IxdaLor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.UnionFeedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Slot settings of the ad union and the splash ads of the screens that host them. The settings are
 * the union's slot list, read again by refreshAdSettings.
 */
public class AdController {

    /**
     * The slot that reward videos use unless a game has a slot of its own.
     */
    private static final int REWARD_VIDEO_SLOT = 123;
    /**
     * The slot of the draw video ads in the small video lists.
     */
    private static final int DRAW_VIDEO_SLOT = 1071;
    private static final long SPLASH_WAIT_TIME = 3000;

    private static final List<Long> adSlots = new ArrayList<>();
    private static AdController instance;

    public static AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    public static synchronized void refreshAdSettings() {
        adSlots.clear();
        if (AdTool.getAdTool() != null && AdTool.getAdTool().getAdxManager() != null
                && AdTool.getAdTool().getAdxManager().getFeedSlots() != null) {
            adSlots.addAll(AdTool.getAdTool().getAdxManager().getFeedSlots());
        }
    }

    public static boolean hasAdSlot(int slotId) {
        return AdLoader.getInstance().isAdReady(slotId);
    }

    /**
     * The reward slot of a game: a game id that is a slot of its own answers the shared reward
     * slot, so the caller plays the game's slot.
     */
    public static synchronized int getSlotPriority(int gameId) {
        return adSlots.contains((long) gameId) ? REWARD_VIDEO_SLOT : 0;
    }

    /**
     * How many list items stand between two ads of the slot.
     */
    public static int getSlotPriorityFallback(int slotId) {
        return AdTool.getAdTool().getAdxManager().getSlotPosition(slotId);
    }

    public static int resolveAdPlatformCode() {
        return DRAW_VIDEO_SLOT;
    }

    public static long getSlotWaitTime(int slotId) {
        return SPLASH_WAIT_TIME;
    }

    /**
     * Shows the slot's ad in adPanel. A loaded ad goes to onShow; no fill or an error goes to
     * onJump, so the screen moves on.
     */
    public static void showAd(Activity activity, ViewGroup container, ViewGroup adPanel, int slotId, final AdViewListener listener, String type) {
        UnionFeedAd cachedAd = AdLoader.getInstance().loadFeedAdType1(slotId, new UnionFeedAd.UnionFeedAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                listener.onJump();
            }

            @Override
            public void onLoad(List<UnionFeedAd> list) {
                if (list == null || list.size() == 0) {
                    listener.onJump();
                    return;
                }
                showLoadedAd(list.get(0), listener);
            }
        });
        if (cachedAd != null) {
            showLoadedAd(cachedAd, listener);
        }
    }

    private static void showLoadedAd(UnionFeedAd ad, AdViewListener listener) {
        listener.onShow(ad.getView());
        ad.render();
    }

    public void preloadInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdLoader.getInstance().preloadAds();
            }
        }).start();
    }

    public interface AdViewListener {
        void onShow(View adView);

        void onClick();

        void onJump();

        int getState();

        void setState(int state);
    }

    public interface RewardListener {
        void pullupRewardedVideoSuccessed(String adType);

        void onError(String adType);

        void onReward(String adType);

        void onClose(String adType, String data);
    }
}

/*
 * Wraps the union and adx ad SDKs behind a lazily created singleton. init configures AdUnionTool
 * once and then preloads feed and express slots. Most feed loaders first try a synchronous
 * loadFeedAd and fall back to an async request only when it returns null and a listener was given.
 * The insert methods put the returned ads into a caller's list at positions taken from the adx
 * manager's slot layout, so init must have run before them. Static state (the init flag, the debug
 * flag and a queue of LiquidFeedAd objects) is shared by all callers, and pollLiquidFeedAd both
 * drains and refills that queue.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import c.l.a.homemall.entity.LiteMallRecyclerViewData2;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdSlot;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdLoader {

    /**
     * Moves list inserts and refresh callbacks from SDK callback threads onto the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * FIFO queue: pollLiquidFeedAd removes from the front, and the load callbacks started by
     * pollLiquidFeedAd append to it.
     */
    private static List<LiquidFeedAd> cachedFeedAds = new ArrayList<>();

    /**
     * Ad count for the synchronous request in the realtime and slot-103 feed paths; the async
     * fallback in loadFeedAd2 lowers it to 1.
     */
    private static int feedAdCount = 3;

    private static AdLoader instance;
    private static boolean sdkInitialized;
    private static boolean debugMode;

    public static AdLoader getInstance() {

        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    public static void init(Context context, boolean isDebug, String channel) {
        // After the first call sets sdkInitialized, later calls do nothing, so the debug flag and
        // channel of the first call stay in effect.
        if (!sdkInitialized) {
            // When this returns true the SDK gets DNT on and only the tt key; otherwise DNT is off
            // and both the tt and gdt keys are set.
            if (SharedPrefs.isInForbiddenCity()) {
                AdUnionTool.initialize(new AdUnionTool.Builder()
                        .setDebug(isDebug)
                        .setIsDnt(true)
                        .setAppKey("tt", getAppKey("tt"))
                        .setChannel(channel)
                        .setContext(context)
                        .setReportEngine(new AdEventReporter2())
                        .supportMultiProcess(true)
                        .build());
            } else {
                AdUnionTool.initialize(new AdUnionTool.Builder()
                        .setDebug(isDebug)
                        .setIsDnt(false)
                        .setAppKey("tt", getAppKey("tt"))
                        .setAppKey("gdt", getAppKey("gdt"))
                        .setChannel(channel)
                        .setContext(context)
                        .setReportEngine(new AdEventReporter2())
                        .supportMultiProcess(true).build());
            }

            debugMode = isDebug;
            sdkInitialized = true;

            // Preloading runs inside that first call, after the flag is set.
            AdLoader.getInstance().preloadAds();
        }
    }

    void preloadAds() {
        List<Long> feedSlots = new ArrayList<>();
        // The adx manager's feed slots are copied when it has them, and slot 103 is always
        // appended, even if it is already listed.
        if (AdTool.getAdTool().getAdxManager() != null && AdTool.getAdTool().getAdxManager().getFeedSlots() != null) {
            feedSlots.addAll(AdTool.getAdTool().getAdxManager().getFeedSlots());
        }
        feedSlots.add((long) 103);

        for (int i = 0; i < feedSlots.size(); i++) {
            String msg = "预加载信息流广告位 " + feedSlots.get(i);
            // With a null listener each call makes only the synchronous loadFeedAd request, never
            // the async fallback.
            loadFeedAd2(feedSlots.get(i), 3, null);
        }
        loadFeedAdType1(102, null);
        // Express slots 1021 and 1022 use slot type 0 and template 103.
        loadExpressFeedAd(1021, 0, 103, null);
        loadExpressFeedAd(1022, 0, 103, null);
    }

    public static void uploadUserInfo(String userId, String gender, String create_time) {
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("user_id", userId);
            userInfo.put("gender", gender);
            userInfo.put("create_time", create_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed put is only printed, so the user info is still sent with the fields that were
        // added.
        AdTool.getAdTool().getAdxManager().setUserInfo(userInfo.toString());
    }


    public boolean isAdReady(long slotId) {
        return AdTool.getAdTool() != null && AdTool.getAdTool().getAdxManager() != null;
    }

    /**
     * @param isOnlyAdx 是否只使用adx渲染
     */
    public void loadRewardVideoAd2(final long slotId, int orientation, final AdController.RewardListener listener, final Activity activity, final String webInfo, String appInfo, boolean isOnlyAdx) {
        // isOnlyAdx sets both setUseLiquidOnly and setPlugin.
        UnionAdSlot unionAdSlot = new UnionAdSlot.Builder()
                .setSlotId(slotId)
                .setOrientation(orientation)
                .setAppInfo(appInfo)
                .setWebInfo(webInfo)
                .setUseLiquidOnly(isOnlyAdx)
                .setPlugin(isOnlyAdx)
                .build();
        AdUnionTool.getAdTool().getAdManager().loadRewardVideoAd(unionAdSlot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // The failure is reported with the same webInfo that was passed in; the toast
                // appears only when init ran in debug mode.
                if (listener != null) {
                    listener.onError(webInfo);
                }

                if (debugMode) {
                    Toast.makeText(activity, "调用激励视频广告失败 error: " + errorCode + " cause: " + errorMsg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onLoad(UnionRewardVideoAd ad) {
                // A null ad calls no listener method at all.
                if (ad != null) {
                    // Attached before showRewardVideoAd is called; only close and a verified
                    // reward are forwarded, and the other events are ignored.
                    ad.setUnionRewardAdInteractionListener(new UnionRewardVideoAd.UnionRewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdVideoBarClick() {

                        }

                        @Override
                        public void onAdClose() {
                            if (listener != null) {
                                // Close always passes an empty string as its second argument.
                                listener.onClose(webInfo, "");
                            }
                        }

                        @Override
                        public void onVideoComplete() {

                        }

                        @Override
                        public void onVideoError() {

                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            // onReward fires only when rewardVerify is true.
                            if (rewardVerify && listener != null) {
                                listener.onReward(webInfo);
                            }
                        }

                        @Override
                        public void onSkippedVideo() {

                        }
                    });
                    ad.showRewardVideoAd(activity);
                    // Fires right after showRewardVideoAd returns, whatever the ad does
                    // afterwards.
                    if (listener != null) {
                        listener.pullupRewardedVideoSuccessed(webInfo);
                    }
                }
            }
        });
    }

    public static void loadDrawVideoAd(int slotId, int creativeNum, UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
        // Slot type 0 with creativeNum ads; results arrive only through listener.
        UnionAdSlot unionAdSlot =
                new UnionAdSlot.Builder().setSlotId(slotId).setAdCount(creativeNum).setSlotType(0).build();
        AdUnionTool.getAdTool().getAdManager().loadDrawVideoAdAsync(unionAdSlot, listener);
    }

    /**
     * 加载信息流广告, 按广告位位置插入列表
     */
    public void loadRealtimeFeedAds(final List data, boolean isFeedSwap, boolean isFixAdOne, boolean isCommonPageZero, final BaseDataLoaderImpl.AdRefreshListener callback) {
        // No ads are inserted when the adx manager has no feed slots.
        List<Long> feedSlots = AdTool.getAdTool().getAdxManager().getFeedSlots();
        if (feedSlots == null || feedSlots.size() == 0) {
            return;
        }
        for (int i = 0; i < feedSlots.size(); i++) {
            final long slotId = feedSlots.get(i);
            // A cached ad comes back at once and is inserted further down; on a miss the listener
            // path fetches one ad asynchronously and inserts it later.
            UnionFeedAd cachedfeed = loadFeedAd2(slotId, feedAdCount, new UnionFeedAd.UnionFeedAdListener() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                }

                @Override
                public void onLoad(List<UnionFeedAd> list) {
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    FeedAdItem feedAdItem = new FeedAdItem(100);
                    feedAdItem.unionAd = list.get(0);
                    feedAdItem.adSlotId = (int) slotId;

                    // Example: slot position 3 with isFeedSwap true, isCommonPageZero false and
                    // isFixAdOne false gives 3 + 1 - 1 = 3.
                    int pos = AdTool.getAdTool().getAdxManager().getSlotPosition(slotId);
                    if (isFeedSwap) {
                        pos++;
                    }
                    if (isCommonPageZero) {
                        pos++;
                    }
                    if (!isFixAdOne) {
                        pos--;
                    }
                    final int insertAt = pos;
                    Runnable insert = new Runnable() {
                        @Override
                        public void run() {
                            // A position at or past the list's end appends instead of inserting.
                            if (data.size() > insertAt) {
                                data.add(insertAt, feedAdItem);
                            } else {
                                data.add(feedAdItem);
                            }
                            if (callback != null) {
                                callback.onAdRefresh();
                            }
                        }
                    };

                    // The insert and onAdRefresh always run on the main thread. They run directly
                    // when already there and are posted otherwise.
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        // On this path onAdRefresh follows every async insert.
                        insert.run();
                    } else {
                        mainHandler.post(insert);
                    }

                    String msg = "实时加载信息流广告 slotId = " + slotId + " insert " + list.get(0) + " at " + pos;
                }
            });
            // The synchronous path inserts on the calling thread and does not call onAdRefresh.
            if (cachedfeed != null) {
                FeedAdItem feedAdItem = new FeedAdItem(100);
                feedAdItem.unionAd = cachedfeed;
                feedAdItem.adSlotId = (int) slotId;

                int pos = AdTool.getAdTool().getAdxManager().getSlotPosition(slotId);
                if (isFeedSwap) {
                    pos++;
                }
                if (isCommonPageZero) {
                    pos++;
                }
                if (!isFixAdOne) {
                    pos--;
                }
                // Slots are handled in list order, so each insert moves the items already after
                // that index down by one.
                if (data.size() > pos) {
                    data.add(pos, feedAdItem);
                } else {
                    data.add(feedAdItem);
                }
            }
        }
    }

    /**
     * 加载103广告位的信息流广告, 插入列表第0、4、7位
     */
    public void loadFeedAdsSlot103(final List data, final BaseDataLoaderImpl.AdRefreshListener callback) {
        // A null or empty list gets no ads.
        if (data == null || data.size() == 0) {
            return;
        }

        // Example: with ads cached for all three requests and a 10-item list, the ads land at
        // index 0, then 4 and then 7 of the list as it grows; with a 5-item list, index 7 is past
        // the end and that ad is appended.
        int[] insertPos = {0, 4, 7};
        for (int i = 0; i < insertPos.length; i++) {
            final int pos = insertPos[i];
            final long slotId = 103;
            UnionFeedAd cachedfeed = loadFeedAd2(103, feedAdCount, new UnionFeedAd.UnionFeedAdListener() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                }

                @Override
                public void onLoad(List<UnionFeedAd> list) {
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    FeedAdItem feedAdItem = new FeedAdItem(100);
                    feedAdItem.unionAd = list.get(0);

                    // Unlike loadRealtimeFeedAds, this async insert runs on the callback's thread,
                    // and only onAdRefresh is posted to the main thread.
                    if (data.size() > pos) {
                        data.add(pos, feedAdItem);
                    } else {
                        data.add(feedAdItem);
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onAdRefresh();
                            }
                        }
                    });

                    String msg = "实时加载信息流广告 slotId = " + slotId + " insert " + list.get(0) + " at " + pos;
                }
            });
            if (cachedfeed != null) {
                FeedAdItem feedAdItem = new FeedAdItem(100);
                feedAdItem.unionAd = cachedfeed;

                if (data.size() > pos) {
                    data.add(pos, feedAdItem);
                } else {
                    data.add(feedAdItem);
                }
            }
        }
    }


    /**
     * 插入商城广告
     * @param data
     */
    public void insertMallAds(final List data) {
        long slots[] = {131, 132, 133, 134};
        for (int i = 0; i < slots.length; i++) {
            // Synchronous request only, one ad per slot.
            UnionFeedAd cachedfeed = loadFeedAd2(slots[i], 1, null);
            // The item is built and inserted even when cachedfeed is null, leaving mallAd null.
            LiteMallRecyclerViewData2 adItem = new LiteMallRecyclerViewData2();
            adItem.mallAd = cachedfeed;
            adItem.setView_type(1006);

            int pos = AdTool.getAdTool().getAdxManager().getSlotPosition(slots[i]);
            // Unlike the feed inserts, a position at or past the end is skipped rather than
            // appended.
            if (data.size() > pos) {
                data.add(pos, adItem);
            }
        }
    }

    /**
     * 插入106、1061广告位的信息流广告
     * @param data
     */
    public void insertFeedAdsSlots106(final List data) {
        long slots[] = {106, 1061};
        for (int i = 0; i < slots.length; i++) {
            UnionFeedAd cachedfeed = loadFeedAd2(slots[i], 1, null);
            // Only cached ads are placed, because no listener is given and a miss adds nothing.
            if (cachedfeed != null) {
                FeedAdItem feedAdItem = new FeedAdItem(100);
                feedAdItem.unionAd = cachedfeed;
                feedAdItem.adSlotId = (int) slots[i];

                int pos = AdTool.getAdTool().getAdxManager().getSlotPosition(slots[i]);
                if (data.size() > pos) {
                    data.add(pos, feedAdItem);
                } else {
                    data.add(feedAdItem);
                }
            }
        }
    }

    public UnionFeedAd loadFeedAd2(long slotId, int adCount, UnionFeedAd.UnionFeedAdListener listener) {
        UnionAdSlot unionAdSlot = new UnionAdSlot.Builder().setSlotId(slotId).setSlotType(0)
                .setAdCount(adCount)
                .build();
        // Returns the synchronous result or null. On a miss with a listener, the same slot object
        // is reused with its count set to 1 for the async call, whose ad reaches only the
        // listener.
        UnionFeedAd feedAd = AdUnionTool.getAdTool().getAdManager().loadFeedAd(unionAdSlot);
        if (feedAd == null && listener != null) {
            unionAdSlot.setAdCount(1);
            AdUnionTool.getAdTool().getAdManager().loadFeedAdAsync(unionAdSlot, listener);
        }
        return feedAd;
    }

    public UnionFeedAd loadExpressFeedAd(long slotId, int slotType, int displayTemplate, UnionFeedAd.UnionFeedAdListener listener) {
        // Express view 240 wide with height 0 and count 1; the async fallback keeps that count.
        UnionAdSlot unionAdSlot = new UnionAdSlot.Builder().setSlotId(slotId).setSlotType(slotType).setExpressViewSize(240, 0)
                .setTemplate(displayTemplate)
                .setAdCount(1)
                .build();
        UnionFeedAd feedAd = AdUnionTool.getAdTool().getAdManager().loadFeedAd(unionAdSlot);
        if (feedAd == null && listener != null) {
            AdUnionTool.getAdTool().getAdManager().loadFeedAdAsync(unionAdSlot, listener);
        }
        return feedAd;
    }

    public UnionFeedAd loadFeedAdType1(long slotId, UnionFeedAd.UnionFeedAdListener listener) {
        // Slot type 1 with express width 330 and one ad; the fallback uses the same slot.
        UnionAdSlot unionAdSlot = new UnionAdSlot.Builder().setSlotId(slotId).setSlotType(1).setExpressViewSize(330, 0)
                .setAdCount(1)
                .build();
        UnionFeedAd feedAd = AdUnionTool.getAdTool().getAdManager().loadFeedAd(unionAdSlot);
        if (feedAd == null && listener != null) {
            AdUnionTool.getAdTool().getAdManager().loadFeedAdAsync(unionAdSlot, listener);
        }
        return feedAd;
    }

    public LiquidFeedAd pollLiquidFeedAd(long slotId) {
        LiquidFeedAd liquidFeedAd = null;
        // Takes the oldest queued ad, or leaves null when the queue is empty.
        if (cachedFeedAds != null && cachedFeedAds.size() > 0) {
            liquidFeedAd = cachedFeedAds.remove(0);
        }
        // 缓存不足时补充请求
        if (cachedFeedAds.size() < 2) {
            // Example: a queue of 2 drops to 1 after the removal, so three requests for slotId go
            // out; a queue of 3 drops to 2 and none do. Requests that are still in flight are not
            // counted.
            LiquidAdSlot liquidAdSlot = new LiquidAdSlot.Builder().setSlotId(slotId).setPlugin(true).build();
            for (int i = 0; i < 3; i++) {
                AdTool.getAdTool().getAdxManager().loadFeedAd(liquidAdSlot, new LiquidFeedAd.FeedAdListener() {
                    @Override
                    public void onLoad(List<LiquidFeedAd> list) {
                        if (list != null && list.size() > 0) {
                            for (LiquidFeedAd liquidFeedAd1 : list) {
                                // Only ads with an empty payload are queued; the others are
                                // dropped.
                                if (TextUtils.isEmpty(liquidFeedAd1.getPayload())) {
                                    cachedFeedAds.add(liquidFeedAd1);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
            }
        }
        return liquidFeedAd;
    }


    /**
     * The channel is matched ignoring case, and any channel other than tt or gdt gets an empty
     * key. The literal comparison is false, so each channel gets its second key.
     */
    private static String getAppKey(String channel) {
        String appKey = "";
        if ("tt".equalsIgnoreCase(channel)) {
            if ("c.l.b".equals("c.l.a")) {
                appKey = "TT_APP_KEY_1";
            } else {
                appKey = "TT_APP_KEY_2";
            }
        } else if ("gdt".equalsIgnoreCase(channel)) {
            if ("c.l.b".equals("c.l.a")) {
                appKey = "GDT_APP_KEY_1";
            } else {
                appKey = "GDT_APP_KEY_2";
            }
        }
        return appKey;
    }
}

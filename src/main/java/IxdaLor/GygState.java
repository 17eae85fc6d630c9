/*
 * Keeps process-wide static state for a timed reading-reward flow. onEntry sends an "entry"
 * request. Each successful reply stores counters, texts and flags from the server and restarts a
 * one-second timer while its call is still current. When the timer's count reaches the target, it
 * sends a "reading" request, which starts the next round. stopReadTimer cancels the call and the
 * timer, and with resetTime it sends "end" and zeroes the counters. The timer exists only when
 * UserManager's readTimePlan is "read_time_float". The UI reads the volatile fields, while reply
 * callbacks and timer ticks write them.
 */
package IxdaLor;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.presenters.FeedHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import retrofit2.Call;

public class GygState {
    /**
     * Guarded by synchronizing on the list itself in addListener, removeListener and the reply
     * loop.
     */
    private static final List<ReadStateListener> listeners = new ArrayList();
    /**
     * Posts the delayed clears of extraCoinCount, extraReadCount and cooldown; stopReadTimer with
     * resetTime removes every pending callback on it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cap for remainingTime: once remainingTime equals it, ticks stop counting. Reset to 60 by
     * stopReadTimer with resetTime.
     */
    public static volatile long maxReadTime = 60;
    /**
     * Seconds counted in the current round; sent to the server as a string, for example 30 becomes
     * "30".
     */
    public static volatile long readTime = 0;
    /**
     * Counts up toward maxReadTime, starting at maxTime minus the round's target seconds.
     */
    public static volatile long remainingTime = 0;
    public static volatile int readCount = 0;
    public static volatile int totalCount = 0;
    public static volatile int readMostTime = 2;
    public static volatile int pendingCount = 0;
    /**
     * Rounds reached so far, starting at 1; once it exceeds readMostTime, timeUp is set and ticks
     * stop counting.
     */
    public static volatile int readTimeTicks = 1;
    /**
     * Stays true until stopReadTimer with resetTime clears it.
     */
    public static volatile boolean timeUp = false;
    /**
     * Failed replies since the last success or stop; "reading" requests are sent only while it is
     * at most 5. Success sets it to 0 and stopReadTimer sets it to 1.
     */
    public static int failureCount = 1;
    public static volatile int readSeconds;
    public static volatile boolean isTimeDraw = false;
    public static volatile int redCount;
    public static volatile String adStatus = "0";
    private static volatile boolean clickEnabled = true;
    private static volatile String buttonText;
    private static volatile String videoButtonText;
    private static volatile String nextRewardText;
    private static volatile int videoFlash;
    private static volatile int rewardNum;
    private static volatile int extraCoinCount;
    private static volatile int extraReadCount;
    private static volatile String rewardDesc;
    public static volatile String adTip = "";
    public static volatile boolean cooldown = false;
    /**
     * While non-null, a tick that reaches the target neither requests nor notifies
     * readTimeListener; stopReadTimer cancels it.
     */
    public static Call<ResponseBody> secondCall;
    /**
     * Current read-time call; a reply restarts the timer only if this is still non-null.
     */
    private static Call<ResponseBody> readCall;
    /**
     * Set when a request starts and cleared only by clearRequesting; with delay option 1 an
     * "entry" request leaves it as it was.
     */
    private static boolean requesting;
    /**
     * Either this or readTimeRunning being false makes every tick return without counting.
     */
    private static boolean timeCheckEnabled = true;
    private static volatile boolean readTimeRunning = true;
    private static boolean needEntryReport = true;
    private static CountDownTimer readTimer;
    /**
     * When true, enableTimeCheck leaves timeCheckEnabled unchanged, so a disabled check stays
     * disabled.
     */
    private static volatile boolean keepRunning;
    private static volatile ReadTimeListener readTimeListener;
    public static RewardInfo rewardInfo;

    public static void setKeepRunning(boolean state) {
        keepRunning = state;
    }

    public static void setExtraCounts(int coins, int totalRead) {
        extraCoinCount = coins;
        extraReadCount = totalRead;
    }

    /**
     * Returns the value and posts a clear 2.9 s later on the main thread, so calls within that
     * window see the same value; each call posts another clear. Zero returns at once without
     * posting.
     */
    public static int takeExtraCoinCount() {
        if (extraCoinCount == 0) return extraCoinCount;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                extraCoinCount = 0;
            }
        }, 2900);
        return extraCoinCount;
    }

    /**
     * Same delayed-clear pattern as takeExtraCoinCount, for the read count.
     */
    public static int takeExtraReadCount() {
        if (extraReadCount == 0) return extraReadCount;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                extraReadCount = 0;
            }
        }, 2900);
        return extraReadCount;
    }

    /**
     * The channel type is recorded in PageTag even when blank, but only a non-blank type sends the
     * entry request.
     */
    public static void onEntry(String channelType) {
        PageTag.currentType = channelType;
        if (StringUtils.isBlank(channelType)) return;
        needEntryReport = false;
        requestReadTime(channelType, "entry");
    }

    public static void requestReadTime(final String channelType, final String finishType) {

        if (LiteMallConfigManager.getInstance().getDelayOption() == 1) {
            if (!StringUtils.isEqual("entry", finishType)) {
                requesting = true;
            }
        } else {
            requesting = true;
        }
        // The request carries the seconds counted so far and the reason: "entry", "reading" or
        // "end".
        readCall = ApiClient.getInstance().api.getReadTime(channelType, String.valueOf(readTime), finishType);
        readCall.enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    int needTime = 0;
                    int totalTime = 0;
                    // Only code 1 counts as success; any other code, or an exception while
                    // parsing, increments failureCount.
                    if (code == 1) {
                        int currentCount = 0;

                        // "end" replies skip all data handling; they only reset failureCount and
                        // set the refresh flag.
                        if (!"end".equals(finishType)) {
                            JSONObject data = object.getJSONObject("data");
                            String extractFlashCoin = data.optString("extract_flash_coin");
                            needTime = data.optInt("need_read_time");
                            totalTime = data.optInt("total_time");
                            data.optInt("show_reward", 0);
                            String commonBalances = data.optString("common_balances");
                            if (data.has("read_count")) {
                                currentCount = data.optInt("read_count", 0);
                            }
                            JSONObject readCountReward = data.optJSONObject("read_count_reward");
                            String videoButtonText = "";
                            String nextRewardInfo = "";
                            String rewardInfo = "";
                            int videoFlash = 0;
                            int rewardFlash = 0;
                            int rewardNum = 0;
                            int rewardCount = 0;
                            if (readCountReward != null) {
                                videoButtonText = readCountReward.optString("video_button");
                                nextRewardInfo = readCountReward.optString("next_reward_info");
                                rewardInfo = readCountReward.optString("reward_info");
                                videoFlash = readCountReward.optInt("video_flash");
                                rewardFlash = readCountReward.optInt("reward_flash");
                                rewardNum = readCountReward.optInt("reward_num");
                                rewardCount = readCountReward.optInt("reward_count");
                            }
                            int totalCount = 0;
                            if (data.has("total_count")) {
                                totalCount = data.optInt("total_count", 0);
                            }

                            int circleTimes = -1;
                            if (data.has("circle_times")) {
                                circleTimes = data.optInt("circle_times");
                            }

                            // A non-empty value other than "0" always sets cooldown and the tip.
                            // An empty value does so only on a "reading" reply, with an empty tip.
                            // A value of "0" does neither.
                            if (!TextUtils.isEmpty(extractFlashCoin) && !"0".equals(extractFlashCoin)) {
                                setCooldown(true);
                                setAdTip(extractFlashCoin);
                            } else if (TextUtils.isEmpty(extractFlashCoin) && !"0".equals(extractFlashCoin)) {
                                if ("reading".equals(finishType)) {
                                    setCooldown(true);
                                    setAdTip(extractFlashCoin);
                                }
                            }


                            // Extra counts are stored only when both reward_num and reward_count
                            // are non-zero; the rewardNum field receives reward_flash.
                            if (rewardCount != 0 && rewardNum != 0) {
                                GygState.setRewardNum(rewardFlash);
                                GygState.setExtraCounts(rewardNum, rewardCount);
                            }
                            GygState.setClickEnabled(data.optInt("need_click", 1) == 1);
                            // The video button text field takes reward_info, and the button text
                            // field takes video_button.
                            GygState.setVideoButtonText(rewardInfo);
                            GygState.setButtonText(videoButtonText);
                            GygState.setNextRewardText(nextRewardInfo);
                            GygState.setVideoFlash(videoFlash);
                            GygState.setReadCounts(currentCount, totalCount);
                            if (Objects.equals(finishType, "reading")) {
                                GygState.setReadTime(0);
                            }
                            //读文章显示进度
                            if ("gyg_info".equals(channelType) && GygState.rewardInfo != null) {
                                // Remaining reads for the article: for example total_count 10 and
                                // read_count 3 give 7.
                                GygState.rewardInfo.remainCount = totalCount - currentCount;
                            }
                            isTimeDraw = data.optBoolean("is_time_draw", false);
                            redCount = data.optInt("current_red_count", 0);
                            adStatus = data.optString("ad_status", "0");
                            GygState.setReadSeconds(needTime);
                            GygState.setRewardDesc(commonBalances);
                            // circle_times defaults to -1 when absent, so only a present value,
                            // including 0, replaces readMostTime.
                            if (circleTimes >= 0) {
                                GygState.setReadMostTime(circleTimes);
                            }
                            // A missing total_time becomes 0 through optInt.
                            GygState.setMaxReadTime(totalTime);
                            if (Objects.equals(finishType, "reading")) {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("channel_type", channelType);
                                EventTracker.onEvent("feed_read_count", params);
                            }
                            if (data.has("app_plugin_count_reward")) {
                                JSONObject rewardObject = data.optJSONObject("app_plugin_count_reward");
                                String rewardFinishInfo = rewardObject.optString("reward_info");
                                rewardFlash = rewardObject.optInt("reward_flash");
                                // The toast appears only when reward_flash is positive and
                                // reward_info is non-empty.
                                if (rewardFlash > 0 && !TextUtils.isEmpty(rewardFinishInfo)) {
                                    FlashToast.showHtmlToast(AppBoxApplication.getHostContext(), R.drawable.read_finished_icon, rewardFinishInfo, "");
                                }
                            }
                            // readCall is null here if stopReadTimer ran while the call was
                            // pending, so a stopped timer is not revived. The arguments are the
                            // fields written just above. For example, need_read_time 30 and
                            // total_time 60 give startReadTimer(60, 30, …), which fires the next
                            // request after 30 ticks.
                            if (readCall != null) {
                                startReadTimer(maxReadTime, readSeconds, readCount, GygState.totalCount, readMostTime, channelType);
                            }
                            synchronized (listeners) {
                                // Each listener is told true after every successful non-end reply;
                                // the loop runs under the list lock.
                                for (ReadStateListener listener : listeners) {
                                    if (listener != null)
                                        listener.onReadStateChanged(true);
                                }
                            }
                            if ("reading".equals(finishType)) {
                                LocalBroadcastManager.getInstance(AppBoxApplication.getHostContext()).sendBroadcast(new Intent("action_update_red_count"));
                            }
                        }
                        // startReadTimer above has already reset failureCount to 1 through
                        // stopReadTimer; this sets it to 0.
                        failureCount = 0;
                    } else {
                        failureCount++;
                    }
                    // Reached for any reply whose JSON and code parse without throwing, whatever
                    // the code.
                    UserManager.getInstance().setNeedRefresh(true);
                } catch (Exception e) {
                    failureCount++;
                }
            }

            @Override
            public void OnFailed(int code, String msg) {
                failureCount++;
            }
        });
    }

    public static void clearRequesting() {
        requesting = false;
    }

    public static boolean isRequesting() {
        return requesting;
    }

    /**
     * Stops any running timer without a reset. This also cancels and clears readCall, re-enables
     * the time check unless keepRunning is set, and sets failureCount to 1. A readMostTime of 0 or
     * less keeps the current value.
     */
    public static void startReadTimer(final long maxTime, final long timeSeconds, final int currentCount, final int totalCount, final int readMostTime, final String channelType) {
        stopReadTimer(false, channelType);
        if (readMostTime > 0) {
            GygState.readMostTime = readMostTime;
        }
        // For example, maxTime 60 and timeSeconds 30 start remainingTime at 30 and readTime at 0.
        setReadTimes(maxTime, maxTime - timeSeconds, 0);
        setReadCounts(currentCount, totalCount);
        // Counters are updated even when no timer is created for other plans.
        if (!"read_time_float".equals(UserManager.getInstance().readTimePlan)) {
            return;
        }
        // 每秒进行一次阅读计时
        readTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                boolean needTimeOut = !timeCheckEnabled || !readTimeRunning;
                // With readMostTime 2, ticks count through two rounds; after the second target
                // readTimeTicks becomes 3, which sets timeUp.
                if (readTimeTicks > GygState.readMostTime) {
                    timeUp = true;
                }
                // Ticks also pause while FeedHelper.feedReady is true.
                if (needTimeOut || timeUp || FeedHelper.feedReady) return;
                // Once remainingTime reaches the maximum, counting freezes. Later ticks then do
                // nothing until a reply restarts the timer, so the block below runs once per round.
                if (remainingTime == GygState.maxReadTime) {
                    remainingTime = GygState.maxReadTime;
                    return;
                } else {
                    remainingTime++;
                    readTime++;
                    setReadTimes(maxTime, remainingTime, readTime);
                }
                // An exact match on the tick. A timeSeconds of 0 never matches, because readTime
                // is already 1 after the first counted tick. A timeSeconds above maxTime never
                // matches either, because counting freezes first.
                if (readTime == timeSeconds) {
                    readTimeTicks++;
                    // readTimeTicks still advances when this is skipped. After more than 5
                    // failures, the listener is notified but no request is sent.
                    if (secondCall == null && UserManager.getInstance().isLogin()) {
                        if (failureCount <= 5) {
                            requestReadTime(channelType, "reading");
                        }
                        ReadTimeListener listener = readTimeListener;
                        if (listener != null) {
                            listener.onTimeTick(true);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        };

        readTimer.start();
    }

    /**
     * Clears reward info and texts and zeroes the three time values, but leaves counts and the
     * timer running.
     */
    public static void resetAll() {
        rewardInfo = null;
        buttonText = "";
        videoButtonText = "";
        nextRewardText = "";
        setReadTimes(0, 0, 0);
    }

    /**
     * Returns true and posts a clear 1.9 s later, so the cooldown ends shortly after the first
     * check; each call while true posts another clear.
     */
    public static synchronized boolean isCooldown() {
        if (!cooldown) return cooldown;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cooldown = false;
            }
        }, 1900);
        return cooldown;
    }

    public static void setCooldown(boolean b) {
        cooldown = b;
    }

    public static void setAdTip(String tip) {
        adTip = tip;
    }

    /**
     * Writes all three values under the class lock.
     */
    private static synchronized void setReadTimes(long max, long remaining, long read) {
        maxReadTime = max;
        remainingTime = remaining;
        readTime = read;
    }

    public static synchronized void setReadCounts(int current, int total) {
        readCount = current;
        totalCount = total;
    }

    public static void setReadTime(long read) {
        readTime = read;
    }

    public static void setReadSeconds(int seconds) {
        readSeconds = seconds;
    }

    public static void setReadMostTime(int most) {
        readMostTime = most;
    }

    public static void setMaxReadTime(int most) {
        maxReadTime = most;
    }

    public static synchronized void enableTimeCheck() {
        // keepRunning blocks re-enabling, including the call made by every stopReadTimer.
        if (keepRunning) return;
        timeCheckEnabled = true;
    }

    public static synchronized void disableTimeCheck() {
        timeCheckEnabled = false;
    }

    public static synchronized void pauseReadTime() {
        readTimeRunning = false;
    }

    public static synchronized void resumeReadTime() {
        readTimeRunning = true;
    }

    /**
     * Without resetTime, only the call, timer and secondCall are cancelled and the failure count
     * is reset. With resetTime, round state is also cleared.
     */
    public static void stopReadTimer(boolean resetTime, String channelType) {
        if (readCall != null) {
            readCall.cancel();
            readCall = null;
        }
        enableTimeCheck();
        if (resetTime) {
            needEntryReport = true;
            if ("read_time_float".equals(UserManager.getInstance().readTimePlan)) {
                // The end request is sent after the old call is cancelled, so it becomes the new
                // readCall.
                requestReadTime(channelType, "end");
                readTime = 0;
            }
            maxReadTime = 60;
            remainingTime = 0;
            readTime = 0;
            readCount = 0;
            readTimeTicks = 1;
            timeUp = false;
            cooldown = false;
            buttonText = null;
            videoButtonText = null;
            nextRewardText = null;
            // Drops the pending clears, so extraCoinCount and extraReadCount keep their values
            // until a later take call posts a new clear.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (readTimer != null)
            readTimer.cancel();
        if (secondCall != null)
            secondCall.cancel();
        failureCount = 1;
    }

    public static String getButtonText() {
        return buttonText;
    }

    public static void setButtonText(String buttonText) {
        GygState.buttonText = buttonText;
    }

    public static String getVideoButtonText() {
        return videoButtonText;
    }

    public static void setVideoButtonText(String videoButtonText) {
        GygState.videoButtonText = videoButtonText;
    }

    public static String getNextRewardText() {
        return nextRewardText;
    }

    public static void setNextRewardText(String nextRewardText) {
        GygState.nextRewardText = nextRewardText;
    }

    public static int getVideoFlash() {
        return videoFlash;
    }

    public static void setVideoFlash(int videoFlash) {
        GygState.videoFlash = videoFlash;
    }

    public static int getRewardNum() {
        return rewardNum;
    }

    public static void setRewardNum(int rewardNum) {
        GygState.rewardNum = rewardNum;
    }

    public static String getRewardDesc() {
        return rewardDesc;
    }

    public static void setRewardDesc(String desc) {
        rewardDesc = desc;
    }

    public static boolean isClickEnabled() {
        return clickEnabled;
    }

    public static void setClickEnabled(boolean clickEnabled) {
        GygState.clickEnabled = clickEnabled;
    }

    public static boolean canShowReward() {
        // True only for a logged-in user with reward info and reads left, for example 3 of 10.
        return rewardInfo != null && UserManager.getInstance().isLogin() && rewardInfo.readCount < rewardInfo.totalCount;
    }

    public static void requestRewardInfo(final String from) {
        if (!UserManager.getInstance().isLogin()) return;
        // "income" callers skip the fetch once info is loaded; every other caller refetches.
        if (rewardInfo != null && "income".equals(from)) return;
        ApiClient.getInstance().api.getRewardInfo(UserManager.getInstance().getUserToken()).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if (code == 1) {
                        JSONObject data = object.getJSONObject("data");
                        // Failures and non-1 codes leave rewardInfo as it was, but a parse failure
                        // stores null.
                        rewardInfo = GygState.RewardInfo.parse(data);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void OnFailed(int code, String msg) {
            }
        });
    }

    /**
     * Nulls are ignored; the same listener can be added twice and is then notified twice, and
     * removeListener drops one occurrence.
     */
    public static void addListener(ReadStateListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(ReadStateListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    public static class RewardInfo {
        public int remainCount = 0;
        public String desc = "";
        public int readCount;
        public int totalCount;
        public String appraiseDesc;
        public List<RewardItem> rewards;
        public String actionUrl;

        public static RewardInfo parse(JSONObject object) {
            // Null input returns null. An entry of reward_list that is not an object throws inside
            // the try, so the whole parse returns null.
            if (object == null) return null;
            try {
                RewardInfo info = new RewardInfo();
                info.remainCount = object.optInt("remain_count");
                info.desc = object.optString("desc");
                info.totalCount = object.optInt("total_count");
                info.readCount = object.optInt("read_count");
                info.appraiseDesc = object.optString("appraise_desc");

                JSONArray array = object.optJSONArray("reward_list");
                info.actionUrl = object.optString("action_url");
                if (array != null) {
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject o = array.optJSONObject(i);
                        String amount = o.optString("count");
                        String prize = o.optString("reward_flash");
                        RewardItem item = new RewardItem();
                        item.count = amount;
                        item.rewardFlash = prize;

                        // rewards stays null when reward_list is missing or empty.
                        if (info.rewards == null) {
                            info.rewards = new ArrayList<>();
                        }
                        info.rewards.add(item);
                    }
                }

                return info;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public static class RewardItem {
            public String count = "";
            public String rewardFlash = "";
        }
    }

    /**
     * Called with true after each successful reply that is not "end".
     */
    public interface ReadStateListener {
        void onReadStateChanged(boolean start);
    }
    /**
     * Called with true when a round's target is reached while secondCall is null and the user is
     * logged in.
     */
    public interface ReadTimeListener {
        void onTimeTick(boolean b);
    }
}

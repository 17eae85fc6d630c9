package IxdaLor;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import c.l.a.presenters.FeedHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读阅计时管理器
 */
public class ReadTimeManager {

    /**
     * Non-null while a reading report is in flight; the timer sends no other report then.
     */
    public static ApiCall<ResponseBody> readReportCall;
    public static volatile long readTimeLimit = 60;
    public static volatile long elapsedReadTime = 0;
    public static volatile long remainingReadTime = 0;
    public static volatile int startPosition = 0;
    public static volatile int endPosition = 0;
    public static volatile int readSequence;
    public static volatile int maxReadCount = 2;
    public static volatile int lastReadType = 0;
    /**
     * Starts at 1 and rises on each due report tick; once above maxReadCount the timer sets
     * needAutoStop and stops counting.
     */
    public static volatile int readTickCount = 1;
    public static volatile boolean needAutoStop = false;//强制停止读阅计时
    public static RewardInfo rewardInfo;
    /**
     * Reports are sent only while this is at most 5, so five failures in a row stop reporting
     * until a success or stopReadTimer resets it to 1.
     */
    public static int failedRequestCount = 1;//失败次数
    public static volatile String currentAdId = "0";
    public static volatile int feedPosition;
    public static volatile boolean rewardLoading = false;
    public static volatile String currentReadSource = "";
    /**
     * True until reportEntry sends the entry request; stopReadTimer(true) sets it back, so
     * reportEntryIfAllowed reports once per session.
     */
    private static boolean startCall = true;
    private static boolean activityVisible = true;
    private static volatile boolean stopDing;
    private static volatile int showedCount = 0;
    private static volatile int clickedCount = 0;
    private static volatile boolean windowFocus = true;
    private static volatile String lastRewardTitle;
    private static volatile String lastRewardDesc;
    private static volatile String lastRewardTag;
    private static volatile int rewardCount;
    private static volatile int rewardRetryCount;
    private static volatile String lastRewardSource;
    private static volatile boolean canTip = true;
    /**
     * Notified with true when a report is due and none is in flight, even when failures stopped
     * the request.
     */
    private static volatile ReadTimeListener readTimeListener;
    public static volatile boolean rewardTimeoutFlag = false;
    private static CountDownTimer readTimer;
    private static ApiCall<ResponseBody> taskTimeCall;
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void setStopDing(boolean b) {
        stopDing = b;
    }

    public static void setPendingCounts(int shows, int clicks) {
        showedCount = shows;
        clickedCount = clicks;
    }

    /**
     * A non-zero count is cleared 2.9 s later on the main thread, so calls within that window
     * return the same count. stopReadTimer(true) removes that pending clear.
     */
    public static int takePendingShowCount() {
        if (showedCount == 0) {
            return showedCount;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showedCount = 0;
            }
        }, 2900);
        return showedCount;
    }

    public static int takePendingClickCount() {
        if (clickedCount == 0) {
            return clickedCount;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickedCount = 0;
            }
        }, 2900);
        return clickedCount;
    }

    public static void reportEntryIfAllowed(final String currentPluginType) {
        if (!startCall) {
            return;
        }
        reportEntry(currentPluginType);
    }

    /**
     * The type is stored even when blank; a blank type sends nothing and leaves startCall
     * unchanged.
     */
    public static void reportEntry(final String currentPluginType) {
        RewardBundles.currentType = currentPluginType;
        if (StringUtils.isBlank(currentPluginType)) {
            return;
        }
        startCall = false;
        taskTimeCall = RedPacketManager.getInstance().requestPluginReward("" + System.currentTimeMillis(), "", "entry", "-1",
                currentPluginType, new OnResultListener() {
                    @Override
                    public void onResult(boolean success, String errorInfo) {
                        String str = readTimeLimit + "  " + readSequence + "  " + startPosition + "  " + endPosition + "    " + maxReadCount + "   " + errorInfo;
                        if (!"end".equals(errorInfo)) {
                            //如果还没有停止阅读统计，则开启定时器计时
                            if (taskTimeCall != null) {
                                startReadTimer(readTimeLimit, readSequence, startPosition, endPosition, maxReadCount);
                            }
                        }
                    }
                });
    }

    /**
     * time is the period, reportTime the elapsed second that triggers a report. Example: 60 and 30
     * start remaining at 30; after 30 counted ticks elapsed is 30, remaining is 60 and the report
     * goes out.
     */
    public static void startReadTimer(final long time, final long reportTime, final int startPosition, final int endPosition, final int readMostTime) {
        // Cancels the old timer, the entry call and any report, and resets failures, but keeps
        // startCall and the tick count.
        stopReadTimer(false);

        // A value of 0 or less keeps the previous maxReadCount.
        if (readMostTime > 0) {
            setMaxReadCount(readMostTime);
        }
        setReadTimes(time, time - reportTime, 0L);
        setStartEndPositions(startPosition, endPosition);

        if ("read_time_float".equals(UserManager.getInstance().readMode)) {
            String str = "       " + readTickCount;
            // Only the float read mode runs a timer; it ticks each second for Integer.MAX_VALUE ms
            // (about 24.8 days) and onFinish does nothing.
            readTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    boolean paused = !activityVisible || !windowFocus;
                    if (readTickCount > maxReadCount) {
                        // Set before the pause check, so the auto stop is flagged even on paused
                        // ticks.
                        needAutoStop = true;
                    }

                    String b = "" + (!activityVisible || !windowFocus);
                    if (paused || needAutoStop || FeedHelper.feedReady) {
                        return;
                    }

                    long nextRemaining;
                    // Once remaining reaches the limit counting halts until the timer is
                    // restarted.
                    if (remainingReadTime == readTimeLimit) {
                        nextRemaining = readTimeLimit;
                    } else {
                        nextRemaining = remainingReadTime + 1L;
                        setElapsedReadTime(elapsedReadTime + 1L);
                        setReadTimes(time, nextRemaining, elapsedReadTime);
                    }

                    String callStr = "onTick readTime----------------=" + elapsedReadTime + "   time=" + reportTime + "   call2=" + readReportCall
                            + "   readMostTime=" + maxReadCount + "   remainingTime=" + remainingReadTime;
                    // elapsed stays at reportTime after the report, so this runs on every later
                    // tick and a failed report is resent on the next one.
                    if (elapsedReadTime == reportTime) {
                        readTickCount++;
                        if (readReportCall == null && UserManager.getInstance().isLoggedIn()) {
                            String str2 = "" + failedRequestCount + "  ";
                            if (failedRequestCount <= 5) {
                                readReportCall = RedPacketManager.getInstance().requestPluginReward("" + System.currentTimeMillis(), "", "reading", elapsedReadTime + "", new ReadReportCallback(), false, RewardBundles.currentType);
                            }
                            if (readTimeListener != null) {
                                readTimeListener.onReadTimeChanged(true);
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
    }

    public static void resetReadState() {
        rewardInfo = null;
        lastRewardTitle = "";
        lastRewardDesc = "";
        lastRewardTag = "";
        setReadTimes(0, 0, 0);
    }

    /**
     * Sets limit, remaining and elapsed together under the class lock; the single-field setters
     * take no lock.
     */
    private static void setReadTimes(long time1, long time2, long time3) {
        synchronized (ReadTimeManager.class) {
            ReadTimeManager.readTimeLimit = time1;
            ReadTimeManager.remainingReadTime = time2;
            ReadTimeManager.elapsedReadTime = time3;
        }
    }

    /**
     * A true flag is cleared 1.9 s later on the main thread, so calls within that window still
     * return true.
     */
    public static boolean consumeRewardFlag() {
        synchronized (ReadTimeManager.class) {
            if (rewardTimeoutFlag) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardTimeoutFlag = false;
                    }
                }, 1900);
            }
            return rewardTimeoutFlag;
        }
    }

    public static void setRewardFlag(boolean flag) {
        rewardTimeoutFlag = flag;
    }

    public static void setCurrentReadSource(String source) {
        currentReadSource = source;
    }

    public static synchronized void setStartEndPositions(int startPosition, int endPosition) {
        ReadTimeManager.startPosition = startPosition;
        ReadTimeManager.endPosition = endPosition;
    }

    public static void setElapsedReadTime(long time) {
        elapsedReadTime = time;
    }

    public static void setReadSequence(int readSequence) {
        ReadTimeManager.readSequence = readSequence;
    }

    public static void setMaxReadCount(int maxReadCount) {
        ReadTimeManager.maxReadCount = maxReadCount;
    }
    public static void setReadTimeLimit(int timeLimit) {
        ReadTimeManager.readTimeLimit = timeLimit;
    }

    public static void setReadTimeListener(ReadTimeListener listener) {
        ReadTimeManager.readTimeListener = listener;
    }

    /**
     * While stopDing is set, resuming leaves activityVisible false and the timer stays paused.
     */
    public static synchronized void onActivityResumed() {
        if (!stopDing) {
            activityVisible = true;
        }
    }

    public static synchronized void onActivityPaused() {
        activityVisible = false;
    }

    public static synchronized void onWindowBlur() {
        windowFocus = false;
    }

    public static synchronized void onWindowFocus() {
        windowFocus = true;
    }

    /**
     * Leaves readTickCount at most 1 and always clears needAutoStop.
     */
    public static void clearTimeLimit() {
        String str = "clearTimeLimitAndStartTimer----------------needAutoStop=" + needAutoStop;
        if (needAutoStop) {
            readTickCount = 1;
        } else {
            if (readTickCount > 1) {
                readTickCount = 1;
            }
        }
        needAutoStop = false;
    }

    public static void resetReadTickCount() {
        readTickCount = 1;
        needAutoStop = false;
    }

    /**
     * isStop true ends the session: allows the next entry report, sends "end" with the elapsed
     * seconds in float mode, and clears counters, reward texts and all pending handler callbacks.
     * Both cases cancel the timer and report call and reset failures.
     */
    public static void stopReadTimer(boolean isStop) {
        if (taskTimeCall != null) {
            taskTimeCall.cancel();
            taskTimeCall = null;
        }
        // Marks the activity visible, unless stopDing is set, so a new timer does not start
        // paused.
        onActivityResumed();
        if (isStop) {

            startCall = true;
            if ("read_time_float".equals(UserManager.getInstance().readMode)) {
                //提交用户此次计时的总时长
                String str = "stopCheck readTime----------------=" + elapsedReadTime;
                RedPacketManager.getInstance().requestPluginReward("" + System.currentTimeMillis(), "", "end",
                        "" + elapsedReadTime, RewardBundles.currentType, null);
                elapsedReadTime = 0L;
            }
            readTickCount = 1;
            needAutoStop = false;

            rewardTimeoutFlag = false;
            //重置红包标志
            lastRewardTitle = null;
            lastRewardDesc = null;
            lastRewardTag = null;

            handler.removeCallbacksAndMessages(null);
        }
        if (readTimer != null) readTimer.cancel();

        if (readReportCall != null) {
            readReportCall.cancel();
        }
        failedRequestCount = 1;
    }

    public static String getLastRewardTitle() {
        return lastRewardTitle;
    }

    public static void setLastRewardTitle(String lastRewardTitle) {
        ReadTimeManager.lastRewardTitle = lastRewardTitle;
    }

    public static String getLastRewardDesc() {
        return lastRewardDesc;
    }

    public static void setLastRewardDesc(String lastRewardDesc) {
        ReadTimeManager.lastRewardDesc = lastRewardDesc;
    }

    public static String getLastRewardTag() {
        return lastRewardTag;
    }

    public static void setLastRewardTag(String lastRewardTag) {
        ReadTimeManager.lastRewardTag = lastRewardTag;
    }

    public static int getRewardCount() {
        return rewardCount;
    }

    public static void setRewardCount(int rewardCount) {
        ReadTimeManager.rewardCount = rewardCount;
    }

    public static int getRewardRetryCount() {
        return rewardRetryCount;
    }

    public static void setRewardRetryCount(int rewardRetryCount) {
        ReadTimeManager.rewardRetryCount = rewardRetryCount;
    }

    public static String getLastRewardSource() {
        return lastRewardSource;
    }

    public static void setLastRewardSource(String lastRewardSource) {
        ReadTimeManager.lastRewardSource = lastRewardSource;
    }

    public static boolean isReadTimeEnabled() {
        return canTip;
    }

    public static void setReadTimeEnabled(boolean flag) {
        canTip = flag;
    }

    public static class RewardInfo {
        private String desc;
        private List<RewardItem> rewardList;

        public static class RewardItem {
            String count;
            String rewardFlash;

            public String getCount() {
                return count;
            }

            public void setCount(String count) {
                this.count = count;
            }

            public String getRewardFlash() {
                return rewardFlash;
            }

            public void setRewardFlash(String rewardFlash) {
                this.rewardFlash = rewardFlash;
            }
        }

        public List<RewardItem> getRewardList() {
            return rewardList;
        }

        public void setRewardList(List<RewardItem> rewardList) {
            this.rewardList = rewardList;
        }

        public String getRewardDesc() {
            return desc;
        }

        public void setRewardDesc(String desc) {
            this.desc = desc;
        }

        /**
         * Returns null for null input or any exception, including a missing "data" or
         * "reward_list". A code other than 1 gives an empty RewardInfo with a null list.
         */
        public static RewardInfo parseRewardInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    RewardInfo rewardInfo = new RewardInfo();
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        rewardInfo.setRewardDesc(dataObject.optString("desc"));
                        JSONArray rewardArray = dataObject.optJSONArray("reward_list");
                        List<RewardItem> rewardItemList = new ArrayList<>();
                        for (int i = 0; i < rewardArray.length(); i++) {
                            JSONObject rewardObject = rewardArray.getJSONObject(i);
                            RewardItem rewardItem = new RewardItem();
                            rewardItem.setCount(rewardObject.optString("count"));
                            rewardItem.setRewardFlash(rewardObject.optString("reward_flash"));
                            rewardItemList.add(rewardItem);
                        }
                        rewardInfo.setRewardList(rewardItemList);
                    }
                    return rewardInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    //获取用户收益
    public static void requestRewardInfo(final String from) {
        String str = " requestRewardInfo success from= " + from + "    ";

        if(!UserManager.getInstance().isLoggedIn()){
            return;
        }

        if (rewardInfo != null && "income".equals(from)) {
            return;
        }

        String str2 = " requestRewardInfo success from= " + from + "    ";
        ApiClient.getInstance().api
                .requestRewardInfo()
                .request(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                String str = " requestRewardInfo success from= " + from + "    " + result;

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    rewardInfo = RewardInfo.parseRewardInfo(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int code, String error) {
                String str = " requestRewardInfo error= " + error;
            }
        });
    }

    public interface ReadTimeListener {
        void onReadTimeChanged(boolean isTimeMode);
    }
}

/*
 * Holds process-wide static state for a reading countdown that onTick advances one unit per call.
 * On each tick, onTick uses the current activity and page, the nasty-page time budget and an
 * optional cheat-defense activity check to move the timer between running (4096) and 4098. It then
 * decrements leftTime and derives state from it. startTracking snapshots leftTime and page budgets
 * from RedPacketManager, and stopTracking reports the difference back as read time.
 */
package IxdaLor;

import android.text.TextUtils;

import c.l.a.views.FragmentHome;

public class RedPacketState {

    /**
     * Compared by isNastyPage, either exactly ("plugin", the FragmentHome simple name) or by
     * substring.
     */
    public static volatile String currentActivity = "unknown";
    public static volatile String currentFeedPage = "unknown";
    public static volatile int readCountThreshold = -1;
    public static volatile int rewardLevelThreshold = -1;

    // 4096: 计时中, 4097: 剩余时间为0, 4098: 暂停, 4099: 无剩余时间
    private static volatile int state = 4099;
    /**
     * -1 means no value; onTick pulls a fresh one from RedPacketManager.
     */
    private static volatile long leftTime = -1;
    private static volatile String leftTimeText = "";
    private static volatile boolean isPageActivities = false;
    public static volatile boolean hasRewardReady = false;
    private static volatile boolean isTracking = false;
    private static String packageName = "unknown_package";
    private static long lastReportTime = 0;

    /**
     * Both -1 means the budget is unknown, and onTick then never stops the timer for a nasty page.
     */
    public static int nastyPageLimit = -1;
    public static int currentNastyPageTime = -1;
    /**
     * The previous sample of page activity, used only under cheat defense to react to changes. It
     * starts as true.
     */
    private static volatile boolean wasPageActivities = true;

    /**
     * A timer in state 4098 is left untouched.
     */
    public static void reset() {
        if (state != 4098) {
            state = 4099;
            leftTime = -1;
            leftTimeText = "";
        }
    }

    public static int getState() {
        return state;
    }

    public static void setPageActivities(boolean pageActivities) {
        RedPacketState.isPageActivities = pageActivities;
    }

    /**
     * Moves a running timer with time left into state 4098 and ends tracking, which may report the
     * elapsed time.
     */
    public static void resumeTimer() {
        if (state == 4096 && leftTime > 0) {
            state = 4098;
            stopTracking();
        }
    }

    /**
     * Takes the timer out of 4098 back to 4096 and restarts tracking with the last package name.
     * It also clears isPageActivities.
     */
    public static void pauseTimer() {
        if (state == 4098) {
            state = 4096;
            startTracking(packageName);
            isPageActivities = false;
        }
    }

    public static long getLeftTime() {
        return leftTime;
    }

    public static String getLeftTimeText() {
        return leftTimeText;
    }

    /**
     * Snapshots values only when not already tracking and not in 4098. The feed page is refreshed
     * on every call.
     */
    public static void startTracking(String pkgName) {
        if(!isTracking && state != 4098){
            isTracking = true;
            PowerSavingMonitor.shouldReport(true);
            packageName = pkgName;
            leftTime = RedPacketManager.getInstance().getLeftTime();
            currentNastyPageTime = RedPacketManager.getInstance().getCurrentNastyPageTime();
            nastyPageLimit = RedPacketManager.getInstance().getNastyPageTimeLimit();
        }
        currentFeedPage = EventTracker.getPluginSource(packageName);
    }

    /**
     * Example: a snapshot of 30 and a manager value of 45 report 15. A report needs 1 ≤ interval <
     * 86400 and more than 1000 ms since the last one. Otherwise leftTime keeps its snapshot, but
     * tracking still ends.
     */
    public static void stopTracking() {
        if(isTracking){
            long taskLeft = RedPacketManager.getInstance().getLeftTime();
            long interval = 0;
            if(leftTime != -1){
                interval = taskLeft - leftTime;
                if (interval >= 1 && interval < 24*3600 && System.currentTimeMillis() - lastReportTime > 1000) {
                    lastReportTime = System.currentTimeMillis();
                    RedPacketManager.getInstance().reportReadTime(interval, packageName, isNastyPage());
                    leftTime = -1;
                }
            }
            isTracking = false;
        }
    }

    /**
     * Plugin and mini-app screens count unless the feed page is exactly "feed,feed_home". Other
     * screens count only when they match the listed activity names.
     */
    public static boolean isNastyPage() {
        if (TextUtils.equals(currentActivity, "plugin") || currentActivity.contains("minapp.MinAppActivity")) {
            return !TextUtils.equals(currentFeedPage, "feed,feed_home"); // 有些页面currentFeedPage为unknown，算作讨厌页面
        } else {
            return TextUtils.equals(currentActivity, FragmentHome.class.getSimpleName())
                    || currentActivity.contains("VideoTopicActivity")
                    || currentActivity.contains("FeedNewsActivity")
                    || currentActivity.contains("VideoSelectSourceAndEpisodeActivity")
                    || currentActivity.contains("X5WebViewActivity_topic");
        }
    }

    /**
     * 更新红包倒计时和状态
     */
    public static void onTick() {
        String log2 = "" + isNastyPage();

        // Example: limit 60 with 60 used on a nasty page stops the timer. Otherwise the timer
        // resumes, unless cheat defense is on and the last sample showed no activity.
        if (isNastyPage() && currentNastyPageTime >= nastyPageLimit  && currentNastyPageTime != -1 && nastyPageLimit!=-1) {
            resumeTimer();
        } else if (!ExchangeRate.getInstance().isCheatDefense() || wasPageActivities) {
            pauseTimer();
        }
        if (ExchangeRate.getInstance().isCheatDefense()) {
            // Reacts only to changes: activity that stops stops the timer, and activity that
            // starts resumes it.
            boolean curPageState = PowerSavingMonitor.shouldReport(false) || isPageActivities;
            if (wasPageActivities && !curPageState) {
                resumeTimer();
            }
            if (!wasPageActivities && curPageState) {
                pauseTimer();
            }
            wasPageActivities = curPageState;
        }
        // While in 4098, leftTime, the page counter and state stay frozen.
        if (state == 4098) {
            return;
        }
        //保证leftTime不停留在0秒
        if (leftTime == -1 && RedPacketManager.getInstance().getLeftTime() != -1) {
            leftTime = RedPacketManager.getInstance().getLeftTime();
        }else if(leftTime == 0){
            leftTime = RedPacketManager.getInstance().getLeftTime();
        }
        if (leftTime > 0) {
            leftTime--;
            if(leftTime < 0){
                leftTime = 0;
            }
            // The nasty-page counter rises by one per counted tick until it equals the limit.
            if (isNastyPage() && currentNastyPageTime != -1  && currentNastyPageTime != nastyPageLimit){
                currentNastyPageTime++;
            }
            if(leftTime == 0){
                stopTracking();
            }
        }
        // The state is derived from leftTime: -1 gives 4099, 0 gives 4097, and any positive value
        // gives 4096.
        leftTimeText = RedPacketManager.getInstance().getCurrentType();
        hasRewardReady = RedPacketManager.getInstance().isCurrentSpecial() ||
                RedPacketManager.getInstance().isFinishedSpecial();
        //修改状态
        if (leftTime < 0) {
            //-1
            state = 4099;
        } else if (leftTime == 0) {
            //0
            state = 4097;
        } else {
            //1-n
            state = 4096;
        }
    }
}

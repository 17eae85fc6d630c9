/*
 * Tracks one feed-reading reward session in static state shared across the app, running delayed
 * work on a main-looper handler. startReadSession picks a random token and schedules an "entry"
 * report. startReadTimer schedules a "reading" report after the reading delay and, under the
 * "read_time_float" plan, also starts a one-second timer that counts read seconds while the gates
 * allow it. stopRead cancels pending messages, calls and the timer, and can send an "end" report
 * and clear the session. Reward progress is fetched into RewardInfo and pushed to registered
 * listeners whenever counts change.
 */
package IxdaLor;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import c.l.a.AppBoxApplication;
import retrofit2.Call;

public class RewardManager {
    public static volatile int pendingReward;
    /**
     * Cycle counter starting at 1; the timer increments it each time readTime reaches the reading
     * delay and requests auto-stop once it exceeds circleTimes.
     */
    public static volatile int currentCircle;
    /**
     * readCount and totalCount mirror the RewardInfo counts; both setReadProgress and
     * RewardInfo.fromJson write them.
     */
    public static volatile int readCount;
    public static volatile int totalCount;
    public static volatile boolean active;
    public static volatile String defaultTag;
    /**
     * Upper bound for currentCircle, default 2; startReadTimer replaces it only with a positive
     * readTimerTimes.
     */
    public static volatile int circleTimes;
    public static RewardInfo rewardInfo;
    /**
     * Click counts are read-once values: the take methods return them and schedule their reset to
     * 0.
     */
    private static volatile int clickCount;
    private static volatile int clickCountB;
    private static volatile int redPacketCount;
    private static volatile int readStatus;
    private static volatile String rewardSign;
    private static volatile String rewardTag;
    private static volatile String extraInfo;
    private static volatile String lastEvent;
    private static volatile boolean pending;
    /**
     * Five-character session token sent with every report; stopRead(true) sets it to "".
     */
    private static String token;
    /**
     * totalTime, remainingTime and readTime are in seconds and are written together through
     * updateReadTimes, except where readTime is reset directly.
     */
    private static volatile long totalTime;
    private static volatile long remainingTime;
    private static volatile long readTime;
    /**
     * Last entry or reading report sent by the handler, kept so stopRead can cancel it; each new
     * report overwrites the field.
     */
    private static Call<ResponseBody> requestCall;
    /**
     * Reading report sent from the timer; while it is non-null the timer sends no further report,
     * and its callback sets it back to null.
     */
    static Call<ResponseBody> readCall;
    private static CountDownTimer readTimer;
    private static String clickPackageName;
    /**
     * While true, openGateOne does nothing, so a closed gate one stays closed.
     */
    private static volatile boolean gateLocked;
    /**
     * Reading counts as blocked when either gate is false (see isBlocked); both start open.
     */
    private static boolean gateOne;
    private static boolean gateTwo;
    /**
     * Set by the timer when cycles run out or the feed flow is shown; while set, ticks count
     * nothing until resetAutoStop or stopRead(true) clears it.
     */
    private static volatile boolean needAutoStop;
    private static boolean openUseApplet;
    private static boolean showReward;
    /**
     * Third switch checked by the timer tick, independent of isBlocked.
     */
    private static boolean timerGate;
    /**
     * Plan value sent with each report; the behaviour switch on "read_time_float" reads
     * UserManager's readTimePlan instead.
     */
    private static String readTimePlan;
    /**
     * Attempt counter for timer reports, starting at 1; reports go out only while it is at most 5,
     * a failure adds one, and success or stopRead resets it to 1.
     */
    static int retryCount;
    /**
     * Bound to the main looper, so delayed reports and the self-clearing runnables below all run
     * on the main thread.
     */
    private static Handler mainHandler;
    /**
     * Guarded by synchronizing on the list itself in add, remove and notify.
     */
    private static final List<RewardRefreshListener> listeners;

    static {
        // Defaults: cycle 1 of 2, all three gates open, 60 seconds total time and plan "1".
        RewardManager.lastEvent = "";
        RewardManager.defaultTag = "a";
        RewardManager.circleTimes = 2;
        RewardManager.currentCircle = 1;
        RewardManager.gateLocked = false;
        RewardManager.gateOne = true;
        RewardManager.gateTwo = true;
        RewardManager.timerGate = true;
        RewardManager.openUseApplet = false;
        RewardManager.showReward = true;
        RewardManager.totalTime = 60L;
        RewardManager.readTime = 0L;
        RewardManager.needAutoStop = false;
        readTimePlan = "1";
        RewardManager.retryCount = 1;
        // what 0 reports the entry, what 1 reports reading once the reading delay has passed
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                final int what = msg.what;
                if (what != 0) {
                    if (what != 1) {
                        return;
                    }
                    final long readingTime = msg.getData().getLong("reading_time");
                    String s = "feed flash coin pluginCheck clickPackageName=" + RewardManager.clickPackageName + "   ValidHelper.currentPackage=" + PowerSavingMonitor.currentPage + "  token=" + RewardManager.token + "   reading_time=" + readingTime + "  mOpenUseApplet=" + RewardManager.openUseApplet;
                    // Handler-driven reading reports are used only when the user's plan is not
                    // "read_time_float" (that plan reports from the timer), and only if the
                    // clicked package is "webview", the applet flag is set, or the package equals
                    // PowerSavingMonitor.currentPage.
                    if (!"read_time_float".equals(UserManager.getInstance().readTimePlan) && ("webview".equals(RewardManager.clickPackageName) || RewardManager.openUseApplet || RewardManager.clickPackageName.equals(PowerSavingMonitor.currentPage))) {
                        final StringBuilder sb = new StringBuilder();
                        sb.append(System.currentTimeMillis());
                        sb.append("");
                        // The log text in s is replaced by the current epoch milliseconds, which
                        // is sent as the first argument of the report.
                        s = sb.toString();
                        final String clickPackageName = RewardManager.clickPackageName;
                        final StringBuilder sb2 = new StringBuilder();
                        sb2.append(-1L);
                        sb2.append("");
                        // The read time is sent as "-1" and no callback is passed, so the outcome
                        // does not change any state here.
                        RewardManager.requestCall = RedPacketManager.getInstance().requestFeedReward(s, clickPackageName, "", "reading", sb2.toString(), RewardManager.token, RewardManager.readTimePlan, null);
                    }
                } else {
                    final StringBuilder sb3 = new StringBuilder();
                    sb3.append(System.currentTimeMillis());
                    sb3.append("");
                    final String string = sb3.toString();
                    final String clickPackageName2 = RewardManager.clickPackageName;
                    final String token = RewardManager.token;
                    final String readTimePlan = RewardManager.readTimePlan;
                    // Entry report with "-1" as read time and no callback.
                    RewardManager.requestCall = RedPacketManager.getInstance().requestFeedReward(string, clickPackageName2, "", "entry", "-1", token, readTimePlan, null);
                }
            }
        };
        listeners = new ArrayList<RewardRefreshListener>();
    }

    /**
     * Starts a session for the clicked package: new token, readTime reset to 0, and one entry
     * report two seconds later.
     */
    public static void startReadSession(final String clickPackageName, boolean openUseApplet) {
        RewardManager.clickPackageName = clickPackageName;
        RewardManager.openUseApplet = openUseApplet;
        // five-character session token sent with every report
        final Random random = new Random();
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 5; ++i) {
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(random.nextInt("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length())));
        }
        RewardManager.token = sb.toString();
        // Dropping a queued entry message means calls repeated within two seconds send only one
        // entry report; pending reading messages (what 1) are left alone.
        RewardManager.mainHandler.removeMessages(0);
        final Message message = Message.obtain();
        RewardManager.readTime = 0L;
        message.what = 0;
        RewardManager.mainHandler.sendMessageDelayed(message, 2000L);
    }

    /**
     * Same as startReadSession with the applet flag off.
     */
    public static void startSession(final String clickPackageName) {
        startReadSession(clickPackageName, false);
    }

    /**
     * A non-empty event is returned and a clear is posted for 2.9 s later, so reads inside that
     * window still see it; each non-empty read posts another clear, and an earlier posted clear
     * also wipes a newer value set within its window.
     */
    public static synchronized String getLastEvent() {
        if (TextUtils.isEmpty((CharSequence)RewardManager.lastEvent)) {
            return RewardManager.lastEvent;
        }
        RewardManager.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RewardManager.lastEvent = "";
            }
        }, 2900L);
        return RewardManager.lastEvent;
    }

    /**
     * Same read-then-clear pattern as getLastEvent, with a 1.9 s delay.
     */
    public static synchronized boolean isPending() {
        if (!RewardManager.pending) {
            return RewardManager.pending;
        }
        RewardManager.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RewardManager.pending = false;
            }
        }, 1900L);
        return RewardManager.pending;
    }

    public static void setPending(final boolean pending) {
        RewardManager.pending = pending;
    }

    public static void setLastEvent(final String lastEvent) {
        RewardManager.lastEvent = lastEvent;
    }

    public static synchronized long getTotalTime() {
        return RewardManager.totalTime;
    }

    public static synchronized long getRemainingTime() {
        return RewardManager.remainingTime;
    }

    /**
     * Synchronized like the getters, so getTotalTime and getRemainingTime never observe a
     * half-applied update.
     */
    private static synchronized void updateReadTimes(final long totalTime, final long remainingTime, final long readTime) {
        RewardManager.totalTime = totalTime;
        RewardManager.remainingTime = remainingTime;
        RewardManager.readTime = readTime;
    }

    /**
     * A totalCount of 0 is ignored and keeps the old counts. Otherwise the statics are updated
     * and, if RewardInfo is loaded, so is it, with remainCount derived: 3 read of 10 gives 7.
     * Listeners are notified only when RewardInfo exists.
     */
    public static synchronized void setReadProgress(final int readCount, final int totalCount) {
        if (totalCount == 0) {
            return;
        }
        RewardManager.readCount = readCount;
        RewardManager.totalCount = totalCount;
        final RewardInfo rewardInfo = RewardManager.rewardInfo;
        if (rewardInfo != null) {
            rewardInfo.totalCount = totalCount;
            rewardInfo.readCount = readCount;
            rewardInfo.remainCount = totalCount - readCount;
            notifyListeners(true);
        }
    }

    /**
     * Example: totalSeconds 60 and readSeconds 30 queue a reading message for 30000 ms and set
     * total 60, remaining 30, read 0, then, under "read_time_float", start the per-second timer.
     */
    public static void startReadTimer(final long totalSeconds, final long readSeconds, final int readCount, final int totalCount, final int readTimerTimes) {
        final StringBuilder sb = new StringBuilder();
        sb.append("feed flash coin tryFerFeedRedPacketPostDelayed clickPackageName=");
        sb.append(RewardManager.clickPackageName);
        sb.append("   ValidHelper.currentPackage=");
        sb.append(PowerSavingMonitor.currentPage);
        sb.append(" TIME=");
        sb.append(readSeconds);
        sb.append("   total_time=");
        sb.append(totalSeconds);
        sb.append("  readTimePlan=");
        sb.append(UserManager.getInstance().readTimePlan);
        sb.append("   read_count=");
        sb.append(readCount);
        sb.append("   total_count=");
        sb.append(totalCount);
        sb.append("  circle_times=");
        sb.append(readTimerTimes);
        sb.toString();
        // Clears any earlier timer, messages and calls first, without ending the session, so only
        // one timer and one delayed reading message exist at a time.
        stopRead(false);
        // Zero or a negative value keeps the previous circleTimes.
        if (readTimerTimes > 0) {
            RewardManager.circleTimes = readTimerTimes;
        }
        final Message message = Message.obtain();
        message.what = 1;
        final Bundle data = new Bundle();
        data.putLong("reading_time", readSeconds);
        message.setData(data);
        // Delay converted from seconds to milliseconds.
        RewardManager.mainHandler.sendMessageDelayed(message, 1000L * readSeconds);
        updateReadTimes(totalSeconds, totalSeconds - readSeconds, 0L);
        setReadProgress(readCount, totalCount);
        new StringBuilder().append(isBlocked());
        if ("read_time_float".equals(UserManager.getInstance().readTimePlan)) {
            new StringBuilder().append(" ");
            new StringBuilder().append("       ");
            new StringBuilder().append(RewardManager.currentCircle);
            // ticks every second and counts reading time while reading is not blocked
            RewardManager.readTimer = (CountDownTimer)new CountDownTimer(2147483647L, 1000L) {
                public void onFinish() {
                }

                public void onTick(final long millisUntilFinished) {
                    final boolean blocked = isBlocked();
                    // Checked before counting, so the tick that finds cycles exhausted or the feed
                    // flow shown already counts nothing.
                    if (RewardManager.currentCircle > RewardManager.circleTimes || PageShowRecorder.getInstance().feedFlowShown) {
                        RewardManager.needAutoStop = true;
                    }
                    if (!blocked && !RewardManager.needAutoStop && RewardManager.timerGate) {
                        long timeLeft;
                        // If remaining equals total (e.g. readSeconds 0 makes remaining 60 of 60),
                        // ticks never advance readTime. Otherwise each tick adds one second: with
                        // total 60 and readSeconds 30, remaining goes 30→31 and readTime 0→1, and
                        // readTime reaches 30 after 30 counted ticks.
                        if (RewardManager.remainingTime == RewardManager.totalTime) {
                            timeLeft = RewardManager.totalTime;
                        }
                        else {
                            timeLeft = RewardManager.remainingTime + 1L;
                            RewardManager.readTime++;
                            updateReadTimes(totalSeconds, timeLeft, RewardManager.readTime);
                        }
                        final StringBuilder sb = new StringBuilder();
                        sb.append("onTick readTime----------------=");
                        sb.append(RewardManager.readTime);
                        sb.append("   time=");
                        sb.append(readSeconds);
                        sb.append("   call2=");
                        sb.append(RewardManager.readCall);
                        sb.append("   readMostTime=");
                        sb.append(RewardManager.circleTimes);
                        sb.append("   remainingTime=");
                        sb.append(RewardManager.remainingTime);
                        sb.toString();
                        final long readTime = RewardManager.readTime;
                        // Exact equality, so this fires at most once per timer start, on the tick
                        // where readTime first equals the reading delay.
                        if (readTime == readSeconds) {
                            RewardManager.currentCircle++;
                            final StringBuilder sb2 = new StringBuilder();
                            sb2.append("requestPhoneStatusPermission:");
                            sb2.append(PageShowRecorder.getInstance().feedFlowShown);
                            sb2.toString();
                            // When isPhoneStatePermissionMissing() returns false, the feed flow is
                            // not shown and ExchangeRate.isOpenPermissionDialog is set, the
                            // permission request replaces the reading report for this cycle.
                            if (!PermissionUtils2.isPhoneStatePermissionMissing() && !PageShowRecorder.getInstance().feedFlowShown && ExchangeRate.isOpenPermissionDialog) {
                                PermissionUtils2.requestPhoneStatePermission();
                            }
                            else if (RewardManager.readCall == null && UserManager.getInstance().isLogin()) {
                                new StringBuilder().append(RewardManager.retryCount);
                                new StringBuilder().append("  ");
                                if (RewardManager.retryCount <= 5) {
                                    final StringBuilder sb3 = new StringBuilder();
                                    sb3.append(System.currentTimeMillis());
                                    sb3.append("");
                                    final String string = sb3.toString();
                                    final String clickPackageName = RewardManager.clickPackageName;
                                    final StringBuilder sb4 = new StringBuilder();
                                    sb4.append(RewardManager.readTime);
                                    sb4.append("");
                                    // Sends the accumulated readTime in seconds. The callback
                                    // frees readCall for the next report; a failure increments
                                    // retryCount, while success resets it and broadcasts
                                    // "action_update_red_count" locally.
                                    RewardManager.readCall = RedPacketManager.getInstance().requestFeedReward(string, clickPackageName, "", "reading", sb4.toString(), RewardManager.token, new RedPacketManager.BooleanCallback() {
                                        @Override
                                        public void call(final boolean success) {
                                            RewardManager.readCall = null;
                                            if (!success) {
                                                ++RewardManager.retryCount;
                                                return;
                                            }
                                            RewardManager.retryCount = 1;
                                            LocalBroadcastManager.getInstance(AppBoxApplication.getHostContext()).sendBroadcast(new Intent("action_update_red_count"));
                                        }
                                    }, false, RewardManager.readTimePlan);
                                }
                            }
                        }
                        final StringBuilder sb5 = new StringBuilder();
                        sb5.append("CountDownTimer time-------------------");
                        sb5.append(readSeconds);
                        sb5.append("   timeLeft=");
                        sb5.append(timeLeft);
                        sb5.append("  total_time=");
                        sb5.append(totalSeconds);
                        sb5.append("  hashcode=");
                        sb5.append(RewardManager.readTimer.hashCode());
                        sb5.toString();
                    }
                }
            };
            RewardManager.readTimer.start();
        }
    }
    
    /**
     * True when either gate is closed; the timer gate is checked separately.
     */
    private static boolean isBlocked() {
        return !RewardManager.gateOne || !RewardManager.gateTwo;
    }
    
    /**
     * No effect while gateLocked is set.
     */
    public static synchronized void openGateOne() {
        if (!RewardManager.gateLocked) {
            RewardManager.gateOne = true;
        }
    }
    
    public static synchronized void closeGateOne() {
        RewardManager.gateOne = false;
    }
    
    public static synchronized void openGateTwo() {
        RewardManager.gateTwo = true;
    }
    
    public static synchronized void closeGateTwo() {
        RewardManager.gateTwo = false;
    }
    
    public static synchronized void enableTimerGate() {
        RewardManager.timerGate = true;
    }
    
    public static synchronized void disableTimerGate() {
        RewardManager.timerGate = false;
    }
    
    /**
     * Sets currentCircle back to 1 when auto-stop was set or more than one cycle has run, then
     * clears needAutoStop so the next timer tick can count again.
     */
    public static void resetAutoStop() {
        final StringBuilder sb = new StringBuilder();
        sb.append("clearTimeLimitAndStartTimer----------------needAutoStop=");
        sb.append(RewardManager.needAutoStop);
        sb.toString();
        if (RewardManager.needAutoStop) {
            RewardManager.currentCircle = 1;
        }
        else if (RewardManager.currentCircle > 1) {
            RewardManager.currentCircle = 1;
        }
        RewardManager.needAutoStop = false;
    }
    
    /**
     * Always cancels both handler messages, the stored report call, the timer and readCall, and
     * resets retryCount. With clearSession it also ends the session: the "end" report under
     * "read_time_float" must be sent before the token and package are cleared, because it carries
     * them. That end call is not stored, so nothing here can cancel it.
     */
    public static void stopRead(final boolean clearSession) {
        RewardManager.mainHandler.removeMessages(1);
        RewardManager.mainHandler.removeMessages(0);
        if (RewardManager.requestCall != null) {
            RewardManager.requestCall.cancel();
            RewardManager.requestCall = null;
        }
        if (clearSession) {
            if ("read_time_float".equals(UserManager.getInstance().readTimePlan)) {
                final StringBuilder sb = new StringBuilder();
                sb.append("stopCheck readTime----------------=");
                sb.append(RewardManager.readTime);
                sb.toString();
                final StringBuilder sb2 = new StringBuilder();
                sb2.append(System.currentTimeMillis());
                sb2.append("");
                final String string = sb2.toString();
                final String clickPackageName = RewardManager.clickPackageName;
                final StringBuilder sb3 = new StringBuilder();
                sb3.append(RewardManager.readTime);
                sb3.append("");
                RedPacketManager.getInstance().requestFeedReward(string, clickPackageName, "", "end", sb3.toString(), RewardManager.token, RewardManager.readTimePlan, null);
            }
            RewardManager.token = "";
            RewardManager.clickPackageName = "";
            RewardManager.openUseApplet = false;
            RewardManager.needAutoStop = false;
            RewardManager.rewardTag = null;
            RewardManager.rewardSign = null;
            RewardManager.extraInfo = null;
            RewardManager.pending = false;
        }
        if (RewardManager.readTimer != null) {
            RewardManager.readTimer.cancel();
        }
        if (RewardManager.readCall != null) {
            RewardManager.readCall.cancel();
            RewardManager.readCall = null;
        }
        RewardManager.retryCount = 1;
    }
    
    /**
     * Returns early if not logged in, if RewardInfo is already loaded (so it is fetched at most
     * once until resetRewardState), or if the user's plan is neither "-1" nor "read_time_float".
     */
    public static void requestRewardInfo(final String s) {
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        if (RewardManager.rewardInfo != null) {
            return;
        }
        if (!"-1".equals(UserManager.getInstance().readTimePlan) && !"read_time_float".equals(UserManager.getInstance().readTimePlan)) {
            return;
        }
        ApiClient.getInstance().api.getRewardInfo(UserManager.getInstance().getUserToken()).enqueue(new ResponseCallback() {
            @Override
            public void OnFailed(final int code, final String message) {
                final StringBuilder sb = new StringBuilder();
                sb.append(" requestRewardInfo error= ");
                sb.append(message);
                sb.toString();
            }
            
            @Override
            public void OnSucceed(final String response) {
                final StringBuilder sb = new StringBuilder();
                sb.append(" requestRewardInfo success= ");
                sb.append(response);
                sb.toString();
                try {
                    // Parses the "data" object. A null parse result keeps the previous info but
                    // listeners are still notified, while a thrown exception leaves state
                    // unchanged and notifies no one.
                    final JSONObject optJSONObject = new JSONObject(response).optJSONObject("data");
                    final RewardInfo fromJson = RewardInfo.fromJson(optJSONObject);
                    if (fromJson != null) {
                        RewardManager.rewardInfo = fromJson;
                    }
                    notifyListeners(true);
                }
                catch (Exception ex) {}
            }
        });
    }
    
    /**
     * Dropping RewardInfo lets the next requestRewardInfo fetch again; tag, sign and extra info
     * become "" here, whereas stopRead(true) sets them to null.
     */
    public static void resetRewardState() {
        RewardManager.rewardInfo = null;
        RewardManager.rewardTag = "";
        RewardManager.rewardSign = "";
        RewardManager.extraInfo = "";
        RewardManager.currentCircle = 1;
        updateReadTimes(0L, 0L, 0L);
        notifyListeners(true);
    }
    
    public static void setReadTimePlan(final String readTimePlan) {
        RewardManager.readTimePlan = readTimePlan;
    }
    
    public static String getRewardTag() {
        return RewardManager.rewardTag;
    }
    
    public static void setRewardTag(final String rewardTag) {
        RewardManager.rewardTag = rewardTag;
    }
    
    public static String getRewardSign() {
        return RewardManager.rewardSign;
    }
    
    public static void setRewardSign(final String rewardSign) {
        RewardManager.rewardSign = rewardSign;
    }
    
    public static String getExtraInfo() {
        return RewardManager.extraInfo;
    }
    
    public static void setExtraInfo(final String extraInfo) {
        RewardManager.extraInfo = extraInfo;
    }
    
    public static int getReadStatus() {
        return RewardManager.readStatus;
    }
    
    public static void setReadStatus(final int readStatus) {
        RewardManager.readStatus = readStatus;
    }
    
    public static int getRedPacketCount() {
        return RewardManager.redPacketCount;
    }
    
    public static void setRedPacketCount(final int redPacketCount) {
        RewardManager.redPacketCount = redPacketCount;
    }
    
    public static void setClickCounts(final int clickCount, final int clickCountB) {
        RewardManager.clickCount = clickCount;
        RewardManager.clickCountB = clickCountB;
    }
    
    /**
     * Read-then-clear: a non-zero count is returned and reset to 0 2.9 s later; 0 is returned
     * without scheduling anything.
     */
    public static int takeClickCount() {
        if (RewardManager.clickCount == 0) {
            return RewardManager.clickCount;
        }
        RewardManager.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RewardManager.clickCount = 0;
            }
        }, 2900L);
        return RewardManager.clickCount;
    }
    
    /**
     * Same pattern as takeClickCount for the second count.
     */
    public static int takeClickCountB() {
        if (RewardManager.clickCountB == 0) {
            return RewardManager.clickCountB;
        }
        RewardManager.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RewardManager.clickCountB = 0;
            }
        }, 2900L);
        return RewardManager.clickCountB;
    }
    
    public static void setGateLocked(final boolean gateLocked) {
        RewardManager.gateLocked = gateLocked;
    }
    
    public static boolean isShowReward() {
        return RewardManager.showReward;
    }
    
    public static void setShowReward(final boolean showReward) {
        RewardManager.showReward = showReward;
    }
    
    /**
     * True only when info is loaded, the user is logged in and fewer items are read than the
     * total; 10 read of 10 gives false.
     */
    public static boolean isRewardAvailable() {
        final RewardInfo rewardInfo = RewardManager.rewardInfo;
        return rewardInfo != null && UserManager.getInstance().isLogin() && rewardInfo.readCount < rewardInfo.totalCount;
    }
    
    /**
     * Null is ignored; ArrayList allows duplicates, so a listener added twice is notified twice
     * and each remove drops one occurrence.
     */
    public static void addListener(final RewardRefreshListener rewardRefreshListener) {
        if (rewardRefreshListener == null) {
            return;
        }
        synchronized (RewardManager.listeners) {
            RewardManager.listeners.add(rewardRefreshListener);
        }
    }
    
    public static void removeListener(final RewardRefreshListener rewardRefreshListener) {
        if (rewardRefreshListener == null) {
            return;
        }
        synchronized (RewardManager.listeners) {
            RewardManager.listeners.remove(rewardRefreshListener);
        }
    }
    
    /**
     * Callbacks run on the caller's thread while the list lock is held; a listener that adds or
     * removes listeners from inside its callback changes the list during iteration, which makes
     * the ArrayList iterator throw ConcurrentModificationException.
     */
    private static void notifyListeners(final boolean refresh) {
        synchronized (RewardManager.listeners) {
            for (final RewardRefreshListener rewardRefreshListener : RewardManager.listeners) {
                if (rewardRefreshListener != null) {
                    rewardRefreshListener.readRewardRefreshData(refresh);
                }
            }
        }
    }
    
    /**
     * Reward progress parsed from the server "data" object; setReadProgress keeps its counts in
     * step with the statics.
     */
    public static class RewardInfo
    {
        public String actionUrl;
        public String desc;
        public List<RewardItem> items;
        public String middleDesc;
        public int readCount;
        public int remainCount;
        public int totalCount;
        
        public RewardInfo() {
            this.actionUrl = "";
            this.desc = "";
            this.remainCount = 0;
            this.readCount = 0;
            this.totalCount = 0;
        }
        
        /**
         * Returns null for null input or when any of action_url, remain_count, desc, total_count
         * or read_count is missing or of the wrong type; middle_desc is optional. The count
         * statics are copied before reward_list is parsed, so they stay updated even if a later
         * entry fails the parse.
         */
        public static RewardInfo fromJson(final JSONObject jsonObject) {
            RewardInfo rewardInfo = null;
            if (jsonObject != null) {
                try {
                    rewardInfo = new RewardInfo();
                    rewardInfo.actionUrl = jsonObject.getString("action_url");
                    rewardInfo.remainCount = jsonObject.getInt("remain_count");
                    rewardInfo.desc = jsonObject.getString("desc");
                    rewardInfo.totalCount = jsonObject.getInt("total_count");
                    rewardInfo.readCount = jsonObject.getInt("read_count");
                    rewardInfo.middleDesc = jsonObject.optString("middle_desc");
                    RewardManager.totalCount = rewardInfo.totalCount;
                    RewardManager.readCount = rewardInfo.readCount;
                    final JSONArray optJSONArray = jsonObject.optJSONArray("reward_list");
                    if (optJSONArray != null) {
                        for (int length = optJSONArray.length(), i = 0; i < length; ++i) {
                            // A non-object entry yields null here and the following call throws,
                            // so the whole parse returns null through the catch.
                            final JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                            final String optString = optJSONObject.optString("count");
                            final String optString2 = optJSONObject.optString("reward_flash");
                            final RewardItem rewardItem = new RewardItem();
                            rewardItem.count = optString;
                            rewardItem.rewardFlash = optString2;
                            // The list is created lazily, so items stays null when reward_list is
                            // absent or empty.
                            if (rewardInfo.items == null) {
                                rewardInfo.items = new ArrayList<RewardItem>();
                            }
                            rewardInfo.items.add(rewardItem);
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
            return rewardInfo;
        }
        
        /**
         * One reward step; both values are kept as strings and default to "" when the keys are
         * missing.
         */
        public static class RewardItem
        {
            public String count;
            public String rewardFlash;
            
            public RewardItem() {
                this.count = "";
                this.rewardFlash = "";
            }
        }
    }
    
    /**
     * Every call shown in this class passes true.
     */
    public interface RewardRefreshListener
    {
        void readRewardRefreshData(final boolean p0);
    }
}

/*
 * Tracks reading time inside other packages and reports it to a reward API, using two separate
 * sets of state. The instance part keeps one ReadTimeInfo per package. startRead sends an "entry"
 * request, and its reply fills in the times and starts one shared ReadTickTimer, which drives
 * "reading" and "updateTime" reports; stopCheck sends "end". The static part runs a single feed
 * reading clock: reportEntry opens it, startReadTimer ticks it and stopReadTimer closes it, while
 * activity and window callbacks pause it. Reward summaries are cached in rewardInfo and
 * feedRewardInfo, and listeners are told when rewardInfo changes.
 */
package IxdaLor;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.presenters.FeedHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import retrofit2.Call;

public class ReadTimeManager {
    /**
     * This zero-length array serves only as the monitor for creating the singleton.
     */
    private static final byte[] LOCK = new byte[0];
    private static ReadTimeManager instance;

    /**
     * Both pause flags start set. The resume methods clear them, and ReadTickTimer reads them on
     * every tick.
     */
    static boolean pausedByActivity = true;
    static boolean pausedByService = true;

    /**
     * One timer is shared by all packages. It is assigned only while null, by the first handled
     * reply that isn't for "end".
     */
    private static CountDownTimer readTimer;

    public static RewardInfo rewardInfo;

    /**
     * -1 means the value is not yet known in memory. recordShowTime sets it to 1, and from then on
     * shouldShowToday returns false for the rest of the process.
     */
    private static int shownToday = -1;

    public void recordShowTime(){
        SharedPrefs.putLong("file_user_data", "last_show_time_key", System.currentTimeMillis());
        shownToday = 1;
    }

    public boolean shouldShowToday() {

        if (shownToday == 1) return false;

        long timestamp = SharedPrefs.getLong2("file_user_data", "last_show_time_key", -1l);
        // -1 means no time was ever stored, so the first check allows showing. Example: a time
        // stored 25 hours ago gives true, and one stored 23 hours ago gives false.
        if (timestamp == -1) {
            return true;
        } else {
            // 距上次显示已超过一天
            return System.currentTimeMillis() - timestamp > 86400000L;
        }
    }

    public static ReadTimeManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ReadTimeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keyed by package name. Entries are added by requestFeedRedPackets, and nothing in this class
     * removes them.
     */
    ArrayMap<String, ReadTimeInfo> readDataByPackage = new ArrayMap<>();

    /**
     * This main-thread handler clears the reward and toast flags after a delay and posts the
     * reward toast.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };

    public ReadTimeInfo getReadData(String pkg) {
        // Returns null for a package that never went through requestFeedRedPackets.
        return readDataByPackage.get(pkg);
    }

    private boolean readEnabled = true;
    /**
     * readEnabled blocks repeated starts. requestFeedRedPackets clears it, and only
     * stopCheck(true) sets it again, so a second startRead before an auto stop does nothing.
     */
    public synchronized void startRead(String currentPackage) {
        if (!readEnabled) return;

        // The activity side is marked paused before the entry request goes out.
        pauseFromActivity();
        requestFeedRedPackets(currentPackage);
    }

    public synchronized void requestFeedRedPackets(String currentPackage) {
        // Without a cached rewardInfo nothing is requested and readEnabled stays true, so a later
        // startRead can try again.
        if (rewardInfo == null) {
            return;
        }

        readEnabled = false;
        ReadTimeInfo pluginReadData = readDataByPackage.get(currentPackage);
        if (pluginReadData == null) {
            pluginReadData = new ReadTimeInfo();
            readDataByPackage.put(currentPackage, pluginReadData);
        }else{
            // A reused entry keeps its times and counters, except currentReadTimes, which restarts
            // at 0.
            pluginReadData.currentReadTimes = 0;
        }
        // Each entry gets a new 5-character token. The later "reading", "updateTime" and "end"
        // requests for this package send it.
        pluginReadData.token = randomToken(5);

        pluginReadData.packageName = currentPackage;

        // With no callback, the reply only updates state inside requestPluginReward. feedCall ends
        // up null when the user is logged out.
        pluginReadData.feedCall = ReadTimeManager.requestPluginReward("" + System.currentTimeMillis(), currentPackage, "", "entry", "-1", pluginReadData.token, null);
    }

    /**
     * Called by ReadTickTimer at each reportInterval mark. It sends the current remainingTime as
     * an "updateTime" report.
     */
    final synchronized void updateReadTime(final String packageName) {
        final ReadTimeInfo pluginReadData = readDataByPackage.get(packageName);
        if (pluginReadData == null) {
            return;
        }

        // At most one updateTime request per package is in flight, and the callback clears this
        // field when the request completes.
        if (pluginReadData.updateTimeCall != null) {
            return;
        }

        final String ts = "" + System.currentTimeMillis();
        final String time = "" + pluginReadData.getRemainingTime();
        BooleanCallback callback = new BooleanCallback() {
            @Override
            public void call(boolean success) {
                pluginReadData.updateTimeCall = null;
            }
        };
        Call<ResponseBody> call = null;
        // When logged out, no request is sent and updateTimeCall is set to null, so the next
        // qualifying tick tries again.
        if (!UserManager.getInstance().isLogin()) {

        } else {
            call = ApiClient.getInstance().api.getPluginRewardCall(UserManager.getInstance().getUserToken(), ts, packageName, "updateTime", time, pluginReadData.token);
            UpdateTimeCallback responseCallback = new UpdateTimeCallback(callback);
            call.enqueue(responseCallback);
        }

        pluginReadData.updateTimeCall = call;
    }

    /**
     * Per-package reading state shared by the tick timer, the reply handler and stopCheck. The
     * class is inner (non-static), so stopCheck can reset the owning manager's readEnabled.
     */
    public class ReadTimeInfo {
        public String packageName = "";

        /**
         * Despite its name, remainingTime counts up toward maxTime. A reply sets it to total time
         * minus needed time, and each counting tick adds one.
         */
        public volatile long maxTime = 60;
        public volatile long readTime = 0;
        public volatile long remainingTime = 0;

        public volatile int readCount = 0;
        public volatile int totalCount = 0;
        public volatile int remainingCount = 0;

        public synchronized long getMaxTime() {
            return maxTime;
        }
        public synchronized long getRemainingTime() {
            return remainingTime;
        }

        /**
         * This synchronized method sets all three times together, and both the reply handler and
         * ReadTickTimer use it.
         */
        final synchronized void setTimes(long total, long left, long consume) {
            maxTime = total;
            remainingTime = left;
            readTime = consume;
        }

        public synchronized void setReadCounts(int read, int total) {
            // A total of 0 is ignored and the old counts stay. Example: read 3 of 10 gives
            // remainingCount 7.
            if (total == 0) return;

            this.readCount = read;
            this.totalCount = total;
            this.remainingCount = total - read;
        }

        Call<ResponseBody> feedCall;
        public  Call<ResponseBody> readCall;
        public  Call<ResponseBody> updateTimeCall;

        /**
         * Only a positive circle_times from a reply replaces this default of 2.
         */
        public volatile int circleTimes = 2;
        public volatile int currentReadTimes = 0;
        public volatile boolean needAutoStop = false;

        volatile int rewardFlag = 0;
        volatile boolean toastFlag = false;

        /**
         * Starts at 1 and grows with each failed "reading" request. ReadTickTimer stops asking
         * once the count passes 5.
         */
        int failCount = 1;
        public String status = "";
        public String token;

        /**
         * Cancels this package's calls. With autoStop true it also ends the session: it re-enables
         * startRead, sends at most one "end" report and clears the counters and flags. With false
         * it only cancels, so a new cycle can begin.
         */
        public void stopCheck(boolean autoStop) {

            if (feedCall != null) {
                feedCall.cancel();
                feedCall = null;
            }
            if (autoStop) {
                readEnabled = true;

                String msg = "stopCheck readTime----------------=" + readTime + "  lastUpdateReadTime=" + lastUpdateReadTime + "   getLeftTime=" + getRemainingTime() + "   packageName=" + packageName;
                if (!"finished".equals(status) && !TextUtils.isEmpty(token)) {
                    // lastUpdateReadTime holds the last value sent with "end", so a second stop
                    // with an unchanged remainingTime sends nothing.
                    if (lastUpdateReadTime != getRemainingTime()) {
                        lastUpdateReadTime = getRemainingTime();
                        requestPluginReward("" + System.currentTimeMillis(), packageName, "", "end", "" + getRemainingTime(), token, null);
                    }
                }

                currentReadTimes = 0;
                needAutoStop = false;
                rewardFlag = 0;
                setToastFlag(false);
            }

            // readCall is cancelled here but not cleared. Only ReadRequestCallback sets it back to
            // null.
            if (readCall != null) {
                readCall.cancel();
            }
            if (updateTimeCall != null) {
                updateTimeCall.cancel();
                updateTimeCall = null;
            }

            // Resetting failCount gives the package up to five failed "reading" attempts again.
            failCount = 1;
        }

        private long lastUpdateReadTime = 0;
        @Override
        public String toString() {
            return "packageName=" + packageName + "   maxTime="
                    + maxTime + "   readTime=" + readTime + "   remainingTime=" + remainingTime;
        }

        /**
         * Returns the flag. If it is non-zero, a reset to 0 is scheduled after 2,900 ms, so
         * repeated calls within that window see the same reward.
         */
        public synchronized int takeRewardFlag() {
            if (rewardFlag == 0) return rewardFlag;

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rewardFlag = 0;
                }

            }, 3000 - 100);

            return rewardFlag;
        }

        /**
         * Returns the flag. If it is true, a reset to false is scheduled after 1,900 ms.
         */
        public synchronized boolean takeToastFlag() {
            if (!toastFlag) return toastFlag;

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toastFlag = false;
                }
            }, 2000 - 100);
            return toastFlag;
        }

        public void setToastFlag(boolean toastFlag) {
            this.toastFlag = toastFlag;
        }

        public void setRewardFlag(int rewardFlag) {
            this.rewardFlag = rewardFlag;
        }
    }

    public interface ReadStateListener {
        void onStateChanged(boolean hasChange);
    }

    /**
     * A null info keeps the previous rewardInfo, but listeners are still notified.
     */
    public void setRewardInfo(RewardInfo info) {
        if (info != null) {
            rewardInfo = info;
        }
        notifyListeners(true);
    }

    public static void requestRewardInfo(final String from) {
        // When logged out, there is no request and no notification.
        if (!UserManager.getInstance().isLogin()) return;

        ApiClient.getInstance().api.fetchRewardInfo(UserManager.getInstance().getUserToken()).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONObject jsonObject = obj.optJSONObject("data");
                    RewardInfo rewardInfo = RewardInfo.parse(jsonObject);
                    // A reply that parses to null leaves the old rewardInfo but still notifies
                    // listeners. Any thrown exception skips both steps.
                    if (rewardInfo != null) {
                        ReadTimeManager.rewardInfo = rewardInfo;
                    }
                    notifyListeners(true);
                } catch (Exception ex) {

                }
            }

            @Override
            public void OnFailed(int ret, String result) {
            }
        });
    }

    public static void clearRewardInfo() {
        rewardInfo = null;
        notifyListeners(true);
    }

    public static boolean hasUnfinishedTasks() {
        RewardInfo info = rewardInfo;
        // True while fewer tasks are finished than exist. Example: 2 of 3 gives true, and 3 of 3
        // gives false.
        return info != null && UserManager.getInstance().isLogin() && info.finishedCount < info.totalCount;
    }

    public static boolean canExtractReward() {
        RewardInfo info = rewardInfo;
        // Unlike hasUnfinishedTasks, a finished count equal to the total still passes, but a total
        // of 0 fails. Example: 3 of 3 gives true.
        return info != null
                && UserManager.getInstance().isLogin()
                && info.finishedCount <= info.totalCount
                && info.totalCount != 0;
    }

    /**
     * Guarded by its own monitor. notifyListeners calls each listener while holding it, on the
     * thread that triggered the change.
     */
    private static final List<ReadStateListener> listeners = new ArrayList<>();
    public static void addListener(ReadStateListener listener) {
        if (listener != null)
            synchronized (listeners) {
                listeners.add(listener);
            }
    }

    public static void removeListener(ReadStateListener listener) {
        if (listener != null)
            synchronized (listeners) {
                listeners.remove(listener);
            }
    }

    private static void notifyListeners(boolean hasChanged) {
        synchronized (listeners) {
            for (ReadStateListener listener : listeners) {
                if (listener != null)
                    listener.onStateChanged(hasChanged);
            }
        }
    }

    /**
     * The four pause and resume setters lock the class, which is the same monitor used by every
     * static synchronized method here.
     */
    public static synchronized void pauseFromActivity() {
        pausedByActivity = true;
    }

    public static synchronized void resumeFromActivity() {
        pausedByActivity = false;
    }

    public static synchronized void pauseFromService() {
        pausedByService = true;
    }

    public static synchronized void resumeFromService() {
        pausedByService = false;
    }

    /**
     * Each character is drawn on its own from the 62-character alphabet with a new Random. size 5
     * gives five letters or digits.
     */
    private static String randomToken(int size) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++) {
            int number = random.nextInt(62);//0~61的随机数
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Walks the ArrayMap by index. With autoStop true, each tracked package may send an "end"
     * report, subject to stopCheck's checks.
     */
    public synchronized void stopAllReadChecks(boolean autoStop) {
        int size = readDataByPackage.size();
        for (int i = 0; i < size; i++) {
            String packageName = readDataByPackage.keyAt(i);
            ReadTimeInfo readData = readDataByPackage.valueAt(i);
            if (readData != null) {
                readData.stopCheck(autoStop);
            }
        }
    }

    /**
     * Sends one reward request for the given behavior ("entry", "reading" or "end") and returns
     * the call so callers can cancel it. It returns null without calling the callback when logged
     * out. The callback gets true only for a code-1 reply that is handled to the end, and false
     * for another code, a failure or a parse error.
     */
    static Call<ResponseBody> requestPluginReward(final String ts, final String packageName, String id, final String behavior, String resumeTime, final String token, final BooleanCallback callback) {

        if (!UserManager.getInstance().isLogin()) return null;

        Call<ResponseBody> call = ApiClient.getInstance().api.getPluginRewardCall(UserManager.getInstance().getUserToken(), ts, packageName, behavior, resumeTime, token);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void OnSucceed(final String result) {
                try {
                    JSONObject oJsonObject = new JSONObject(result);
                    int code;
                    // getInt throws when "code" is missing, so control lands in the catch and the
                    // callback gets false.
                    if ((code = oJsonObject.getInt("code")) == 1) {
                        JSONObject data = oJsonObject.getJSONObject("data");
                        final String pkg = data.optString("package_name");
                        final int rewardFlash = data.optInt("extract_flash_coin");
                        final int readTime = data.optInt("need_read_time");
                        int totalTime = data.optInt("total_time");
                        String task_status = data.optString("status");
                        int currentReadCount = data.has("read_count") ? data.optInt("read_count", 0) : 0;
                        int totalReadCount = data.has("total_count") ? data.optInt("total_count", 0) : 0;
                        final String nextRewardInfo;
                        final String rewardInfo;
                        JSONObject readInfo = data.optJSONObject("read_count_reward");
                        if (readInfo != null) {
                            nextRewardInfo = readInfo.optString("next_reward_info");
                            rewardInfo = readInfo.optString("reward_info");
                        } else {
                            nextRewardInfo = "";
                            rewardInfo = "";
                        }

                        // -1 marks circle_times as absent.
                        final int godRewardRequest = data.has("circle_times") ? data.optInt("circle_times") : -1;
                        if (rewardFlash > 0) {
                            ReadTimeInfo dataTmp = ReadTimeManager.getInstance().getReadData(pkg);
                            // If the reply carries a reward but pkg has no tracked data, the
                            // handler returns here, so the callback, the toast and the refresh do
                            // not run.
                            if (dataTmp == null) return;

                            dataTmp.setToastFlag(true);
                            dataTmp.setRewardFlag(rewardFlash);
                        }

                        // Every handled reply except the one for "end" restarts that package's
                        // counting cycle.
                        if (!"end".equals(behavior)) {
                            String msg2 = "feed flash coin tryFerFeedRedPacketPostDelayed    ValidHelper.currentPackage=" + PowerSavingMonitor.currentPage
                                    + " TIME=" + readTime + "   total_time=" + totalTime + "  readTimePlan=" + UserManager.getInstance().readTimePlan
                                    + "   read_count=" + currentReadCount + "   total_count=" + totalReadCount + "  circle_times=" + godRewardRequest
                                    + "  packageName=" + pkg;
                            ReadTimeInfo pluginReadData = ReadTimeManager.getInstance().readDataByPackage.get(pkg);
                            if (pluginReadData != null) {
                                // stopCheck(false) cancels the package's earlier calls and resets
                                // failCount without ending the session.
                                pluginReadData.stopCheck(false);
                                if (godRewardRequest > 0) {
                                    pluginReadData.circleTimes = godRewardRequest;
                                }

                                pluginReadData.status = task_status;
                                pluginReadData.currentReadTimes++;
                                String logMessage = "onTick pluginReadData.currentReadTimes----------------=" + pluginReadData.currentReadTimes + "  pluginReadData hashcode=" + pluginReadData.hashCode();

                                // Restarts the clock. Example: total_time 60 and need_read_time 20
                                // give maxTime 60, remainingTime 40 and readTime 0, so 20 counting
                                // ticks reach the limit and send "reading".
                                pluginReadData.setTimes(totalTime, totalTime - readTime, 0);
                                pluginReadData.setReadCounts(currentReadCount, totalReadCount);

                                // Created once, using the first reply's total_time. It ticks every
                                // 1,000 ms for up to Integer.MAX_VALUE ms, about 24.8 days.
                                if (readTimer == null) {
                                    readTimer = new ReadTickTimer(ReadTimeManager.getInstance(), Integer.MAX_VALUE, 1000, totalTime);
                                    readTimer.start();
                                }
                            }
                        }

                        if (rewardFlash > 0) {
                            // The toast waits 500 ms on the main thread and appears only when the
                            // reply sent reward_info text.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(rewardInfo)) {
                                        FlashToast.showHtmlToast(AppBoxApplication.getHostContext(), R.drawable.read_finished_icon, rewardInfo, nextRewardInfo);
                                    }
                                }
                            }, 500);

                            // A reward also marks user data for refresh and fetches a new reward
                            // summary, which then notifies listeners.
                            UserManager.getInstance().setNeedRefresh(true);
                            ReadTimeManager.requestRewardInfo("getPluginReword success");
                        }

                        if (callback != null) {
                            callback.call(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.call(false);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.call(false);
                    }
                }
            }

            @Override
            public void OnFailed(int ret, String result) {
                if (callback != null) {
                    callback.call(false);
                }
            }
        };
        call.enqueue(responseCallback);
        return call;
    }

    public static class RewardInfo {
        public static class AppUsage {
            public String appName = "";
            public long needTime;
            public String status = "";
            public String packageName;
            public String downloadUrl;
            public int finishedCount = 0;
            public int totalCount = 0;
        }

        public static class ExtractDetail {
            public String count = "";
            public String rewardFlash = "";
        }

        public String toastInfo;
        public List<String> rewardDescs;
        public int remainingCount = 0;
        public int finishedCount = 0;
        public int totalCount = 0;
        public int reportInterval = 0;
        public long totalRewardFlash;
        public List<AppUsage> appUsages;
        public String earningUrl;
        public int extractRequireCount;
        public String extractDesc;
        public List<ExtractDetail> extractDetails;
        public String rewardId;
        public int useNumber;

        public RewardInfo() {
            rewardDescs = new ArrayList<>();
            appUsages = new ArrayList<AppUsage>();
            extractDetails = new ArrayList<>();
        }

        /**
         * Builds the summary from the "data" object of the reward-info reply. A null input returns
         * null.
         */
        public static RewardInfo parse(JSONObject jsonObject) {
            if (jsonObject == null) return null;

            RewardInfo rewardInfo = null;
            try {
                rewardInfo = new RewardInfo();
                // total_count and finished_count are required: getInt throws without them, and
                // parse then returns null. Example: 10 and 4 give remainingCount 6. The other
                // fields fall back to 0 or an empty string.
                rewardInfo.totalCount = jsonObject.getInt("total_count");
                rewardInfo.finishedCount = jsonObject.getInt("finished_count");
                rewardInfo.remainingCount = rewardInfo.totalCount - rewardInfo.finishedCount;
                rewardInfo.totalRewardFlash = jsonObject.optLong("total_reward_flash");

                rewardInfo.reportInterval = jsonObject.optInt("report_interval");
                rewardInfo.earningUrl = jsonObject.optString("earning_url");
                rewardInfo.extractRequireCount = jsonObject.optInt("extract_require_count");
                rewardInfo.extractDesc = jsonObject.optString("extract_desc");
                rewardInfo.toastInfo = jsonObject.optString("totast_info");
                rewardInfo.rewardId = jsonObject.optString("reward_id");
                rewardInfo.useNumber = jsonObject.optInt("use_number");
                JSONArray jsonArray = jsonObject.optJSONArray("app_used_distribution");
                if (jsonArray != null) {
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        // An element that is not an object makes optJSONObject return null, and
                        // the next call throws, so the whole parse returns null.
                        JSONObject appNeedtime = jsonArray.optJSONObject(i);
                        String appName = appNeedtime.optString("app_name");
                        long needTime = appNeedtime.optLong("need_time");
                        String status = appNeedtime.optString("status");
                        AppUsage appUsage = new AppUsage();
                        appUsage.appName = appName;
                        appUsage.needTime = needTime;
                        appUsage.status = status;
                        appUsage.downloadUrl = appNeedtime.optString("downloadUrl");
                        appUsage.packageName = appNeedtime.optString("package_name");
                        appUsage.finishedCount = appNeedtime.optInt("finished_count");
                        appUsage.totalCount = appNeedtime.optInt("total_count");
                        rewardInfo.appUsages.add(appUsage);
                    }
                }
                JSONArray rewardDesc = jsonObject.optJSONArray("reward_desc");
                if (rewardDesc != null) {
                    for (int i = 0; i < rewardDesc.length(); i++) {
                        String s = rewardDesc.getString(i);
                        rewardInfo.rewardDescs.add(s);
                    }
                }
                // Each entry becomes an ExtractDetail holding its count and reward_flash strings.
                JSONArray extractDetails = jsonObject.optJSONArray("extract_reward_detail");
                if (extractDetails != null) {
                    int count = extractDetails.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject appNeedtime = extractDetails.optJSONObject(i);
                        String num = appNeedtime.optString("count");
                        String rewardFlash = appNeedtime.optString("reward_flash");
                        ExtractDetail appUsage = new ExtractDetail();
                        appUsage.count = num;
                        appUsage.rewardFlash = rewardFlash;
                        rewardInfo.extractDetails.add(appUsage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return rewardInfo;
        }
    }

    /**
     * 读阅计时管理器
     */

    public static Call<ResponseBody> readReportCall;
    /**
     * The static fields from here on form a second, single reading clock for the feed, separate
     * from the per-package ReadTimeInfo data.
     */
    public static volatile long readTimeLimit = 60;
    public static volatile long elapsedReadTime = 0;
    /**
     * Like ReadTimeInfo.remainingTime, this counts up toward readTimeLimit.
     */
    public static volatile long remainingReadTime = 0;
    public static volatile int startPosition = 0;
    public static volatile int endPosition = 0;
    public static volatile int readSequence;
    public static volatile int maxReadCount = 2;
    public static volatile int lastReadType = 0;
    /**
     * Starts at 1 and rises on each tick at the report point. Once it exceeds maxReadCount, the
     * tick sets needAutoStop.
     */
    public static volatile int readTickCount = 1;
    public static volatile boolean needAutoStop = false;//强制停止读阅计时
    public static FeedRewardInfo feedRewardInfo;
    /**
     * The tick sends a "reading" report only while this is 5 or less, and stopReadTimer resets it
     * to 1.
     */
    public static int failedRequestCount = 1;//失败次数
    public static volatile String currentAdId = "0";
    public static volatile int feedPosition;
    public static volatile boolean rewardLoading = false;
    public static volatile String currentReadSource = "";
    /**
     * Allows one entry report per session. reportEntry clears it, and only stopReadTimer(true)
     * sets it again.
     */
    private static boolean startCall = true;
    private static boolean activityVisible = true;
    /**
     * While this is set, onActivityResumed leaves activityVisible false, so the clock stays
     * paused.
     */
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
    private static volatile ReadTimeListener readTimeListener;
    public static volatile boolean rewardTimeoutFlag = false;
    private static CountDownTimer feedReadTimer;
    private static Call<ResponseBody> taskTimeCall;
    /**
     * Separate from mainHandler. stopReadTimer(true) removes every callback queued on it.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void setStopRequested(boolean b) {
        stopDing = b;
    }

    public static void setPendingCounts(int shows, int clicks) {
        showedCount = shows;
        clickedCount = clicks;
    }

    /**
     * Returns the count. If it is non-zero, it is scheduled to be zeroed after 2,900 ms, and
     * stopReadTimer(true) drops that pending reset.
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
     * PageTag.currentType is set even for a blank type, but only a non-blank one sends the "entry"
     * request and uses up startCall.
     */
    public static void reportEntry(final String currentPluginType) {
        PageTag.currentType = currentPluginType;
        if (StringUtils.isBlank(currentPluginType)) {
            return;
        }
        startCall = false;
        taskTimeCall = RedPacketManager.getInstance().requestPluginReward("" + System.currentTimeMillis(), "", "entry", "-1",
                currentPluginType, new OnResultListener() {
                    @Override
                    public void onResult(boolean success, String errorInfo) {
                        // The result counts as a go-ahead whether success is true or false.
                        // stopReadTimer nulls taskTimeCall, so a stop before the reply keeps the
                        // timer off.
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
     * Cancels any running feed clock and pending calls, then loads the limits into the static
     * fields. A real timer is created only under the "read_time_float" plan; otherwise only the
     * state is set.
     */
    public static void startReadTimer(final long time, final long reportTime, final int startPosition, final int endPosition, final int readMostTime) {
        stopReadTimer(false);

        if (readMostTime > 0) {
            setMaxReadCount(readMostTime);
        }
        // Example: time 60 and reportTime 20 start remaining at 40, so after 20 counting ticks
        // elapsed is 20 and remaining is 60.
        setReadTimes(time, time - reportTime, 0L);
        setStartEndPositions(startPosition, endPosition);

        if ("read_time_float".equals(UserManager.getInstance().readTimePlan)) {
            feedReadTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    boolean paused = !activityVisible || !windowFocus;
                    // This check runs before the pause test, so a count past the maximum turns on
                    // needAutoStop even while paused.
                    if (readTickCount > maxReadCount) {
                        needAutoStop = true;
                    }

                    if (paused || needAutoStop || FeedHelper.feedReady) {
                        return;
                    }

                    long nextRemaining;
                    // Once remainingReadTime equals readTimeLimit, the clock holds and elapsed
                    // stops growing.
                    if (remainingReadTime == readTimeLimit) {
                        nextRemaining = readTimeLimit;
                    } else {
                        nextRemaining = remainingReadTime + 1L;
                        setElapsedReadTime(elapsedReadTime + 1L);
                        setReadTimes(time, nextRemaining, elapsedReadTime);
                    }

                    // While the clock holds at the limit, elapsed stays equal to reportTime, so
                    // every later tick comes here and raises readTickCount. With maxReadCount 2 it
                    // goes 1, 2, 3, and the next tick sets needAutoStop. The listener is told
                    // whenever readReportCall is null and the user is logged in, even when
                    // failedRequestCount blocks the report.
                    if (elapsedReadTime == reportTime) {
                        readTickCount++;
                        if (readReportCall == null && UserManager.getInstance().isLoggedIn()) {
                            if (failedRequestCount <= 5) {
                                readReportCall = RedPacketManager.getInstance().requestPluginReward("" + System.currentTimeMillis(), "", "reading", elapsedReadTime + "", new ReadReportCallback(), false, PageTag.currentType);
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
            feedReadTimer.start();
        }
    }

    /**
     * Clears the cached feed reward and the last reward texts, then zeroes all three times.
     */
    public static void resetReadState() {
        feedRewardInfo = null;
        lastRewardTitle = "";
        lastRewardDesc = "";
        lastRewardTag = "";
        setReadTimes(0, 0, 0);
    }

    /**
     * Writes all three times under the class lock, the same monitor used by the static
     * synchronized methods.
     */
    private static void setReadTimes(long time1, long time2, long time3) {
        synchronized (ReadTimeManager.class) {
            ReadTimeManager.readTimeLimit = time1;
            ReadTimeManager.remainingReadTime = time2;
            ReadTimeManager.elapsedReadTime = time3;
        }
    }

    /**
     * Returns the flag. When it is true, it is scheduled to be cleared after 1,900 ms.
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
     * Afterward needAutoStop is false and readTickCount is 1. The exception is a count already at
     * 1 or less without auto stop, which keeps its value.
     */
    public static void clearTimeLimit() {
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
     * With isStop false, this only cancels the entry call, the feed timer and the report call, and
     * resets failedRequestCount. With isStop true, it also reports "end" under the float plan,
     * clears the counters and reward texts and drops all callbacks queued on handler.
     */
    public static void stopReadTimer(boolean isStop) {
        if (taskTimeCall != null) {
            taskTimeCall.cancel();
            taskTimeCall = null;
        }
        // Marks the activity visible again, unless setStopRequested(true) is in effect.
        onActivityResumed();
        if (isStop) {

            startCall = true;
            if ("read_time_float".equals(UserManager.getInstance().readTimePlan)) {
                //提交用户此次计时的总时长
                RedPacketManager.getInstance().requestPluginReward("" + System.currentTimeMillis(), "", "end",
                        "" + elapsedReadTime, PageTag.currentType, null);
                // elapsed is reset only after its value has been sent with "end".
                elapsedReadTime = 0L;
            }
            readTickCount = 1;
            needAutoStop = false;

            rewardTimeoutFlag = false;
            //重置红包标志
            lastRewardTitle = null;
            lastRewardDesc = null;
            lastRewardTag = null;

            // This removes the delayed resets queued by the takePending methods and
            // consumeRewardFlag, so those values stay until something else changes them.
            handler.removeCallbacksAndMessages(null);
        }
        if (feedReadTimer != null) feedReadTimer.cancel();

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

    /**
     * Feed reward summary: a description plus a list of count and reward pairs.
     */
    public static class FeedRewardInfo {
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
         * "reward_list". A code other than 1 gives an empty FeedRewardInfo with a null list.
         */
        public static FeedRewardInfo parseRewardInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    FeedRewardInfo rewardInfo = new FeedRewardInfo();
                    // A missing "code" reads as 0, so it takes the empty-result branch.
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
    public static void requestFeedRewardInfo(final String from) {
        if(!UserManager.getInstance().isLoggedIn()){
            return;
        }

        // A cached summary suppresses the request only when from is "income". Other sources always
        // fetch again.
        if (feedRewardInfo != null && "income".equals(from)) {
            return;
        }

        ApiClient.getInstance().api
                .requestRewardInfo()
                .enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // A null parse result replaces any cached summary, while a JSON error keeps
                    // the old one.
                    feedRewardInfo = FeedRewardInfo.parseRewardInfo(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int code, String error) {
            }
        });
    }

    /**
     * The feed tick calls this with true when it reaches the report point.
     */
    public interface ReadTimeListener {
        void onReadTimeChanged(boolean isTimeMode);
    }
}

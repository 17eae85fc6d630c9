package IxdaLor;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;

import c.l.a.AppBoxApplication;
import c.l.a.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton that tracks reading time per package. It asks the server for reward tasks
 * and reports reading progress. One ReadTickTimer, started on the first non-"end" reward response,
 * drives the per-second accounting.
 */
public class ReadTimeManager {
    private static final byte[] LOCK = new byte[0];
    private static ReadTimeManager instance;

    /**
     * Both flags start true and are flipped only by the pause/resume methods below. ReadTickTimer
     * combines them on every tick.
     */
    static boolean pausedByActivity = true;
    static boolean pausedByService = true;

    private static CountDownTimer readTimer;

    public static RewardInfo rewardInfo;

    /**
     * Caches "shown today" for the life of the process. After recordShowTime, shouldShowToday
     * returns false without reading preferences again.
     */
    private static int shownToday = -1;

    public void recordShowTime(){
        SharedPrefs.putLong("file_user_data", "last_show_time_key", System.currentTimeMillis());
        shownToday = 1;
    }

    /**
     * Returns true when nothing was ever recorded (-1), or when more than 86 400 000 ms (24 h)
     * have passed since the last recorded show.
     */
    public boolean shouldShowToday() {

        if (shownToday == 1) return false;

        long timestamp = SharedPrefs.getLong2("file_user_data", "last_show_time_key", -1l);
        if (timestamp == -1) {
            return true;
        } else {
            // 距上次显示已超过一天
            return System.currentTimeMillis() - timestamp > 86400000L;
        }
    }

    /**
     * Double-checked lazy init. The outer null check skips the lock once the instance exists.
     */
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

    ArrayMap<String, ReadTimeInfo> readDataByPackage = new ArrayMap<>();

    static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
        }
    };

    public ReadTimeInfo getReadData(String pkg) {
        return readDataByPackage.get(pkg);
    }

    private boolean readEnabled = true;
    /**
     * Ignored while a read session is active. readEnabled goes false in requestFeedRedPackets and
     * back to true only in stopCheck(true).
     */
    public synchronized void startRead(String currentPackage) {
        if (!readEnabled) return;

        pauseFromActivity();
        requestFeedRedPackets(currentPackage);
    }

    /**
     * Without reward info this returns early and leaves readEnabled true, so a later startRead can
     * try again.
     */
    public synchronized void requestFeedRedPackets(String currentPackage) {
        if (rewardInfo == null) {
            String msg = "not show tryGetFeedRedPackets packageName=" + currentPackage + "   currentRewardInfo=" + rewardInfo;
            return;
        }

        // From here on, startRead is a no-op until some entry's stopCheck(true) runs.
        readEnabled = false;
        ReadTimeInfo pluginReadData = readDataByPackage.get(currentPackage);
        if (pluginReadData == null) {
            pluginReadData = new ReadTimeInfo();
            readDataByPackage.put(currentPackage, pluginReadData);
        }else{
            pluginReadData.currentReadTimes = 0;
        }
        // Fresh 5-character token per session. Every later "reading", "updateTime" and "end"
        // request for this package carries it.
        pluginReadData.token = randomToken(5);

        pluginReadData.packageName = currentPackage;

        String msg = "feed flash coin tryGetFeedRedPackets packageName=" + currentPackage + "   ValidHelper.currentPackage=" + PowerSavingMonitor.currentPage
                + "  token=" + pluginReadData.token + "   packageName=" + currentPackage;
        // Null when not logged in. stopCheck then has no feed call to cancel.
        pluginReadData.feedCall = ReadTimeManager.requestPluginReward("" + System.currentTimeMillis(), currentPackage, "", "entry", "-1", pluginReadData.token, null);
    }

    /**
     * Reports the current remaining time for a package. At most one such request is in flight per
     * entry.
     */
    final synchronized void updateReadTime(final String packageName) {
        final ReadTimeInfo pluginReadData = readDataByPackage.get(packageName);
        if (pluginReadData == null) {
            return;
        }

        String msg = "updateTimeByPackageNamepackageName=" + packageName + "   ValidHelper.currentPackage=" + PowerSavingMonitor.currentPage
                + "  token=" + pluginReadData.token + "   pluginReadData.updateTimeCall=" + pluginReadData.updateTimeCall + "  readtime=" + pluginReadData.readTime;
        // A pending request blocks new ones until its callback clears the field.
        if (pluginReadData.updateTimeCall != null) {
            return;
        }

        final String ts = "" + System.currentTimeMillis();
        final String time = "" + pluginReadData.getRemainingTime();
        BooleanCallback callback = new BooleanCallback() {
            @Override
            public void call(boolean success) {
                pluginReadData.updateTimeCall = null;
                String msg = "updateTimeByPackageNamepackageName=" + packageName + "  success=" + success;
            }
        };
        ApiCall<ResponseBody> call = null;
        // When not logged in, nothing is sent and updateTimeCall stays null, so the next tick may
        // try again.
        if (!UserManager.getInstance().isLogin()) {

        } else {
            call = ApiClient.getInstance().api.getPluginRewardCall(UserManager.getInstance().getUserToken(), ts, packageName, "updateTime", time, pluginReadData.token);
            UpdateTimeCallback responseCallback = new UpdateTimeCallback(callback);
            call.enqueue(responseCallback);
        }

        pluginReadData.updateTimeCall = call;
    }

    /**
     * Per-package state. It is an inner (non-static) class because stopCheck re-enables the outer
     * manager's readEnabled.
     */
    public class ReadTimeInfo {
        public String packageName = "";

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
         * Sets all three values in one locked step so getMaxTime and getRemainingTime do not see a
         * half-update.
         */
        final synchronized void setTimes(long total, long left, long consume) {
            maxTime = total;
            remainingTime = left;
            readTime = consume;
        }

        public synchronized void setReadCounts(int read, int total) {
            // A total of 0 is ignored and the previous counts stay. Example: read 3, total 10
            // gives remainingCount 7.
            if (total == 0) return;

            this.readCount = read;
            this.totalCount = total;
            this.remainingCount = total - read;
        }

        ApiCall<ResponseBody> feedCall;
        public  ApiCall<ResponseBody> readCall;
        public  ApiCall<ResponseBody> updateTimeCall;

        public volatile int circleTimes = 2;
        public volatile int currentReadTimes = 0;
        public volatile boolean needAutoStop = false;

        volatile int rewardFlag = 0;
        volatile boolean toastFlag = false;

        int failCount = 1;
        public String status = "";
        public String token;

        /**
         * Always cancels the feed and pending update calls and resets failCount to 1. Only
         * autoStop also ends the session on the server and clears the per-session flags.
         */
        public void stopCheck(boolean autoStop) {

            if (feedCall != null) {
                feedCall.cancel();
                feedCall = null;
            }
            if (autoStop) {
                readEnabled = true;

                String msg = "stopCheck readTime----------------=" + readTime + "  lastUpdateReadTime=" + lastUpdateReadTime + "   getLeftTime=" + getRemainingTime() + "   packageName=" + packageName;
                // "end" is sent only for unfinished tasks with a token, and only if the remaining
                // time changed since the last "end" report. Identical repeats are skipped.
                if (!"finished".equals(status) && !TextUtils.isEmpty(token)) {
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

            if (readCall != null) {
                readCall.cancel();
            }
            if (updateTimeCall != null) {
                updateTimeCall.cancel();
                updateTimeCall = null;
            }

            failCount = 1;
        }

        private long lastUpdateReadTime = 0;
        @Override
        public String toString() {
            return "packageName=" + packageName + "   maxTime="
                    + maxTime + "   readTime=" + readTime + "   remainingTime=" + remainingTime;
        }

        /**
         * Returns the pending reward amount and schedules a reset to 0 after 2900 ms on the main
         * thread. Calls within that window return the same non-zero value.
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
         * Same pattern as takeRewardFlag, with a 1900 ms window before the toast flag clears.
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
     * A null argument keeps the previous info, but listeners are notified either way.
     */
    public void setRewardInfo(RewardInfo info) {
        if (info != null) {
            rewardInfo = info;
        }
        notifyListeners(true);
    }

    /**
     * Does nothing when logged out. On parse failure or missing "data", the previous reward info
     * is kept. Listeners are notified whenever the response parses as JSON.
     */
    public static void requestRewardInfo(final String from) {
        if (!UserManager.getInstance().isLogin()) return;

        ApiClient.getInstance().api.getRewardInfoCall(UserManager.getInstance().getUserToken()).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                String msg = " requestRewardInfo success from= " + from + "    " + result;
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONObject jsonObject = obj.optJSONObject("data");
                    RewardInfo rewardInfo = RewardInfo.parse(jsonObject);
                    if (rewardInfo != null) {
                        ReadTimeManager.rewardInfo = rewardInfo;
                    }
                    notifyListeners(true);
                } catch (Exception ex) {

                }
            }

            @Override
            public void OnFailed(int ret, String result) {
                String msg = " requestRewardInfo error= " + result;
            }
        });
    }

    public static void clearRewardInfo() {
        rewardInfo = null;
        notifyListeners(true);
    }

    /**
     * True only while fewer tasks are finished than assigned.
     */
    public static boolean hasUnfinishedTasks() {
        RewardInfo info = rewardInfo;
        return info != null && UserManager.getInstance().isLogin() && info.finishedCount < info.totalCount;
    }

    /**
     * Unlike hasUnfinishedTasks, this also allows finished == total, but requires a non-zero
     * total.
     */
    public static boolean canExtractReward() {
        RewardInfo info = rewardInfo;
        return info != null
                && UserManager.getInstance().isLogin()
                && info.finishedCount <= info.totalCount
                && info.totalCount != 0;
    }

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

    /**
     * Listeners run while the lock is held and during iteration. A listener must not add or remove
     * listeners from inside onStateChanged.
     */
    private static void notifyListeners(boolean hasChanged) {
        synchronized (listeners) {
            for (ReadStateListener listener : listeners) {
                if (listener != null)
                    listener.onStateChanged(hasChanged);
            }
        }
    }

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
     * Picks from 62 alphanumeric characters. nextInt(62) covers indexes 0..61, one per character.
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
     * stopCheck never removes map entries, so the size captured before the loop stays valid.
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
     * Sends one reward event ("entry", "reading", "end") and returns the call, or null when logged
     * out. The callback gets true only for response code 1 that parses fully. It gets false for
     * other codes, JSON errors and network failures.
     */
    static ApiCall<ResponseBody> requestPluginReward(final String ts, final String packageName, String id, final String behavior, String resumeTime, final String token, final BooleanCallback callback) {

        if (!UserManager.getInstance().isLogin()) return null;

        ApiCall<ResponseBody> call = ApiClient.getInstance().api.getPluginRewardCall(UserManager.getInstance().getUserToken(), ts, packageName, behavior, resumeTime, token);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void OnSucceed(final String result) {
                String msg = "getPluginReword  behavior=" + behavior + "  pkgName=" + packageName + "   result=" + result;

                try {
                    JSONObject oJsonObject = new JSONObject(result);
                    int code;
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

                        final int godRewardRequest = data.has("circle_times") ? data.optInt("circle_times") : -1;
                        // Reward flags go on the entry named in the response, not the request. If
                        // that package has no entry, processing stops here.
                        if (rewardFlash > 0) {
                            ReadTimeInfo dataTmp = ReadTimeManager.getInstance().getReadData(pkg);
                            if (dataTmp == null) return;

                            dataTmp.setToastFlag(true);
                            dataTmp.setRewardFlag(rewardFlash);
                        }

                        // For "entry" and "reading" responses, the entry is re-armed with the
                        // server's new targets.
                        if (!"end".equals(behavior)) {
                            String msg2 = "feed flash coin tryFerFeedRedPacketPostDelayed    ValidHelper.currentPackage=" + PowerSavingMonitor.currentPage
                                    + " TIME=" + readTime + "   total_time=" + totalTime + "  readTimePlan=" + UserManager.getInstance().readTimePlan
                                    + "   read_count=" + currentReadCount + "   total_count=" + totalReadCount + "  circle_times=" + godRewardRequest
                                    + "  packageName=" + pkg;
                            ReadTimeInfo pluginReadData = ReadTimeManager.getInstance().readDataByPackage.get(pkg);
                            if (pluginReadData != null) {
                                // stopCheck(false) cancels outstanding calls without ending the
                                // session or re-enabling startRead.
                                pluginReadData.stopCheck(false);
                                // circle_times is applied only when present and positive.
                                // Otherwise the previous value stays (default 2).
                                if (godRewardRequest > 0) {
                                    pluginReadData.circleTimes = godRewardRequest;
                                }

                                pluginReadData.status = task_status;
                                pluginReadData.currentReadTimes++;
                                String msg5 = "onTick pluginReadData.currentReadTimes----------------=" + pluginReadData.currentReadTimes + "  pluginReadData hashcode=" + pluginReadData.hashCode();

                                // Example: total_time 60 and need_read_time 20 give remainingTime
                                // 40 and readTime 0. The timer then counts remainingTime up to 60.
                                pluginReadData.setTimes(totalTime, totalTime - readTime, 0);
                                pluginReadData.setReadCounts(currentReadCount, totalReadCount);

                                // Only one timer ever exists: Integer.MAX_VALUE ms (about 24.8
                                // days) with 1 s ticks. Its totalTime is fixed from this first
                                // response.
                                if (readTimer == null) {
                                    readTimer = new ReadTickTimer(ReadTimeManager.getInstance(), Integer.MAX_VALUE, 1000, totalTime);
                                    readTimer.start();
                                }
                            }
                        }

                        if (rewardFlash > 0) {
                            // Toast shown on the main thread 500 ms later, only when the server
                            // supplied reward text.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(rewardInfo)) {
                                        DialogHelper2.showHtmlToast(AppBoxApplication.getHostContext(), R.drawable.read_finished_icon, rewardInfo, nextRewardInfo);
                                    }
                                }
                            }, 500);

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
                String msg = "ret==" + ret + "===result==" + result;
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

        public RewardInfo() {
            rewardDescs = new ArrayList<>();
            appUsages = new ArrayList<AppUsage>();
            extractDetails = new ArrayList<>();
        }

        /**
         * Returns null when the object is null or when total_count or finished_count is missing.
         * Any malformed array element also turns the whole result into null. The other fields
         * default when absent.
         */
        public static RewardInfo parse(JSONObject jsonObject) {
            if (jsonObject == null) return null;

            RewardInfo rewardInfo = null;
            try {
                rewardInfo = new RewardInfo();
                rewardInfo.totalCount = jsonObject.getInt("total_count");
                rewardInfo.finishedCount = jsonObject.getInt("finished_count");
                // Example: total 10 and finished 3 give 7.
                rewardInfo.remainingCount = rewardInfo.totalCount - rewardInfo.finishedCount;
                rewardInfo.totalRewardFlash = jsonObject.optLong("total_reward_flash");

                rewardInfo.reportInterval = jsonObject.optInt("report_interval");
                rewardInfo.earningUrl = jsonObject.optString("earning_url");
                rewardInfo.extractRequireCount = jsonObject.optInt("extract_require_count");
                rewardInfo.extractDesc = jsonObject.optString("extract_desc");
                rewardInfo.toastInfo = jsonObject.optString("totast_info");
                JSONArray jsonArray = jsonObject.optJSONArray("app_used_distribution");
                if (jsonArray != null) {
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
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
}

/*
 * Keeps a client-side cache of reward tasks fetched from a remote API and runs the actions on
 * them: loading, reporting charge time, opening packets and finishing tasks. loadTasksWithRect is
 * the central path. It parses the response into two static lists plus the current and finished
 * task state, then sends the action_refresh_red_packet_list broadcast. Several successful actions
 * end in refresh(), which reruns that load without forcing it. All of this state is changed from
 * network callbacks. Results go back through the RefreshCallback, OpenCallback and ActionCallback
 * interfaces or through broadcasts, and callers read copies of the lists through the getters.
 */
package IxdaLor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.customviews.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ChannelManager {
    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static ChannelManager instance = null;

    /**
     * A successful load replaces this list wholesale and never mutates it in place, so copies
     * handed out earlier keep their old contents.
     */
    private static ArrayList<RedPacketItem> taskList = new ArrayList<>();

    /**
     * Built from the response's tab_2_list by parseTaskList, which keeps only three item types.
     */
    private static ArrayList<RedPacketItem> secondTaskList = new ArrayList<>();

    /**
     * Becomes true when a load sees a novice item in initial status; loads never set it back to
     * false.
     */
    private static boolean hasNoviceTask = false;
    private static String noviceTaskId = "";
    /**
     * Cleared at the start of each parsed response and set when an item with finished status is
     * seen; getCurrentTaskTime uses it to choose between 0 and -1.
     */
    private static boolean hasFinishedTask = false;
    /**
     * The last item with ongoing status in tab_1_list. If several are ongoing, the last one wins.
     * reportTaskTime lowers its charge time locally.
     */
    private static RedPacketItem currentTask;
    /**
     * The last finished item from the latest parsed response, or null; it is cleared before the
     * response code is checked.
     */
    public RedPacketItem finishedTask;

    public interface RefreshCallback {
        void call(boolean success);
    }

    public interface OpenCallback {
        /**
         * cashAmount, extractCrit, extractFlashCoin and extractDiamond come straight from the
         * matching extract_* fields of the response; yomob echoes the server's yomob value, which
         * defaults to 0.
         */
        void onSucceed(double cashAmount, String details, long extractCrit, long extractFlashCoin, int extractDiamond, int yomob);

        void onFailed(String errmsg);
    }

    public interface ActionCallback {
        void onSuccess();

        void onFailed(String errmsg);
    }

    private ChannelManager() {
        // 设置为私有构造函数
    }

    public static ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public void setNoviceTaskId(String taskId) {
        noviceTaskId = taskId;
    }

    public String getNoviceTaskId() {
        return noviceTaskId;
    }

    /**
     * Set when a load starts and cleared on every completion path, so a non-forced load issued
     * meanwhile returns without sending a request.
     */
    private boolean isLoading = false;
    private boolean isDataLoaded = false;

    /**
     * Updated from any hot_seat_icon_task item in either list; showCheckResult shows a dialog only
     * for task_fail, task_success or task_invalid, so the default shows none.
     */
    public String hotSeatDisplay = "no_display";
    /**
     * Set true once tab_2_list contains a wx_login_task and never reset; passed to the success
     * dialog.
     */
    public boolean hasWxLogin = false;

    /**
     * 解析第二个水控（任务流）的任务列表
     *
     * @param data 接口返回的 data 对象
     * @return 任务列表，解析失败时为空列表
     */
    private ArrayList<RedPacketItem> parseTaskList(JSONObject data) {
        ArrayList<RedPacketItem> list = new ArrayList<>();
        if (null != data) {
            try {
                // A missing tab_2_list, or an empty one, yields an empty list.
                JSONArray tabArray = data.optJSONArray("tab_2_list");
                if (null != tabArray) {

                    int len = tabArray.length();

                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            RedPacketItem item = RedPacketItem.fromJson(tabArray.getJSONObject(i));
                            if (null != item) {
                                // Only hot_seat_icon_task, feed_flow_task and wx_login_task items
                                // are kept; every other type is dropped.
                                if (("hot_seat_icon_task").equals(item.getType())) {
                                    hotSeatDisplay = item.getDisplay();
                                    list.add(item);
                                } else if (("feed_flow_task").equals(item.getType())) {
                                    // Feed items need both the feed feature and the home
                                    // activity's feed fragment to be enabled, the same rule used
                                    // for tab_1_list.
                                    if (c.l.a.presenters.FeedHelper.isFeedEnabled() && AppBoxHomeActivity.showFeedFlowFragment) {
                                        list.add(item);
                                    }
                                } else if (("wx_login_task").equals(item.getType())) {
                                    list.add(item);
                                    hasWxLogin = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse error discards the partly built list and returns an empty one.
                // hotSeatDisplay and hasWxLogin may already have been updated by then.
                list = new ArrayList<>();
            }
        }
        return list;
    }

    /**
     * 启动或者下载APP
     *
     * @param context 当前界面上下文
     * @param appItem 当前APP信息
     */
    public static void launchOrDownload(final Context context, final AppItem appItem, final PopupHelper.AppClickCallback popupCallback) {
        try {
            PackageInfo packageInfo = PluginManager.getInstance().getPluginPackageInfo(appItem.getPackageName(), 0);
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName);

            // A non-null launch intent means the package can be launched. Otherwise the APK is
            // downloaded.
            if (launchIntent != null) {

                // A supplied callback fully replaces the default path, so no statistics are
                // reported and no activity is started here.
                if (popupCallback != null) {//自定义回调
                    popupCallback.onAppClickStart(packageInfo.packageName);
                } else {// 默认情况
                    Map<String, String> param = new HashMap<>();
                    param.put("from", "red_packet");
                    StatisticsReporter.onEvent("start_launch_plugin", launchIntent.getPackage(), null, param);
                    StatsReporter.reportCrash("real_launch_plugin", launchIntent.getPackage());
                    context.startActivity(launchIntent);
                }
            } else {
                // With no APK URL, nothing happens.
                if (!StringUtils.isEmpty(appItem.getApkUrl())) {
                    // On a non-Wi-Fi connection the download waits for confirmation; only the
                    // right button starts it, while the left button and dismissal do nothing.
                    if (!NetworkUtils.isWifiConnected(context)) {
                        DialogHelper.showLeftAndRightBtnDialog(context, null, "当前正在使用流量，确定继续下载？", "取消", "继续",
                                R.drawable.download_apk, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                            }
                        }, new DialogHelper.DialogBtnClickListener() {

                            @Override
                            public void clickLeftBtn() {
                            }

                            @Override
                            public void clickRightBtn() {
                                // The file is named from the current epoch milliseconds plus
                                // ".apk", so repeated downloads get distinct names.
                                AppInstallTracker.getInstance().startDownload(appItem.getPackageName(),
                                        appItem.getApkUrl(), System.currentTimeMillis() + ".apk", ("red_packet"), true);
                            }
                        });
                    } else {
                        AppInstallTracker.getInstance().startDownload(appItem.getPackageName(),
                                appItem.getApkUrl(), System.currentTimeMillis() + ".apk", ("red_packet"), true);
                    }
                }
            }
        } catch (Exception e) {
            // Every failure in this method ends here and is only printed.
            e.printStackTrace();
        }
    }

    /**
     * 加载任务列表，附带屏幕高度和区域底部位置
     *
     * @param callback 加载回调
     */
    public void loadTasksWithRect(final int screen_height, final int rect_bottom, final boolean force, final RefreshCallback callback) {
        // force skips the in-flight check. A forced call during a pending load starts a second
        // request, and whichever finishes first clears isLoading.
        if (!force) {
            if (isLoading) {
                return;
            }
        }

        isLoading = true;

        String yid = UserManager.getInstance().getYid();
        ApiClient.getInstance().api.getTasksWithRect(yid, screen_height, rect_bottom).enqueue(new ResponseCallback() {
            @Override
            public void OnFailed(int responseCode, String errorMsg) {
                isLoading = false;
                if (callback != null) {
                    callback.call(false);
                }
            }

            @Override
            public void OnSucceed(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // These are reset before the code is checked. A response with any other code
                    // therefore clears the current and finished tasks but leaves both lists
                    // unchanged.
                    hasFinishedTask = false;
                    currentTask = null;
                    finishedTask = null;
                    int code = json.getInt("code");
                    // Only code 1 replaces the lists and sends the broadcast. The callback still
                    // receives true for other codes, so true means the response parsed, not that
                    // data changed.
                    if (code == 1) {
                        isDataLoaded = true;
                        ArrayList<RedPacketItem> list = new ArrayList<>();
                        JSONObject dataObject = json.getJSONObject("data");
                        // getJSONArray throws when tab_1_list is missing, which sends control to
                        // the catch and call(false), with currentTask already cleared.
                        JSONArray tabArray = dataObject.getJSONArray("tab_1_list");
                        for (int i = 0; i < tabArray.length(); i++) {
                            RedPacketItem item = RedPacketItem.fromJson(tabArray.getJSONObject(i));
                            if (null != item) {
                                // Unlike parseTaskList, every non-feed type is kept here.
                                if (("feed_flow_task").equals(item.getType())) {
                                    if (c.l.a.presenters.FeedHelper.isFeedEnabled() && AppBoxHomeActivity.showFeedFlowFragment) {
                                        list.add(item);
                                    }
                                } else {
                                    list.add(item);
                                }
                            }

                            // Types ending in "task" are listed but never become the current,
                            // novice or finished task.
                            if (null != item && !item.getType().endsWith("task")) {
                                if (StringUtils.isEqual(item.getStatus(), "ongoing")) {
                                    currentTask = item;
                                }
                                if (StringUtils.isEqual(item.getStatus(), "initial") &&
                                        StringUtils.isEqual(item.getType(), "novice")) {
                                    hasNoviceTask = true;
                                    noviceTaskId = item.getId();
                                }
                                if (StringUtils.isEqual(item.getStatus(), "finished")) {
                                    hasFinishedTask = true;
                                    finishedTask = item;
                                }
                            }
                            // parseTaskList runs afterwards, so a hot_seat_icon_task in tab_2_list
                            // overrides the value set here.
                            if (null != item && ("hot_seat_icon_task").equals(item.getType())) {
                                hotSeatDisplay = item.getDisplay();
                            }
                        }
                        taskList = list;
                        // The second list is assigned only after the first, and both assignments
                        // happen only on code 1.
                        secondTaskList = parseTaskList(dataObject);
                        Intent intent = new Intent();
                        intent.setAction("action_refresh_red_packet_list");
                        intent.putExtra("reason", "reason_refresh_red_packet_list");
                        AppBoxApplication.getRootContext().sendBroadcast(intent);
                    }
                    isLoading = false;
                    if (callback != null) {
                        callback.call(true);
                    }
                } catch (Exception e) {
                    isLoading = false;
                    if (callback != null) {
                        callback.call(false);
                    }
                }
            }
        });
    }

    public void reportTaskTime(final long time, String taskId) {
        if (currentTask != null) {
            long needTime = currentTask.getNeedChargeTime();
            // The remaining time is reduced before the request and stays reduced even if the
            // request fails; for example, a need of 300 with time 120 leaves 180.
            currentTask.setNeedChargeTime(needTime - time);
            String yid = UserManager.getInstance().getYid();
            // currentTask's id and the taskId argument are sent as separate parameters.
            ApiClient.getInstance().api.reportAppCharge(yid, currentTask.getId(), taskId, time + "").enqueue(new ResponseCallback() {
                @Override
                public void OnFailed(int responseCode, String errorMsg) {
                }

                @Override
                public void OnSucceed(String result) {
                    // The refresh is not forced, so it is skipped if a load is already in flight.
                    refresh();
                }
            });
        }
    }

    /**
     * 加载红包列表
     *
     * @param callback 回调
     */
    public void loadTasks(final RefreshCallback callback) {
        // -1 for both screen values marks the absence of a rect. The load is not forced.
        loadTasksWithRect(-1, -1, false, callback);
    }

    public void showCheckResult(Context context) {
        // Any value other than the three handled here shows no dialog.
        if (("task_fail").equals(hotSeatDisplay)) {
            DialogHelper.showSpecialRedpacketTaskCheckFailDialog(context);
        } else if (("task_success").equals(hotSeatDisplay)) {
            DialogHelper.showSpecialRedpacketTaskCheckSuccessDialog(context, hasWxLogin);
        } else if (("task_invalid").equals(hotSeatDisplay)) {
            DialogHelper.showSpecialRedpacketTaskCheckFailDialog2(context);
        }
    }

    /**
     * 打开红包
     *
     * @param id       红包id
     * @param callback 回调
     */
    public void openRedPacket(String id, final OpenCallback callback) {
        String yid = UserManager.getInstance().getYid();

        int yomob = 0;
        // Tells the server whether an ad is ready, as 1 or 0.
        if (AdManager.isAdReady()) {
            yomob = 1;
        }
        ApiClient.getInstance().api.extractRedEnvelope(yid, id, yomob).enqueue(new ResponseCallback() {
            @Override
            public void OnFailed(int responseCode, String errorMsg) {
                // A network failure reports code=-2 and a parse failure code=-1, so the two can be
                // told apart. The callback is invoked without a null check and must be non-null.
                int retCode = -2;
                String s = "拆开红包失败" + "code=" + retCode;
                callback.onFailed(s);
            }

            @Override
            public void OnSucceed(String result) {
                // Reload starts before the result is parsed, whatever the response code.
                refresh();
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 1) {
                        JSONObject data = json.getJSONObject("data");
                        JSONArray array = data.optJSONArray("details");
                        String detail = "";
                        if (null != array) {
                            for (int i = 0; i < array.length(); i++) {
                                String item = array.optString(i);
                                // Each detail line is followed by a newline, so ["a","b"] becomes
                                // "a\nb\n"; a missing array gives "".
                                detail = detail + item + "\n";
                            }
                        }

                        // Missing numeric fields become 0. A missing extract_cash becomes NaN
                        // through optDouble.
                        long openCrit = data.optLong("extract_crit");
                        long coins = data.optLong("extract_flash_coin");
                        int diamonds = data.optInt("extract_diamond");
                        int yomob = data.optInt("yomob", 0);
                        callback.onSucceed(data.optDouble("extract_cash"), detail, openCrit, coins, diamonds, yomob);
                        // User info is refreshed only after the callback has run.
                        UserManager.getInstance().refreshUserInfo(true);
                    } else {
                        callback.onFailed(json.getString("message"));
                    }
                } catch (Exception e) {
                    int retCode = -1;
                    callback.onFailed("拆开红包失败" + "code=" + retCode);
                }
            }
        });
    }

    /**
     * 完成任务
     *
     * @param taskId   完成的任务Id
     * @param callback 回调
     */
    public void finishTask(String taskId, final ActionCallback callback) {
        String yid = UserManager.getInstance().getYid();
        ApiClient.getInstance().api.startRedEnvelope(yid, taskId).enqueue(new ResponseCallback() {
            @Override
            public void OnFailed(int responseCode, String errorMsg) {
                if (callback != null) {
                    callback.onFailed(errorMsg);
                }
            }

            @Override
            public void OnSucceed(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // optInt makes a missing code 0, which counts as failure. An exception while
                    // parsing is reported through onFailed.
                    int code = json.optInt("code");
                    if (code == 1) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        // The refresh runs only on code 1, after the success callback.
                        refresh();
                    } else {
                        if (callback != null) {
                            // getString throws if message is missing, which falls through to the
                            // catch and its generic failure text.
                            callback.onFailed(json.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailed("完成任务失败");
                    }
                }
            }
        });
    }

    public void showFeedFlowRedPackets(final String redPackId, String type) {
        // Nothing is requested when no user is logged in, and no result is reported to the caller.
        if (UserManager.getInstance().isLoggedIn()) {
            String user = UserManager.getInstance().getYid();
            int yomob = 0;
            if (AdManager.isAdReady()) {
                yomob = 1;
            }
            ApiClient.getInstance().api.extractFeedFlowRedEnvelope(user, redPackId, type, yomob).enqueue(new ResponseCallback() {

                @Override
                public void OnSucceed(String result) {
                    try {
                        JSONObject json = new JSONObject(result);

                        // The response code is not checked. A response without data throws here,
                        // and the exception is ignored, so no broadcast is sent.
                        JSONObject dataObject = json.getJSONObject("data");

                        int coin_num = dataObject.optInt("extract_flash_coin");
                        int extract_diamond = dataObject.optInt("extract_diamond");
                        int yomob = dataObject.optInt("yomob", 0);
                        // The broadcast carries coin_num, extract_diamond and yomob. Missing
                        // values are 0.
                        Intent intent = new Intent();
                        intent.setAction("action_show_feed_flow_red_packets");
                        intent.putExtra("coin_num", coin_num);
                        intent.putExtra("extract_diamond", extract_diamond);
                        intent.putExtra("yomob", yomob);
                        AppBoxApplication.getRootContext().sendBroadcast(intent);
                        UserManager.getInstance().refreshUserInfo(true);
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void OnFailed(int responseCode, String errorMsg) {
                }
            });
        }
    }

    public RedPacketItem getCurrentTask() {
        return currentTask;
    }

    public Call<ResponseBody> openRedPacketCall(String id, final OpenCallback callback) {
        String yid = UserManager.getInstance().getYid();

        // The Call is returned so the caller can cancel it. This path uses openDirect, triggers no
        // refresh and passes an empty detail string.
        Call<ResponseBody> call = ApiClient.getInstance().api.openDirect(yid, id);
        call.enqueue(new ResponseCallback() {
            @Override
            public void OnFailed(int responseCode, String errorMsg) {
                // The server's error message is passed through here, unlike openRedPacket's fixed
                // code=-2 text.
                callback.onFailed(errorMsg);
            }

            @Override
            public void OnSucceed(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 1) {
                        JSONObject data = json.getJSONObject("data");
                        long openCrit = data.optLong("extract_crit");
                        long coins = data.optLong("extract_flash_coin");
                        int diamonds = data.optInt("extract_diamond");
                        int yomob = data.optInt("yomob", 0);
                        // getDouble throws when extract_cash is missing, which turns into the
                        // code=-1 failure.
                        callback.onSucceed(data.getDouble("extract_cash"), "", openCrit, coins, diamonds, yomob);
                        UserManager.getInstance().refreshUserInfo(true);
                    } else {
                        callback.onFailed(json.getString("message"));
                    }
                } catch (Exception e) {
                    int retCode = -1;
                    callback.onFailed("拆开红包失败" + "code=" + retCode);
                }
            }
        });
        return call;
    }

    public long getCurrentTaskTime() {
        if (currentTask != null) {
            return currentTask.getNeedChargeTime();
        }
        // With no ongoing task, this returns 0 if the last parsed response had a finished item,
        // and -1 otherwise.
        return hasFinishedTask ? 0 : -1;
    }

    public String getCurrentTaskType() {
        if (currentTask == null) {
            // Defaults to "daily" when no task is ongoing.
            return "daily";
        } else {
            return currentTask.getType();
        }
    }

    public void refresh() {
        // Unforced and without a callback, so it does nothing while a load is pending.
        loadTasksWithRect(-1, -1, false, null);
    }

    public ArrayList<RedPacketItem> getTaskList() {
        // ArrayList.clone is shallow: callers get their own list, but the RedPacketItem objects
        // are shared with the cache.
        return (ArrayList<RedPacketItem>) taskList.clone();
    }

    public ArrayList<RedPacketItem> getSecondTaskList() {
        return (ArrayList<RedPacketItem>) secondTaskList.clone();
    }

    public void syncState() {
        String yid = UserManager.getInstance().getYid();
        // Asks the server to recompute tasks, then reloads them on success. Failures are ignored.
        ApiClient.getInstance().api.refreshTasks(yid).enqueue(new ResponseCallback() {
            @Override
            public void OnFailed(int responseCode, String errorMsg) {
            }

            @Override
            public void OnSucceed(String result) {
                refresh();
            }
        });
    }
}

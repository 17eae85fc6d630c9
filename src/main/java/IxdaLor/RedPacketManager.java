/*
 * Client for the server's task and red-packet endpoints, kept as one lazily created instance.
 * loadTasksWithRect fetches the task list and turns each entry into RedPacket rows, giving each a
 * view_type by display template. Along the way classifyPacket records the ongoing and finished
 * packet and the shortcut-bar display state. Once a code-1 reply is parsed, the new list replaces
 * packetList and a local broadcast announces it. The reward, open, report and submit calls each
 * post one request, and most of them call reloadPacketList after a success so the list follows
 * server state. The task list is uploaded as a tracking event at most once a day, gated by a
 * timestamp kept in SharedPrefs.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.model.RedPacket;
import c.l.a.model.RedpacketSigned_entity;
import c.l.a.views.customviews.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import retrofit2.Call;

/**
 * 管理快捷栏、定期红包等各种任务类型
 */
public class RedPacketManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static RedPacketManager instance;
    /**
     * Replaced as a whole only after a list reply with code 1 is parsed, and not changed in place
     * by this class. getPacketList returns a copy of it.
     */
    private ArrayList<RedPacket> packetList = new ArrayList<>();
    /**
     * Set by classifyPacket to a novice or daily packet whose status is ongoing, and cleared at
     * the start of each list parse. If several packets match, the last one parsed wins.
     */
    private RedPacket currentPacket;
    /**
     * Set by classifyPacket to a novice or daily packet whose status is finished, and cleared at
     * the start of each list parse. It is read together with hasFinishedPacket.
     */
    private RedPacket finishedPacket;
    /**
     * Set to true when a novice packet in initial status is parsed. No code in this class sets it
     * back to false.
     */
    private boolean hasInitialPacket = false;
    /**
     * Id of the last novice packet seen in initial status. The list parse does not reset it, so it
     * keeps its value across reloads.
     */
    private String initialPacketId = "";
    /**
     * Decided once, in the constructor, from the saved upload time. It is cleared just before the
     * upload thread starts, so later loads in the same process skip the upload.
     */
    private boolean needUploadTasks = false;
    /**
     * Lets getLeftTime tell "a finished packet exists" (0) apart from "no packet at all" (-1) when
     * no packet is ongoing.
     */
    private boolean hasFinishedPacket = false;
    /**
     * While true, non-forced loads are refused. Every completion path of the list request sets it
     * back to false: parsed reply, parse exception and transport failure.
     */
    private boolean loading = false;
    /**
     * Becomes true on the first list reply with code 1. Nothing in this class resets it.
     */
    private boolean dataLoaded = false;
    /**
     * Guards the parsing in loadTasksWithRect. The synchronized getters lock the instance itself.
     */
    private final Object lock = new Object();
    /**
     * Copied from the display field of a hot_seat_icon_task packet during classifyPacket. The
     * initial value "no_display" matches none of the branches in showCheckResultDialog, so that
     * method shows no dialog until a list with such a packet has loaded.
     */
    public String display = "no_display";
    /**
     * Passed unchanged to the success dialog in showCheckResultDialog.
     */
    public boolean plusCheckShown = false;

    /**
     * Reads the last upload time in milliseconds. A missing value (0) or one older than 86400000
     * ms (24 hours) arms the upload. For example, a time saved 25 hours ago gives a difference of
     * 90000000, which is over the limit.
     */
    private RedPacketManager(){
        long last = SharedPrefs.getLong2("file_user_data", "last_update_task_time", 0L);
        // 距上次上传任务列表超过一天时需要重新上传
        if(last<=0||(System.currentTimeMillis()-last)>86400000L)
            needUploadTasks = true;
    }

    /**
     * 获取单例
     * @return 单例
     */
    public static RedPacketManager getInstance(){
        // The check and the assignment are separate steps, so the instance is built on the first
        // call only.
        if(instance==null)
            instance = new RedPacketManager();
        return instance;
    }

    /**
     * 获取已完成的定期红包
     * @return 已完成的定期红包
     */
    public synchronized RedPacket getFinishedPacket() {
        return finishedPacket;
    }

    /**
     * 获取当前正在进行的定期红包
     * @return 当前正在进行的定期红包
     */
    public synchronized RedPacket getCurrentPacket() {
        return currentPacket;
    }

    /**
     * Returns 0 both when no packet is ongoing and when the ongoing packet has rank 0.
     */
    public int getRank(){
        return currentPacket!=null ? currentPacket.rank : 0;
    }

    /**
     * 获取初始状态的新手红包id
     * @return 初始状态的新手红包id
     */
    public String getInitialPacketId(){
        return initialPacketId;
    }

    /**
     * Overload that passes count as true. Note that taskId moves from before the callback to the
     * last position in the full form.
     */
    public Call<ResponseBody> requestFeedReward(String id, String read_source, String current_position, String status, String activity_position, String adPosition, String taskId, BooleanCallback callback) {
        return requestFeedReward(id, read_source, current_position, status, activity_position, adPosition, callback, true, taskId);
    }

    /**
     * Returns null without making a request when the user is not logged in, so callers must check
     * for null. Otherwise it returns the enqueued Call, which the caller may cancel. On success
     * the reply updates the static RewardManager state, may start the read timer, and may schedule
     * the coin reward dialog.
     */
    public Call<ResponseBody> requestFeedReward(String id, String read_source, String current_position, String status, String activity_position, String adPosition, BooleanCallback callback, boolean count, String taskId) {
        if(!UserManager.getInstance().isLogin()) {
            return null;
        }

        // Sends 1 or 0 depending on whether the ad SDK is enabled. The server reply may carry a
        // positive yomob value that depends on this flag.
        Call<ResponseBody> call = ApiClient.getInstance().api.feedReward(UserManager.getInstance().getUserToken(), id, read_source, AdManager.isSdkEnabled()?1:0,current_position,status,activity_position,adPosition,taskId);

        call.enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws when "code" is missing. The catch below then reports false to
                    // the callback.
                    int ret = jsonObject.getInt("code");

                    if (ret == 1) {
                        JSONObject info = jsonObject.getJSONObject("data");
                        String flash_coin = info.optString("extract_flash_coin");
                        int need_read_time = info.optInt("need_read_time");

                        int yomob = info.optInt("yomob", 0);
                        int total_time = info.optInt("total_time");
                        // A read_count or total_count key that is absent becomes 0, so the read
                        // timer starts counting from zero.
                        int readTime = info.has("read_count") ? info.optInt("read_count", 0) : 0;
                        int totalCount = info.has("total_count") ? info.optInt("total_count", 0) : 0;
                        JSONObject reward = info.optJSONObject("read_count_reward");
                        int reward_count = 0;
                        int video_flash = 0;
                        String rewardBottomText = "";
                        String video_button = "";
                        String rewardTopText = "";
                        // These defaults apply when the reply has no read_count_reward or
                        // new_user_read_info object. -1 for read_flash_count marks that no
                        // new-user data arrived.
                        int read_flash_count = -1;
                        String total_done_txt = "";
                        int reward_flash = 0;
                        int reward_num = 0;
                        // need_click defaults to 1, so a reply without the key still turns the
                        // reward display on.
                        RewardManager.setShowReward(info.optInt("need_click", 1) == 1);
                        if(reward!=null){
                            video_button = reward.optString("video_button");
                            rewardBottomText = reward.optString("next_reward_info");
                            rewardTopText = reward.optString("reward_info");
                            video_flash = reward.optInt("video_flash");
                            reward_flash = reward.optInt("reward_flash");
                            reward_num = reward.optInt("reward_num");
                            reward_count = reward.optInt("reward_count");
                        }
                        JSONObject new_user = info.optJSONObject("new_user_read_info");
                        if(new_user!=null){
                            read_flash_count = new_user.optInt("read_flash_count");
                            total_done_txt = new_user.optString("total_done_txt");
                        }

                        // -1 means the reply had no circle_times. The value is passed to
                        // startReadTimer as it stands.
                        int circle_times = -1;
                        if(info.has("circle_times")){
                            circle_times = info.optInt("circle_times");
                        }
                        // video_button comes from optString and is never null, so the tag is the
                        // button text, or an empty string when there is no reward object.
                        String reward_tag = ""+video_button;
                        RewardManager.setRewardTag(reward_tag);
                        RewardManager.setReadStatus(video_flash);
                        // Click counts are updated only when both reward_num and reward_count are
                        // non-zero. A reply with, say, reward_num 3 and reward_count 0 leaves the
                        // previous counts in place.
                        if(reward_count!=0&&reward_num!=0) {
                            RewardManager.setRedPacketCount(reward_flash);
                            RewardManager.setClickCounts(reward_num,reward_count);
                        }
                        RewardManager.active = info.optBoolean("is_time_draw",false);
                        RewardManager.pendingReward = info.optInt("current_red_count",0);
                        RewardManager.defaultTag = info.optString("ad_status","0");
                        if(yomob>0){
                            // When yomob is positive and the ad SDK is disabled, the method
                            // returns here. This skips the read timer, the tracking event, the
                            // callback and the setNeedRefresh call below.
                            if(!AdManager.isSdkEnabled())
                                return;//取消yomob
                        }
                        // The timer is started only when the server asks for read time and this
                        // report is not the "end" one. For example, need_read_time 30 with status
                        // "reading" starts it, while the same reply with status "end" does not.
                        if (need_read_time>0&&!"end".equals(status)) {
                            RewardManager.startReadTimer(total_time, need_read_time, readTime, totalCount, circle_times);
                        }
                        if(Objects.equals(status, "reading")){
                            HashMap<String, String> params = new HashMap<>();
                            params.put("channel_type", "feed_flow");
                            EventTracker.onEvent("feed_read_count", params);
                        }
                        RewardManager.setRewardSign(rewardTopText);
                        RewardManager.setExtraInfo(rewardBottomText);
                        // The caller gets true before any coin dialog is scheduled. The dialog
                        // task below is posted later.
                        if(callback!=null)
                            callback.call(true);

                        // With no coins ("" or "0") and no positive yomob, the method stops here,
                        // so setNeedRefresh is not called. If yomob is positive and there are no
                        // coins, execution falls through without posting a task.
                        if((StringUtils.isBlank(flash_coin) || "0".equals(flash_coin)) && yomob<=0){
                            return;
                        }
                        if(StringUtils.isNotBlank(flash_coin) && !"0".equals(flash_coin)){
                            RewardManager.setPending(true);
                            RewardManager.setLastEvent(flash_coin);
                            // The task is posted to the main looper with a 500 ms delay. Pending
                            // state and the last event are set first, so they are in place before
                            // the task runs.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new FeedRewardTask(total_done_txt,read_flash_count,flash_coin,count,rewardBottomText,video_button,rewardTopText),500);
                        }
                    }else {
                        if(callback!=null)
                            callback.call(false);
                    }
                    // Reached for replies whose code is not 1, and for the coin path that does not
                    // return early.
                    UserManager.getInstance().setNeedRefresh(true);
                } catch (Exception e) {
                    if(callback!=null)
                        callback.call(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int errorCode, String result) {
                if(callback!=null)
                    callback.call(false);
            }
        });
        return call;
    }

    /**
     *
     * @return 当前正在进行的普通定时红包剩余时间
     */
    public synchronized long getLeftTime() {
        // Returns -1 when no packet is ongoing and none has finished, 0 when only a finished one
        // exists, and otherwise the ongoing packet's own remaining time.
        if(currentPacket!=null){
            return currentPacket.getLeftTime();
        }
        return hasFinishedPacket ? 0L : -1;
    }

    /**
     *
     * @return 当前正在进行的定时红包的nasty页面时长限制
     */
    public synchronized int getNastyPageTimeLimit() {
        // -1 is the "no ongoing packet" value. getCurrentNastyPageTime below uses the same value.
        if(currentPacket!=null){
            return currentPacket.nasty_page_time_limit;
        }
        return -1;
    }

    /**
     *
     * @return 当前正在进行的定时红包已累计的nasty页面时长
     */
    public synchronized int getCurrentNastyPageTime() {
        if(currentPacket!=null){
            return currentPacket.current_nasty_page_time;
        }
        return -1;
    }

    /**
     * 当前正在进行的定时红包是否为特殊红包
     * @return 当前正在进行的定时红包是否为特殊红包
     */
    public synchronized boolean isCurrentSpecial(){
        if(currentPacket!=null){
            return currentPacket.isSpecial();
        }
        return false;
    }

    /**
     * Mirrors isCurrentSpecial for the finished packet. It returns false when no packet has
     * finished.
     */
    public synchronized boolean isFinishedSpecial(){
        if(finishedPacket!=null){
            return finishedPacket.isSpecial();
        }
        return false;
    }

    /**
     * 当前正在进行的普通定时红包的类型
     * @return 当前正在进行的普通定时红包的类型
     */
    public synchronized String getCurrentType() {
        // Returns "daily" when no packet is ongoing, so callers always get a non-null type.
        if(currentPacket!=null){
            return currentPacket.getType();
        }
        return "daily";
    }

    /**
     * 刷新红包列表
     * @param callback 刷新完成回调
     */
    public void refreshPacketList(BooleanCallback callback) {
        // A non-forced load: it is refused with false while another load runs. The -1 values go to
        // the server in place of real screen geometry.
        loadTasksWithRect(-1, -1, false, callback);
    }

    /**
     * Same as refreshPacketList but without a callback. The request, reward and report methods use
     * it to resync after their own calls.
     */
    public void reloadPacketList(){
        loadTasksWithRect(-1, -1, false, null);
    }

    public void refresh() {
        reloadPacketList();
    }

    /**
     * 刷新定期红包列表
     *
     * @param forced 加载中时是否仍然刷新
     * @param callback 刷新完成回调
     */
    public void loadTasksWithRect(int screenHeight, int rectBottom, boolean forced, BooleanCallback callback) {
        // The callback is answered with false right away, and no request is made, when a
        // non-forced load arrives while another is still in flight.
        if(!forced && loading) {
            if(callback!=null) {
                callback.call(false);
            }
            return;
        }
        // The flag is set and RedPacketState is reset before the request is sent. The reset
        // therefore happens even if the request later fails.
        loading = true;
        RedPacketState.reset();
        // screenHeight and rectBottom are forwarded to the server unchanged.
        ApiClient.getInstance().api.listRedEnvelopes(UserManager.getInstance().getUserToken(),screenHeight,rectBottom).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                synchronized (lock) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        ArrayList<RedPacket> tempList = new ArrayList<>();
                        ArrayList<RedPacket> temp = new ArrayList<>();
                        // These fields are cleared before the code is checked. A reply whose code
                        // is not 1 therefore leaves no current or finished packet, while
                        // packetList keeps its old contents.
                        hasFinishedPacket = false;
                        currentPacket = null;
                        finishedPacket = null;
                        if (jsonObject.getInt("code") == 1) {
                            dataLoaded = true;
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray != null) {
                                // Each entry is handled by its show_type: "groupview" (split
                                // further by type), "daily_checkin", or any other template. After
                                // that, a novice_list on the same entry may add one more row.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject hehe = jsonArray.optJSONObject(i);
                                    String show_type = hehe.optString("show_type");
                                    String type = hehe.optString("type");
                                    if ("groupview".equals(show_type)) {
                                        // everyday_group children get view type 1001, and a footer
                                        // item of type 1002 is appended only when there is at
                                        // least one child. For example, 3 parsed tasks give 4
                                        // items. The group row (view_type 9) is added only when it
                                        // is not empty.
                                        if (StringUtils.isEqual(type, "everyday_group")) {
                                            String status = hehe.optString("status");
                                            boolean extract = hehe.optBoolean("extract");
                                            // getJSONArray and getInt throw when data or
                                            // reward_flash is missing. That aborts the whole parse
                                            // into the catch, so packetList stays as it was and
                                            // the callback gets false.
                                            JSONArray dataArray = hehe.getJSONArray("data");
                                            int reward_flash = hehe.getInt("reward_flash");
                                            ArrayList<DailyTask> dailyTaskItems = new ArrayList<>();
                                            for (int j = 0; j < dataArray.length(); j++) {
                                                JSONObject dataJson = dataArray.getJSONObject(j);
                                                DailyTask dailyTask = DailyTask.fromJson(dataJson);
                                                if (dailyTask != null) {
                                                    dailyTask.setViewType(1001);                                                       //红包
                                                    dailyTaskItems.add(dailyTask);
                                                }
                                            }
                                            if (dailyTaskItems.size() != 0) {
                                                DailyTask footerDailyTask = new DailyTask();
                                                footerDailyTask.setViewType(1002);                                                       //底部展开加载更多
                                                dailyTaskItems.add(footerDailyTask);
                                            }
                                            RedPacket packet = new RedPacket();
                                            packet.view_type = 9;
                                            packet.setDailyTaskItems(dailyTaskItems);
                                            packet.setExtract(extract);
                                            packet.setStatus(status);
                                            packet.setReward_flash(reward_flash);
                                            if (dailyTaskItems.size() != 0) {
                                                tempList.add(packet);
                                            }
                                        }else if(StringUtils.isEqual(type,"novice_lead")){
                                            // novice_lead rows use view_type 10 and have no
                                            // footer. The tracking event below is sent even when
                                            // the list is empty. In that case it carries only
                                            // act_page.
                                            JSONArray dataArray = hehe.getJSONArray("data");
                                            String remark = hehe.optString("remark");
                                            String name = hehe.optString("name");
                                            ArrayList<DailyTask> dailyTaskItems = new ArrayList<>();
                                            for (int j = 0; j < dataArray.length(); j++) {
                                                JSONObject dataJson = dataArray.optJSONObject(j);
                                                DailyTask dailyTask = DailyTask.fromJson(dataJson);
                                                if (dailyTask != null) {
                                                    dailyTask.setViewType(1001);                                                       //红包
                                                    dailyTaskItems.add(dailyTask);
                                                }
                                            }
                                            RedPacket packet = new RedPacket();
                                            packet.view_type = 10;
                                            packet.setDailyTaskItems(dailyTaskItems);
                                            packet.setName(name);
                                            packet.setRemark(remark);

                                            if (dailyTaskItems.size() != 0) {
                                                tempList.add(packet);
                                            }
                                            HashMap<String, String> params = new HashMap<>();
                                            params.put("act_page", "p_task");
                                            // Adds one key per task, task_list0, task_list1 and so
                                            // on, each mapped to that task's name in list order.
                                            for (int j=0;j<dailyTaskItems.size();j++){
                                                DailyTask task = dailyTaskItems.get(j);
                                                String task_name =  task.getName();
                                                String para =  "task_list"+j;
                                                params.put(para,task_name);
                                            }
                                            EventTracker.onEvent("u_show_new_task", params);
                                        } else {
                                            // For other group types, the entry itself becomes a
                                            // header row (view_type 4) and each child becomes
                                            // view_type 5. A missing or empty data array drops the
                                            // whole group, including its header.
                                            JSONArray dataArray = hehe.optJSONArray("data");
                                            if (dataArray != null && dataArray.length() > 0) {
                                                RedPacket packet = RedPacket.fromJson(hehe);
                                                packet.view_type = 4;
                                                classifyPacket(tempList, packet);
                                                // Packets whose type starts with "activity_task" are
                                                // also collected in temp, which is passed to
                                                // TaskManager once the whole array has been parsed.
                                                if (packet.getType().startsWith("activity_task")) {
                                                    temp.add(packet);
                                                }
                                                for (int j = 0; j < dataArray.length(); j++) {
                                                    RedPacket packet2 = RedPacket.fromJson(dataArray.optJSONObject(j));
                                                    packet2.view_type = 5;
                                                    classifyPacket(tempList, packet2);
                                                    if (packet2.getType().startsWith("activity_task")) {
                                                        temp.add(packet2);
                                                    }
                                                }
                                            }
                                        }
                                    } else if("daily_checkin".equals(show_type)){
                                        // reward_list positions are 0-based k, and k+1 and rank+1
                                        // give 1-based day numbers. Entries before rank go through
                                        // fromJson1, and the entry at rank and later ones go
                                        // through fromJson2. For example, rank 2 sends entries 0
                                        // and 1 to fromJson1, and entries from 2 on to fromJson2,
                                        // each with 3 as the second number.
                                        ArrayList<RedpacketSigned_entity> signedlist = new ArrayList<>();
                                        int rank = hehe.optInt("rank");
                                        // getString and getJSONArray throw when status or
                                        // reward_list is missing, which sends the whole parse to
                                        // the catch.
                                        String status = hehe.getString("status");
                                        JSONArray jsonArrays = hehe.getJSONArray("reward_list");
                                        for (int k=0;k<jsonArrays.length();k++) {
                                            if(k<rank) {
                                                RedpacketSigned_entity signed_entity = RedpacketSigned_entity.fromJson1(jsonArrays.getJSONObject(k),k+1,rank+1);
                                                signedlist.add(signed_entity);
                                            }else if(k == rank) {
                                                RedpacketSigned_entity signed_entity = RedpacketSigned_entity.fromJson2(jsonArrays.getJSONObject(k),k+1,rank+1);
                                                signedlist.add(signed_entity);
                                            }else {
                                                RedpacketSigned_entity signed_entity = RedpacketSigned_entity.fromJson2(jsonArrays.getJSONObject(k),k+1,rank+1);
                                                signedlist.add(signed_entity);
                                            }
                                        }
                                        // The check-in row is built directly, with view_type 8,
                                        // and is added without going through classifyPacket.
                                        RedPacket packet = new RedPacket();
                                        packet.setList(signedlist);
                                        RedPacket.fromJson(hehe);
                                        packet.setStatus(status);
                                        packet.setRank(rank);
                                        packet.view_type = 8;
                                        tempList.add(packet);
                                    }else {
                                        RedPacket packet = RedPacket.fromJson(hehe);
                                        //此处进行 不同模版展示不同view_type标志
                                        if(packet!=null) {
                                            // listview maps to 3, webview to 1 and novice_extract
                                            // to 7. Any other show_type keeps the view_type that
                                            // fromJson produced. Entries for which fromJson
                                            // returns null add no row.
                                            if ("listview".equals(show_type)) {
                                                packet.view_type = 3;
                                            }
                                            if ("webview".equals(show_type)) {
                                                packet.view_type = 1;
                                            }
                                            if ("novice_extract".equals(show_type)) {
                                                packet.view_type = 7;
                                            }
                                            classifyPacket(tempList, packet);
                                            if(packet.getType().startsWith("activity_task")){
                                                temp.add(packet);
                                            }
                                        }
                                    }
                                    // Any entry may carry a novice_list. When it does, a view_type
                                    // 11 row with those items is appended after the entry's own
                                    // row or rows.
                                    JSONArray section = hehe.optJSONArray("novice_list");
                                    if(section!=null&&section.length()>0){
                                        ArrayList<NoviceItem> items = new ArrayList<>();
                                        for (int j = 0; j < section.length(); j++) {
                                            JSONObject itemJson = section.getJSONObject(j);
                                            NoviceItem item = new NoviceItem();
                                            item.setBtnText(itemJson.optString("btn_text"));
                                            item.setExpireTime(itemJson.optString("expire_time"));
                                            item.setImgUrl(itemJson.optString("img_url"));
                                            item.setName(itemJson.optString("name"));
                                            item.setShowType(itemJson.optString("show_type"));
                                            item.setType(itemJson.optString("type"));
                                            items.add(item);
                                        }
                                        RedPacket packet = new RedPacket();
                                        packet.setNovice_list(items);
                                        packet.view_type = 11;
                                        tempList.add(packet);
                                    }
                                }
                                // Runs once per reply with every activity_task packet found. It is
                                // only reached when the data array is non-null.
                                TaskManager.getInstance().updateTasks(temp);
                            }
                            // The refresh broadcast is sent only for replies with code 1.
                            Intent intent = new Intent();
                            intent.setAction("action_refresh_red_packet_list");
                            intent.putExtra("reason", "reason_refresh_red_packet_list");
                            LocalBroadcastManager.getInstance(AppBoxApplication.getHostContext()).sendBroadcast(intent);

                            packetList = tempList;
                        }
                        // The callback gets true whenever the reply parses, even when the code is
                        // not 1 and the list was left unchanged.
                        loading = false;
                        if(callback!=null) {
                            callback.call(true);
                        }
                    } catch (Exception e) {
                        // Any JSON error, including one thrown partway through the entries, lands
                        // here. The partly built tempList is then discarded.
                        loading = false;
                        if(callback!=null) {
                            callback.call(false);
                        }
                    }finally {
                        // 每天最多上传一次任务列表
                        if(needUploadTasks&&UserManager.getInstance().isLogin()&&packetList!=null&&packetList.size()>0) {
                            // Runs in the finally block, after either outcome, and only when the
                            // list is non-empty and the user is logged in. If the parse failed, it
                            // uploads the previous list. The flag and the saved time are updated
                            // before the thread starts, so a later load in the same process does
                            // not upload again.
                            needUploadTasks = false;
                            SharedPrefs.putLong("file_user_data", "last_update_task_time", System.currentTimeMillis());
                            // The background thread iterates this copy rather than packetList,
                            // which a later load may replace. ArrayList.clone copies the list but
                            // shares the RedPacket objects.
                            List<RedPacket> list = (List<RedPacket>)packetList.clone();
                            PriorityThreadFactory.newNamedThread("redpackage_list_upload", new Runnable() {
                                @Override
                                public void run() {
                                    // The upload event sends each packet only as a type and name
                                    // pair. A packet whose fields cannot be put into JSON is
                                    // skipped, and the rest are still sent.
                                    JSONArray jsonArray = new JSONArray();
                                    for(RedPacket packet : list){
                                        try {
                                            JSONObject json = new JSONObject();
                                            String type = packet.getType();
                                            String name = packet.getName();
                                            json.put("type",type);
                                            json.put("name",name);
                                            jsonArray.put(json);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                    HashMap<String, String> params = StatParamsBuilder.buildStatParams(null,"p_task",null,"i_task_detail","");
                                    params.put("all_data",jsonArray.toString());
                                    EventTracker.onEvent("u_all_task_data", params);
                                }
                            }).start();
                        }
                    }
                }
            }

            @Override
            public void OnFailed(int errorCode, String result) {
                // A transport failure leaves packetList, currentPacket and finishedPacket as they
                // were and only clears the loading flag.
                loading = false;
                if(callback!=null) {
                    callback.call(false);
                }
            }
        });
    }

    /**
     * 获取红包列表
     * @return 红包列表
     */
    public ArrayList<RedPacket> getPacketList() {
        // Returns a shallow copy, so callers may add or remove items without touching packetList.
        // The RedPacket objects themselves are shared.
        return (ArrayList<RedPacket>) packetList.clone();
    }

    /**
     * 完成互动任务
     */
    public void completeTask(String taskId, TaskCallback callback){
        // On code 1 the caller is told of success and the list is reloaded. Any other code passes
        // the server's message to onFailed2.
        ApiClient.getInstance().api.startRedEnvelope(UserManager.getInstance().getUserToken(), taskId).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
               // On success the callback runs before the reload. A reply that cannot be parsed is
               // reported as a failure.
               try {
                   JSONObject jsonObject = new JSONObject(result);
                   if (jsonObject.optInt("code") == 1) {
                       if (callback != null) {
                           callback.onSuccess();
                       }
                       reloadPacketList();
                   } else {
                       // getString throws when the reply has no message. The catch then passes the
                       // exception text instead.
                       if(callback!=null)
                           callback.onFailed2(jsonObject.getString("message"));
                   }
               }catch (Exception e){
                   if(callback!=null)
                       callback.onFailed2(e.getLocalizedMessage());
               }
            }

            @Override
            public void OnFailed(int errorCode, String result) {
                if (callback != null) {
                    callback.onFailed2(result);
                }
            }
        });
    }

    /**
     * 获取余额回调
     */
    public interface BalanceCallback{
        /**
         * Called with cash_balance and flash_coin_balance from a code-1 reply.
         */
        void onBalance(double cashBalance, long flashCoinBalane);

        void onFailed3(String message);
    }

    /**
     * 完成任务回调
     */
    public interface TaskCallback{
        /**
         * onSuccess is used only for code-1 replies. onFailed2 receives the server message,
         * exception text or transport result.
         */
        void onSuccess();

        void onFailed2(String message);
    }

    /**
     * 获取余额
     */
    public void queryBalance(String taskId, BalanceCallback callback){
        // No user token is sent here. A reply without data throws and is reported as a failure.
        ApiClient.getInstance().api.getBalance(taskId).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
               try {
                   JSONObject jsonObject = new JSONObject(result);
                   // getLong and getDouble throw when either balance is missing, so the caller
                   // gets onFailed3 and the list is not reloaded.
                   if (jsonObject.optInt("code") == 1) {
                       JSONObject data = jsonObject.optJSONObject("data");
                       long flash_coin_balance = data.getLong("flash_coin_balance");
                       double cash_balance = data.getDouble("cash_balance");
                       if(callback!=null) {
                           callback.onBalance(cash_balance, flash_coin_balance);
                       }
                       // A successful balance query reloads the list and sets the user refresh
                       // flag to false. The other reward calls here set it to true.
                       reloadPacketList();
                       UserManager.getInstance().setNeedRefresh(false);
                   } else {
                       if(callback!=null)
                           callback.onFailed3(jsonObject.getString("message"));
                   }
               }catch (Exception e){
                   if(callback!=null)
                       callback.onFailed3(e.getLocalizedMessage());
               }
            }

            @Override
            public void OnFailed(int errorCode, String result) {
                if (callback != null) {
                    callback.onFailed3(result);
                }
            }
        });
    }

    /**
     * 抢定期红包回调
     */
    public interface OpenPacketCallback {
        /**
         * Values come from the extract reply. The direct-open path passes 0 for cash_flash_coin,
         * false for guide_to_cash and an empty details string.
         */
        void onSucceed(double balance, String details, long extract_crit, long extract_flash_coin, int extract_diamond, int extract_yomob, long cash_flash_coin, boolean guide_to_cash);
        void onFailed(String message);
    }

    /**
     * 抢定期红包
     * @param callback 抢红包回调
     */
    public void openRedPacket(String id, OpenPacketCallback callback) {
        // The list is reloaded first on both success and transport failure, whatever the reply
        // holds. Parse errors report the fixed code -1 text, and transport failures report -2.
        ApiClient.getInstance().api.extractRedEnvelope(UserManager.getInstance().getUserToken(), id,AdManager.isSdkEnabled()?1:0).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                reloadPacketList();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray info = data.optJSONArray("details");
                        String details = "";
                        if (info != null) {
                            // Each detail line ends with a newline. For example, ["a","b"] gives
                            // "a\nb\n".
                            for (int i = 0; i < info.length(); i++) details += info.optString(i) + "\n";
                        }
                        long extrct_crit = data.optLong("extract_crit");
                        long extrct_flash_coin = data.optLong("extract_flash_coin");
                        int extrct_diamond = data.optInt("extract_diamond");
                        int extrct_yomob = data.optInt("yomob", 0);
                        long cash_flash_coin = data.optLong("cash_flash_coin");
                        boolean guide_to_cash = data.optBoolean("guide_to_cash", false);
                        if (callback != null) {
                            callback.onSucceed(data.optDouble("extract_cash"), details,extrct_crit,extrct_flash_coin,extrct_diamond,extrct_yomob,cash_flash_coin, guide_to_cash);
                        }
                        // User info is refreshed only after a code-1 reply has been handed to the
                        // callback.
                        UserManager.getInstance().refreshUserInfo();//刷新个人信息
                    } else {
                        if(callback!=null)
                            callback.onFailed(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    if(callback!=null)
                        callback.onFailed("拆开红包失败code=-1");
                }
            }

            @Override
            public void OnFailed(int errorCode, String result) {
                reloadPacketList();
                if (callback != null) {
                    callback.onFailed("拆开红包失败code=-2");
                }
            }
        });
    }

    /**
     * 直接打开红包
     * @param packetId 红包id
     * @param callback 抢红包回调
     */
    public Call<ResponseBody> openRedPacketDirect(String packetId, OpenPacketCallback callback) {
        // The callback is used without null checks, so callers must pass one. extract_cash is read
        // with getDouble, so a reply without it is reported as the code -1 failure. The list is
        // not reloaded here.
        Call<ResponseBody> call = ApiClient.getInstance().api.openDirect(UserManager.getInstance().getUserToken(), packetId);
        call.enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        long extrct_crit = data.optLong("extract_crit");
                        long extract_new_user_flash_coin = data.optLong("extract_flash_coin");
                        int extrct_diamond = data.optInt("extract_diamond");
                        int extract_new_user_yomob = data.optInt("yomob", 0);
                        callback.onSucceed(data.getDouble("extract_cash"), "",extrct_crit,extract_new_user_flash_coin,extrct_diamond,extract_new_user_yomob,0L,false);
                        UserManager.getInstance().setNeedRefresh(true);
                    } else {
                        callback.onFailed(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    callback.onFailed("拆开红包失败code=-1");
                }
            }

            @Override
            public void OnFailed(int errorCode, String result) {
                callback.onFailed(result);
            }
        });
        return call;
    }

    /**
     * 上报阅读时长
     * @param readingTime 阅读时长
     */
    public void reportReadTime(long readingTime, String source,boolean count) {
        // Does nothing unless a packet is ongoing. The remaining time is captured before the
        // request, and after a success reply the packet is set to that value minus readingTime.
        // For example, 600 left and 120 read gives 480.
        if(currentPacket!=null){
            long leftTime = currentPacket.getLeftTime();
            // readingTime is sent as its decimal string.
            ApiClient.getInstance().api.reportAppCharge(UserManager.getInstance().getUserToken(), currentPacket.getPacketId(), source, readingTime+"").enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String result) {
                    if(currentPacket != null) {
                        currentPacket.setLeftTime(leftTime - readingTime);
                    }

                    JSONObject jsonObject;
                    boolean optimize_flag;
                    int need_charged_time;
                    boolean reload = false;
                    try {
                        jsonObject = new JSONObject(result);
                        // The -1012 code shows a long toast. The rest of the reply is still read
                        // after that.
                        if (jsonObject.optInt("code") == -1012) {
                            UserManager.getInstance().setLoggedIn(true);
                            ToastUtils.show(AppBoxApplication.getHostContext(), "您的账号已在其它设备登录", Toast.LENGTH_LONG);
                        }
                        // The list is reloaded when optimize_flag is false or need_charged_time is
                        // 0 or less. A reply without data throws inside the try, and the catch is
                        // empty, so no reload happens.
                        JSONObject data = jsonObject.optJSONObject("data");
                        need_charged_time = data.optInt("need_charged_time");
                        optimize_flag = data.optBoolean("optimize_flag");
                        if(!optimize_flag || need_charged_time <= 0){
                            reload = true;
                        }
                    } catch (Exception e) {
                    }
                    if(reload){
                        reloadPacketList();
                    }
                }

                @Override
                public void OnFailed(int errorCode, String result) {

                }
            });
        }

    }

    /**
     * 互动任务状态刷新拉取
     */
    public void refreshTaskState() {
        // Any success reply, whatever its content, triggers a list reload. Failures are ignored.
        ApiClient.getInstance().api.refreshTasks(UserManager.getInstance().getUserToken()).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                reloadPacketList();
            }

            @Override
            public void OnFailed(int errorCode, String result) {

            }
        });
    }

    /**
     * 根据接口返回的display字段取值执行相应的操作
     * @param context 上下文环境
     */
    public void showCheckResultDialog(Context context) {
        // Chooses the dialog from the display value last copied by classifyPacket. Values other
        // than these three, such as the initial "no_display", show nothing.
        if("task_fail".equals(display)) {//任务失败
            DialogHelper.showSpecialRedpacketTaskCheckFailDialog(context);
        }else if("task_success".equals(display)) {//已达标
            DialogHelper.showSpecialRedpacketTaskCheckSuccessDialog(context,plusCheckShown);
        }else if("task_invalid".equals(display)) {//任务失效
            DialogHelper.showSpecialRedpacketTaskCheckFailDialog2(context);
        }
    }

    public RedPacket getInitialPacket(){
        // Scans the live packetList, not a copy, and returns the first packet of any type whose
        // status is "initial". It returns null when there is none.
        for (RedPacket packet:packetList){
            if("initial".equals(packet.getStatus()))
                return packet;
        }
        return null;
    }

    /**
     * 激活互动任务提交额外操作结果
     */
    public void extractPluginReward(Activity activity, String taskId, String startState){
        // Nothing is done if the given activity has already been destroyed. A null activity is not
        // checked and is passed on to the popup.
        ApiClient.getInstance().api.extractPlugin(UserManager.getInstance().getUserToken(), taskId).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                if(activity!=null&&activity.isDestroyed())
                    return;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if(jsonObject.optInt("code") == 1){
                        JSONObject data = jsonObject.optJSONObject("data");
                        double extract_cash = data.optDouble("extract_cash");
                        int extract_flash_coin = data.optInt("extract_flash_coin");
                        // The result popup appears only when cash or coins are positive. The
                        // refresh flag and list reload follow any code-1 reply.
                        if(extract_cash>0||extract_flash_coin>0)
                            PopupHelper.showPluginTaskResult(activity, extract_cash, startState,extract_flash_coin);
                        UserManager.getInstance().setNeedRefresh(true);
                        reloadPacketList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int errorCode, String result) {

            }
        });
    }

    /**
     * 激活任务提交
     */
    public void submitTaskResult(String startState, String taskId){
        // This request carries no user token. A non-empty toast text from a code-1 reply is shown
        // with the finished icon.
        ApiClient.getInstance().api.submitResult(taskId, startState).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if(jsonObject.optInt("code") == 1){
                        JSONObject data = jsonObject.optJSONObject("data");
                        if(data != null){
                            String toast = data.optString("toast");
                            if(!TextUtils.isEmpty(toast)){
                                FlashToast.showHtmlToast(AppBoxApplication.getHostContext(), R.drawable.read_finished_icon,toast,"");
                            }
                        }
                        UserManager.getInstance().setNeedRefresh(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int errorCode, String result) {
            }
        });
    }

    /**
     * 请求插件或其他入口的阅读奖励
     */
    public Call<ResponseBody> requestPluginReward(String taskId,String currentId,String status,String read_source,String entrance_type,OnResultListener listener) {
        // Overload that passes count as true. Note that entrance_type moves from before the
        // listener to the last position in the full form.
        return requestPluginReward(taskId, currentId, status, read_source,listener,true,entrance_type);
    }

    /**
     * 请求插件或其他入口的阅读奖励
     * @param taskId 任务id
     * @param status 阅读状态
     * @param callback 结果回调
     * @param entrance_type 入口类型，为空时使用app_plugin
     */
    public Call<ResponseBody> requestPluginReward(String taskId, String currentId, String status, String read_source, OnResultListener callback, boolean count, String entrance_type) {
        // Returns null when the user is not logged in. A blank entrance_type falls back to
        // app_plugin, and that value is sent in two request fields.
        if(!UserManager.getInstance().isLogin()) {
            return null;
        }
        if(StringUtils.isBlank(entrance_type))
            entrance_type = "app_plugin";
        Call<ResponseBody> call = ApiClient.getInstance().api.pluginReward(UserManager.getInstance().getUserToken(), taskId, currentId, AdManager.isSdkEnabled()?1:0,status,read_source,entrance_type,entrance_type);
        // The anonymous callback can only capture effectively final locals. entrance_type is
        // reassigned above, so its final value is copied into type.
        String type = entrance_type;
        call.enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.getInt("code");

                    if (ret == 1) {
                        JSONObject info = jsonObject.getJSONObject("data");
                        String flash_coin = info.optString("extract_flash_coin");
                        int need_read_time = info.optInt("need_read_time");
                        int total_read_time = info.optInt("total_time");
                        info.optInt("show_reward", 0);
                        String balance = info.optString("common_balances");
                        int readTime = info.has("read_count") ? info.optInt("read_count", 0) : 0;
                        JSONObject reward = info.optJSONObject("read_count_reward");
                        int reward_count = 0;
                        int video_flash = 0;
                        String rewardBottomText = "";
                        String video_button = "";
                        String rewardTopText = "";
                        int reward_flash = 0;
                        int reward_num = 0;
                        if(reward!=null){
                            video_button = reward.optString("video_button");
                            rewardBottomText = reward.optString("next_reward_info");
                            rewardTopText = reward.optString("reward_info");
                            video_flash = reward.optInt("video_flash");
                            reward_flash = reward.optInt("reward_flash");
                            reward_num = reward.optInt("reward_num");
                            reward_count = reward.optInt("reward_count");
                        }
                        int totalCount = info.has("total_count") ? info.optInt("total_count", 0) : 0;
                        int circle_times = -1;
                        if(info.has("circle_times")){
                            circle_times = info.optInt("circle_times");
                        }

                        // The reward flag is set when coins are present. When the coin string is
                        // empty, it is set only while status is "reading".
                        if(!TextUtils.isEmpty(flash_coin)&&!"0".equals(flash_coin)) {
                            ReadTimeManager.setRewardFlag(true);
                            ReadTimeManager.setCurrentReadSource(flash_coin);
                        } else if (TextUtils.isEmpty(flash_coin) && !"0".equals(flash_coin)) {
                            if ("reading".equals(status)) {
                                ReadTimeManager.setRewardFlag(true);
                                ReadTimeManager.setCurrentReadSource(flash_coin);
                            }
                        }
                        if(reward_count!=0&&reward_num!=0) {
                            ReadTimeManager.setRewardRetryCount(reward_flash);
                            ReadTimeManager.setPendingCounts(reward_num, reward_count);
                        }
                        ReadTimeManager.setReadTimeEnabled(info.optInt("need_click", 1) == 1);
                        ReadTimeManager.setLastRewardDesc(rewardTopText);
                        ReadTimeManager.setLastRewardTitle(video_button);
                        ReadTimeManager.setLastRewardTag(rewardBottomText);
                        ReadTimeManager.setRewardCount(video_flash);
                        ReadTimeManager.setStartEndPositions(readTime, totalCount);
                        if(Objects.equals(status, "reading")){
                            ReadTimeManager.setElapsedReadTime(0L);
                        }
                        ReadTimeManager.rewardLoading = info.optBoolean("is_time_draw",false);
                        ReadTimeManager.feedPosition = info.optInt("current_red_count",0);
                        ReadTimeManager.currentAdId = info.optString("ad_status","0");
                        ReadTimeManager.setReadSequence(need_read_time);
                        ReadTimeManager.setLastRewardSource(balance);
                        // A negative circle_times means the key was absent, and in that case the
                        // max read count is left unchanged.
                        if(circle_times >= 0){
                            ReadTimeManager.setMaxReadCount(circle_times);
                        }
                        ReadTimeManager.setReadTimeLimit(total_read_time);
                        if(Objects.equals(status, "reading")){
                            HashMap<String, String> params = new HashMap<>();
                            params.put("channel_type", type);
                            EventTracker.onEvent("feed_read_count", params);
                        }
                        // On the first small_video read that pays coins, read timing is paused and
                        // a video dialog is shown on the current activity, if there is one.
                        if("small_video".equals(type)&&readTime ==1){
                            if(!TextUtils.isEmpty(flash_coin)&&!"0".equals(flash_coin)) {
                                ReadTimeManager.onActivityPaused();
                                Activity activity = PageShowRecorder.getInstance().getCurrentActivity();
                                if(activity!=null) {
                                    DialogHelper.showVideoDialog(activity, flash_coin,99);
                                }
                            }
                        }
                        // The caller is told of success before the optional count-reward toast
                        // below.
                        if(callback!=null)
                            callback.onResult(true, status);

                        if(info.has("app_plugin_count_reward")){
                            JSONObject count_reward = info.optJSONObject("app_plugin_count_reward");
                            String info2 = count_reward.optString("reward_info");
                            int reward_flash2 = count_reward.optInt("reward_flash");
                            // The toast is shown only when the count reward has a positive
                            // reward_flash and non-empty text.
                            if(reward_flash2>0&&!TextUtils.isEmpty(info2))
                                FlashToast.showHtmlToast(AppBoxApplication.getHostContext(), R.drawable.read_finished_icon,info2,"");
                        }
                    }else {
                        if(callback!=null)
                            callback.onResult(false, status);
                    }
                    UserManager.getInstance().setNeedRefresh(true);
                } catch (Exception e) {
                   if(callback!=null)
                       callback.onResult(false, status);
                }
            }

            @Override
            public void OnFailed(int errorCode, String result) {
                if(callback!=null)
                    callback.onResult(false, status);
            }
        });
        return call;
    }

    /**
     * 记录定期红包与快捷栏任务的状态，并将红包加入列表
     */
    private void classifyPacket(ArrayList<RedPacket> tempList, RedPacket packet) {
        // Always appends the packet to tempList at the end. Before that, it records the novice or
        // daily status fields and, for the shortcut-bar packet, updates display and
        // RedPacketHolder and may show a toast.
        String type = packet.getType();
        if("novice".equals(packet.getType())||"daily".equals(packet.getType())) {
            if(StringUtils.isEqual(packet.getStatus(), "ongoing")) {
                currentPacket = packet;
            }
            // Only novice packets, not daily ones, count as initial packets.
            if(StringUtils.isEqual(packet.getStatus(), "initial")&&StringUtils.isEqual(packet.getType(),"novice")) {
                hasInitialPacket = true;
                initialPacketId = packet.getPacketId();
            }
            if(StringUtils.isEqual(packet.getStatus(), "finished")) {
                hasFinishedPacket = true;
                finishedPacket = packet;
            }
        }
        if("hot_seat_icon_task".equals(packet.getType())){//快捷栏
            // This is the field read by showCheckResultDialog, so it reflects the last
            // shortcut-bar packet parsed.
            display = packet.getDisplay();
            Context appContext = AppBoxApplication.getHostContext();
            RedPacketHolder.redPacket = packet;
            if(packet!=null){
                String status1 = packet.getStatus();
                int rank = packet.rank;
                String display = packet.getDisplay();
                String msg = "";
                // For the three explicit display values, the toast is shown only for ongoing
                // status. It has no de-duplication, so it repeats on each reload.
                if("task_fail".equals(display)){
                    if("ongoing".equals(status1)){
                        msg = "快捷栏任务失效，任务计时停止，请重新完成快捷栏任务～";
                        ToastUtils.show(appContext, msg, Toast.LENGTH_LONG);
                    }
                }else if("task_success".equals(display)){
                    if("ongoing".equals(status1)){
                        msg = "快捷栏任务正在计时中～";
                        ToastUtils.show(appContext, msg, Toast.LENGTH_LONG);
                    }
                }else if("task_invalid".equals(display)){
                    if("ongoing".equals(status1)){
                        msg = "快捷栏任务失效，任务计时停止，请重新完成快捷栏任务～";
                        ToastUtils.show(appContext, msg, Toast.LENGTH_LONG);
                    }
                }else {
                    //status:"phasic_finished",//阶段性完成任务
                    //status:"ongoing",//任务进行中
                    if("ongoing".equals(status1)){//任务进行中
                        // The ongoing message has no immediate toast. It goes through the
                        // de-duplication check below.
                        msg = "快捷栏任务正在计时中～";

                    }else if("finished".equals(status1) || "phasic_finished".equals(status1)){//任务结束
                        // Finished messages exist only for rank 0, 1 and 2. Any other rank leaves
                        // msg empty, so no toast is shown.
                        if(rank==0){
                            msg = "闪电盒子快捷栏任务第1弹已完成，请到任务界面领取奖励";
                        }else if(rank==1){
                            if("phasic_finished".equals(status1)) {
                                msg = "闪电盒子快捷栏任务第2弹今天的时长已完成，请明天继续加油～";
                            }else {
                                msg = "闪电盒子快捷栏任务第2弹已完成，请到任务界面领取奖励";
                            }
                        }else if(rank==2){
                            if("phasic_finished".equals(status1)) {
                                msg = "闪电盒子快捷栏任务第3弹今天的时长已完成，请明天继续加油～";
                            }else {
                                msg = "闪电盒子快捷栏任务第3弹已完成，请到任务界面领取奖励";
                            }
                        }
                    }

                    if(!TextUtils.isEmpty(msg)){

                        long last_show_time =SharedPrefs.getLong2("home_data_cache_time","key_last_show_time",0L);
                        String last_show_status =SharedPrefs.getString2("home_data_cache_time","key_last_show_status","");
                        // The key joins status and rank. For example, "finished" at rank 1 gives
                        // "finished1". A toast is shown only when this key differs from the saved
                        // one, so each state shows its toast once until a different state is seen.
                        String key = status1+rank;
                        // 同一状态只提示一次
                        if(TextUtils.isEmpty(last_show_status)||!last_show_status.equals(key)){
                            SharedPrefs.putString("home_data_cache_time","key_last_show_status",key);
                            SharedPrefs.putLong("home_data_cache_time","key_last_show_time",System.currentTimeMillis());
                            ToastUtils.show(appContext, msg, Toast.LENGTH_LONG);
                        }
                    }

                }
            }
        }
        // Added for every type, so classification never filters packets out of the list.
        tempList.add(packet);
    }

    /**
     * 摘要:
     *      回调结果监听器
     */
    public interface BooleanCallback {
        /**
         * Receives true when the request succeeded and its reply was handled, and false otherwise.
         * The requests above that take this callback decide which case each outcome falls under.
         */
        void call(boolean success);
    }

}

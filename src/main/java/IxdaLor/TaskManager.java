/*
 * Tracks timed tasks per app package: updateTasks syncs a map of TaskItem entries with the latest
 * RedPacket list, and the activity resume and pause callbacks start and stop timing for a package
 * found in that map. On resume, an eligible item records a start time and schedules a main-thread
 * check after its remaining seconds. On pause, or when that check fires, the elapsed seconds are
 * sent to the server, whose reply replaces the remaining time. Cancelling pending checks before
 * items leave the map keeps old runnables from reporting for packages that are no longer tracked.
 */
package IxdaLor;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.contentprovider.ApkContentProvider;
import c.l.a.model.RedPacket;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class TaskManager {

    /**
     * Keyed by package name. It stays null until the first non-null updateTasks call, so every
     * reader checks for null first.
     */
    private Map<String ,TaskItem> taskPackageMaps;
    private static TaskManager instance;

    Handler handler;
    private TaskManager(){
       initHandler();
    }

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each build one with
     * its own handler.
     */
    public synchronized static TaskManager getInstance(){
        if(instance == null){
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * Reconciles the tracked items with the server list. A null list cancels all pending checks
     * and empties the map but keeps it non-null.
     */
    public void updateTasks(List<RedPacket> redPackageList){
        if(redPackageList == null){
            if(taskPackageMaps != null){
                for(Map.Entry<String,TaskItem> entry : taskPackageMaps.entrySet()){
                    TaskItem taskItem = entry.getValue();
                    if(taskItem != null){
                        taskItem.cancelStatusCheck();
                    }
                }
                taskPackageMaps.clear();
            }
            return;
        }

        if(taskPackageMaps != null){
            // Removing through the map while iterating its entry set is allowed because the map is
            // a ConcurrentHashMap.
            Iterator<Map.Entry<String,TaskItem>> itTaskMaps = taskPackageMaps.entrySet().iterator();
            while (itTaskMaps.hasNext()){
                Map.Entry<String,TaskItem> entry = itTaskMaps.next();
                String packageName = entry.getKey();
                boolean exist = false;
                // The loop runs to the end even after a match; any entry whose package matches
                // keeps its item.
                for(RedPacket redPacket : redPackageList){
                    if(packageName.equals(redPacket.package_name)){
                        exist = true;
                    }
                }
                //the packageName not exist in redPackageList, should removed from taskPackageMaps
                if(!exist){
                    TaskItem removedItem = entry.getValue();
                    if(removedItem != null){
                        removedItem.cancelStatusCheck();
                    }
                    taskPackageMaps.remove(packageName);
                }
            }
            //update existing task items and add the new ones
            for(RedPacket redPacket : redPackageList){
                // An existing item keeps its startTime and any scheduled check, so a task refresh
                // while the app is in the foreground does not reset the timing in progress.
                if(taskPackageMaps.containsKey(redPacket.package_name)){
                    TaskItem taskItem = taskPackageMaps.get(redPacket.package_name);

                    long totalTime = taskItem.totalTime;
                    long totalTimeNew = redPacket.getLeftTime();
                    taskItem.totalTime = totalTimeNew;
                    taskItem.status = redPacket.getStatus();
                    taskItem.rank = redPacket.rank;
                    if(totalTime != totalTimeNew){
                        if(taskItem.checkRunnable != null){
                        }
                    }
                }else{
                    TaskItem taskItem = new TaskItem();
                    taskItem.totalTime = redPacket.getLeftTime();
                    taskItem.packageName = redPacket.package_name;
                    taskItem.status = redPacket.getStatus();
                    taskItem.rank = redPacket.rank;
                    taskPackageMaps.put(taskItem.packageName,taskItem);
                }
            }

        }else{
            // First non-null call: every entry is new. A repeated package name overwrites the
            // earlier item under the same key.
            taskPackageMaps = new ConcurrentHashMap<>();
            //add all task
            for(RedPacket redPacket : redPackageList){
                TaskItem taskItem = new TaskItem();
                taskItem.totalTime = redPacket.getLeftTime();
                taskItem.packageName = redPacket.package_name;
                taskItem.status = redPacket.getStatus();
                taskItem.rank = redPacket.rank;
                taskPackageMaps.put(taskItem.packageName,taskItem);
            }
        }
    }

    public void initHandler(){
        // Bound to the main looper, so status checks and toasts run on the UI thread whichever
        // thread posts them.
        handler  = new Handler(Looper.getMainLooper());
    }

    /**
     * Timing starts only when isEnabledFor allows it; otherwise startTime is reset to -1 so a
     * later pause reports nothing.
     */
    public void onActivityResume(final String packageName,String activityName){
        if(taskPackageMaps != null) {
            TaskItem taskItem = taskPackageMaps.get(packageName);
            if(taskItem != null){
                boolean isEnable = taskItem.isEnabledFor("resume");
                if(isEnable){

                    taskItem.startTime = System.currentTimeMillis();
                    // A remaining time of 0 still schedules the check, which then runs with no
                    // delay; a negative value schedules nothing.
                    if(taskItem.totalTime >= 0){
                        taskItem.checkStatusDelayed();
                    }
                }else{
                    taskItem.startTime = -1;
                }

            }
        }
    }

    public void onActivityPause(String packageName, String activityName){


        if(taskPackageMaps != null){
            TaskItem taskItem = taskPackageMaps.get(packageName);
            if(taskItem != null){

                boolean isEnable = taskItem.isEnabledFor("pause");
                if(isEnable){
                    // getElapsedSeconds returns -1 when no start was recorded, and
                    // requestServerOrAddTime ignores -1, so a pause without a matching enabled
                    // resume sends no request.
                    long addTime = taskItem.getElapsedSeconds();
                    taskItem.requestServerOrAddTime(packageName, addTime, "pause");
                }else{
                    taskItem.startTime = -1;
                }


            }
        }
    }





    /**
     * False both when nothing has been loaded yet and when the package is absent.
     */
    public boolean isPackageInTaskMaps(String packageName){
        boolean enable = false;
        if(taskPackageMaps == null){
            return false;
        }
        enable = taskPackageMaps.containsKey(packageName);

        return enable;
    }


    /**
     * Asks the app's content provider through a call method. A null result gives false, and a
     * Bundle without the task_enable key also reads as false.
     */
    public static boolean isTaskEnabled(Context context,String packageName){
        Bundle extras = new Bundle();
        extras.putString("packageName",packageName);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(ApkContentProvider.CONTENT_URI);

        Bundle result = ProviderCaller.call(resolver, uri, "method_plugin_active_task_check", null, extras);
        if(result != null){
            return result.getBoolean("task_enable");
        }
        return false;
    }

    /**
     * Posts through the main handler so callers on network or binder threads can show a toast.
     */
    private void showToast(final String content){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(AppBoxApplication.getHostContext(), content, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Per-package timing state. Its fields are read and written from the main thread and from
     * network callbacks without locking.
     */
    class TaskItem{
        private TaskItem(){

        }
        long totalTime;
        String packageName;
        String status;
        int rank;
        /**
         * -1 means not currently timing; otherwise it holds the wall-clock millisecond when
         * counting began.
         */
        long startTime = -1;
        /**
         * Set while a report is pending, so a pause and a fired check cannot send overlapping
         * reports.
         */
        volatile boolean requestInFlight = false;
        /**
         * The pending delayed check, or null when none is scheduled; cancelStatusCheck clears it.
         */
        Runnable checkRunnable;
        /**
         * The three timestamps throttle their reminder toasts separately, to at most one per
         * 600000 ms, which is ten minutes.
         */
        long lastNotificationToastTime = 0;
        long lastBgServiceToastTime = 0;
        long lastWxLoginToastTime = 0;

        @Override
        public String toString() {
            return "packageName="+packageName+"  totalTime="+totalTime+"  startTime="+startTime;
        }

        /**
         * Only the "ongoing" status can enable timing. Every other package in that state is
         * enabled outright, but com.tencent.mm also needs an enabled notification listener and
         * WxLoginChecker.isLoggedIn(). Reminder toasts appear only for the "resume" behavior.
         */
        boolean isEnabledFor(String behavior) {
            if("ongoing".equals(this.status)) {
                if ("com.tencent.mm".equals(this.packageName)) {

                    boolean notificationServiceEnable = NotificationPermissionUtils.isNotificationListenerEnabled(AppBoxApplication.getHostContext());
                    if (!notificationServiceEnable) {
                        if("resume".equals(behavior)) {
                            // A zero timestamp means the toast was never shown. After that, it
                            // repeats only when more than ten minutes have passed, e.g. a resume
                            // at 650000 ms after the last toast shows it again.
                            if (lastNotificationToastTime == 0 || (System.currentTimeMillis() - lastNotificationToastTime) > 600000) {
                                lastNotificationToastTime = System.currentTimeMillis();
                                showToast(AppBoxApplication.getHostContext().getResources().getString(R.string.not_open_notification_service));
                            }
                        }
                        return false;
                    }else{

                        //wechat current notification service enabled

                        if("resume".equals(behavior)) {
                            if (RomUtils.isVivo()) {
                                boolean[] result = NotificationPermissionUtils.checkVivoPermission(AppBoxApplication.getHostContext());
                                //has install wechat app and check permission list is empty
                                if (result[0] && !result[1]) {
                                    if (lastBgServiceToastTime == 0 || (System.currentTimeMillis() - lastBgServiceToastTime) > 600000) {
                                        lastBgServiceToastTime = System.currentTimeMillis();
                                        showToast(AppBoxApplication.getHostContext().getResources().getString(R.string.not_open_notification_bg_service));
                                    }

                                }

                            }
                        }
                    }
                    // The listener check passed, so the login state alone decides whether timing
                    // is enabled.
                    boolean wxLogin = WxLoginChecker.isLoggedIn();
                    if(wxLogin){
                         if("resume".equals(behavior)) {
                             if (lastWxLoginToastTime == 0 || (System.currentTimeMillis() - lastWxLoginToastTime) > 600000) {
                                 lastWxLoginToastTime = System.currentTimeMillis();
                                 showToast(AppBoxApplication.getHostContext().getResources().getString(R.string.wx_active_task_ongoing));
                             }
                         }
                    }
                    return wxLogin;
                }else{
                    return true;
                }
            }else if("finished".equals(this.status) || "phasic_finished".equals(this.status) || "extracted".equals(this.status)){
                return false;
            }
            return false;
        }


        /**
         * Reports addTime seconds to the server and cancels the pending check before the request
         * goes out. The request is skipped while another report is pending, or when addTime is -1
         * because timing never started.
         */
        private void requestServerOrAddTime(String packageName,long addTime,String behavior){
            if(requestInFlight)
                return;
            if(addTime == -1)
                return;
            requestInFlight = true;
            // Move the start forward past the reported seconds so a later report covers only new time.
            if(startTime != -1){
                // Example: start 10000 ms, now 25500 ms gives 15 seconds, and start moves to 25000
                // ms, so the leftover 500 ms counts in the next report.
                startTime += addTime * 1000;
            }
            cancelStatusCheck();
            ApiClient.getInstance().api.addActiveTaskTime(UserManager.getInstance().getToken(),packageName,addTime+"").enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String response) {
                    // Cleared before parsing, so a malformed reply cannot leave reporting blocked.
                    requestInFlight = false;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int resultCode = jsonObject.optInt("code");
                        if(resultCode == 1){
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            long leftTime = dataObject.optLong("need_charge_time");
                            String status = dataObject.optString("status");
                            // The server's remaining seconds become the delay for any later
                            // checkStatusDelayed call.
                            totalTime = leftTime;
                            if("finished".equals(status) || "phasic_finished".equals(status)){
                                String content = "";
                                // Ranks 0 to 3 each pick their own finished message. Any other
                                // rank leaves content empty, and no toast is shown.
                                if(rank == 0){
                                    content = AppBoxApplication.getHostContext().getString(R.string.wx_active_task_1_finished_1);
                                }else if(rank == 1){
                                    content = AppBoxApplication.getHostContext().getString(R.string.wx_active_task_2_finished_1);
                                }else if(rank == 2){
                                    content = AppBoxApplication.getHostContext().getString(R.string.wx_active_task_3_finished_1);
                                }else if(rank == 3){
                                    content = AppBoxApplication.getHostContext().getString(R.string.wx_active_task_4_finished);
                                }

                                if(!TextUtils.isEmpty(content)) {
                                    showToast(content);
                                }
                                // Refreshing the packet list fetches new task data after
                                // completion; the callback result is ignored here.
                                RedPacketManager.getInstance().refreshPacketList(new RedPacketManager.BooleanCallback() {
                                    @Override
                                    public void call(boolean result) {

                                    }
                                });
                            }else{
                                if(checkRunnable != null){
                                    checkStatusDelayed();
                                }

                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void OnFailed(int errorCode, String message) {
                    // Only the in-flight flag is reset on failure. totalTime and startTime keep
                    // their values, so the seconds already moved past startTime are not sent
                    // again.
                    requestInFlight = false;
                }
            });
        }
        /**
         * Returns whole seconds since startTime, truncated by integer division, or -1 when not
         * timing.
         */
        long getElapsedSeconds(){
            if(startTime == -1){
                return  -1;
            }
            long addTime = ((System.currentTimeMillis() - startTime)/1000);


            return addTime;
        }
        /**
         * Replaces any earlier check with one that fires after totalTime seconds, e.g. 120 gives a
         * 120000 ms delay. When it fires, it reports the elapsed time the same way a pause does.
         */
        void checkStatusDelayed(){
            cancelStatusCheck();
            checkRunnable = new Runnable() {
                @Override
                public void run() {

                    long addTime = getElapsedSeconds();
                    requestServerOrAddTime(packageName,addTime,"check_time_finished");
                }
            };
            handler.postDelayed(checkRunnable,totalTime*1000);
        }

        /**
         * Removing the callback from the handler keeps a stale check from firing after the item is
         * updated or dropped.
         */
        void cancelStatusCheck(){
            if(checkRunnable != null){
                handler.removeCallbacks(checkRunnable);
                checkRunnable = null;
            }
        }
    }
}

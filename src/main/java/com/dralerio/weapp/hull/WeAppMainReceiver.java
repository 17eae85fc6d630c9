/*
 * Routes two broadcasts that stay inside this app's package between its processes. A main
 * broadcast carries the sender's process name and has the receiver start that process through
 * WeAppActivityManager. A back broadcast wraps an intent, and what happens next depends on that
 * intent. With no task class name it is parked as the pending share intent, which shareBackToWeApp
 * later launches with an error code. With a class name, the named ProcessTask is created and run,
 * and on success its return intent and request code are kept under the task name until
 * handleProcessTaskResult launches it. Pending state is static, so the result methods only find
 * entries in the process that received the broadcast.
 */
package com.dralerio.weapp.hull;

import IxdaLor.Logger;
import IxdaLor.ProcessTask;
import IxdaLor.ProcessUtils2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dralerio.weapp.engine.WeAppActivityManager;

import java.util.HashMap;

public class WeAppMainReceiver extends BroadcastReceiver {

    /**
     * Holds at most one share intent; a newer back broadcast without a task class replaces it.
     */
    private static Intent pendingShareIntent;

    private final static String logTag = WeAppMainReceiver.class.getSimpleName();

    @Keep
    public static void sendBackAction(Context context, Intent backIntent) {
        if (backIntent != null) {
            Intent intent = new Intent();
            intent.setAction("com.dralerio.weapp.ACTION_BACK");
            intent.addCategory("android.intent.category.DEFAULT");
            // setPackage limits delivery to receivers inside this app's package.
            intent.setPackage(context.getPackageName());
            intent.putExtra("back_intent", backIntent);
            context.sendBroadcast(intent);
        }
    }

    @SuppressWarnings("unused")
    @Keep
    public static void shareBackToWeApp(Context context, int errorCode) {
        if (pendingShareIntent != null) {
            pendingShareIntent.putExtra("share_error_code", errorCode);
            pendingShareIntent.putExtra("share_back", true);
            context.startActivity(pendingShareIntent);
            // Cleared after one launch, so further calls do nothing until another share intent is
            // parked.
            pendingShareIntent = null;
        }
    }

    static void sendMainAction(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.dralerio.weapp.ACTION_MAIN");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(context.getPackageName());
        // onReceive uses this name to choose the process to start and ignores the broadcast if the
        // name is empty.
        intent.putExtra("process_name", ProcessUtils2.getCurrentProcessName(context));
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(logTag, "receive action:" + intent.getAction());
        if ("com.dralerio.weapp.ACTION_MAIN".equals(intent.getAction())) {
            String processName = intent.getStringExtra("process_name");
            if (!TextUtils.isEmpty(processName)) {
                Logger.debug(logTag, "receive main action, start process:" + processName);
                WeAppActivityManager.get().startProcess(context, processName);
            }
        } else if ("com.dralerio.weapp.ACTION_BACK".equals(intent.getAction())) {
            //接收启动任务事件

            Intent value = intent.getParcelableExtra("back_intent");
            // An intent without a task class name counts as a share return and is only stored, not
            // run.
            if (TextUtils.isEmpty(value.getStringExtra("task_class_name"))) {
                pendingShareIntent = value;
                return;
            }

            String className = value.getStringExtra("task_class_name");
            Intent data = value.getParcelableExtra("task_data");

            try {
                String info = "";
                // Passing false delays static initialisation until newInstance; an unknown class
                // throws and ends in the catch below, where it is only logged.
                Class<?> clazz = Class.forName(className, false, WeAppMainReceiver.class.getClassLoader());
                if (clazz != null) {
                    // newInstance needs an accessible no-argument constructor, and classes that
                    // are not ProcessTask are never instantiated.
                    Object obj = ProcessTask.class.isAssignableFrom(clazz) ? clazz.newInstance() : null;
                    if (obj instanceof ProcessTask) {
                        if (((ProcessTask) obj).processTask(context, data)) {
                            info = "ProcessTask processTask successful";

                            //保存后续要打开的任务信息
                            String taskName = value.getStringExtra("task_name");
                            Intent dataBackWeApp = value.getParcelableExtra("task_data_back_weapp");
                            PendingTask pendingTask = new PendingTask();
                            pendingTask.backIntent = dataBackWeApp;
                            // Falls back to 0 when the wrapped intent carries no request code.
                            int request_code=value.getIntExtra("request_code",0);
                            pendingTask.requestCode = request_code;
                            // A repeated task name overwrites the earlier entry, so only the
                            // latest return intent for that name survives.
                            pendingTasks.put(taskName, pendingTask);
                        } else {
                            info = "ProcessTask processTask failed";
                        }
                    } else {
                        info = "ProcessTask isnt processTask";
                    }
                } else {
                    info = "ProcessTask no processTask";
                }
                Logger.info(logTag, info);
            } catch (Exception e) {
                Logger.info(logTag, "ProcessTask Exception e=" + e.getMessage());
            }
        }
    }

    class PendingTask {
        Intent backIntent;
        int requestCode;
    }

    /**
     * Shared by onReceive and handleProcessTaskResult; an entry leaves the map only when its
     * result is delivered.
     */
    private static HashMap<String, PendingTask> pendingTasks = new HashMap<>();


    //将任务结果带回发起任务的小程序
    @SuppressWarnings("unused")
    @Keep
    public static void handleProcessTaskResult(Context context, Intent request_intent, String task_name){
        // remove makes each stored task deliver at most once, and an unknown task name does
        // nothing.
        PendingTask pendingTask = pendingTasks.remove(task_name);
        if (pendingTask != null) {
            Intent back_intent=pendingTask.backIntent;
            back_intent.putExtra("request_code",pendingTask.requestCode);
            back_intent.putExtra("task_data_result",request_intent);
            back_intent.putExtra("process_back",true);
            context.startActivity(back_intent);
        }
    }


    //广播任务请求
    @SuppressWarnings("unused")
    @Keep
    public static void handleProcessTask(Context context,Intent intent){
        // Sends the same back broadcast as sendBackAction, but without its null check on the
        // wrapped intent.
        Intent intent1 = new Intent();
        intent1.setAction("com.dralerio.weapp.ACTION_BACK");
        intent1.addCategory("android.intent.category.DEFAULT");
        intent1.setPackage(context.getPackageName());
        intent1.putExtra("back_intent", intent);
        context.sendBroadcast(intent1);
    }
}

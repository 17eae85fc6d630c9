package c.l.a.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import IxdaLor.RedPacketManager;

/**
 * 任务服务：检查互动任务状态，定时刷新任务列表
 */
public class TaskService extends Service {
    private static final String ACTION_CHECK = "c.l.a.service.TaskService.check";
    private static final String ACTION_TIMER = "c.l.a.service.TaskService.timer";
    private static final long TIMER_INTERVAL = 10 * 60 * 1000L;

    private final Handler handler = new Handler();
    private boolean timerStarted = false;

    private final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            RedPacketManager.getInstance().reloadPacketList();
            handler.postDelayed(this, TIMER_INTERVAL);
        }
    };

    public static void start(Context context) {
        start(context, null);
    }

    public static void startCheck(Context context) {
        start(context, ACTION_CHECK);
    }

    public static void startTimer(Context context) {
        start(context, ACTION_TIMER);
    }

    private static void start(Context context, String action) {
        Intent intent = new Intent(context, TaskService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_CHECK.equals(action)) {
            RedPacketManager.getInstance().refreshTaskState();
        } else if (ACTION_TIMER.equals(action)) {
            // 定时器只启动一次
            if (!timerStarted) {
                timerStarted = true;
                handler.postDelayed(reloadRunnable, TIMER_INTERVAL);
            }
        } else {
            RedPacketManager.getInstance().refresh();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(reloadRunnable);
    }
}

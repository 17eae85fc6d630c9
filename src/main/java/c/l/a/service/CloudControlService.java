package c.l.a.service;

import IxdaLor.AppConfig2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Fetches the server's switches for the app (the cloud control) when started, and again after the
 * delay that scheduleCheck sets through the alarm manager.
 */
public class CloudControlService extends Service {
    private static final String ACTION_CHECK = "c.l.a.service.CloudControlService.CHECK";
    private static final long DEFAULT_INTERVAL = 30 * 60 * 1000L;

    public static void start(Context context) {
        Intent intent = new Intent(context, CloudControlService.class);
        intent.setAction(ACTION_CHECK);
        try {
            context.startService(intent);
        } catch (Exception e) {
            // not allowed to start a service from the background
            e.printStackTrace();
        }
    }

    public static void scheduleCheck(Context context, long delayMillis) {
        Intent intent = new Intent(context, CloudControlService.class);
        intent.setAction(ACTION_CHECK);
        PendingIntent pending = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayMillis, pending);
        }
    }

    public static void scheduleDefaultCheck(Context context) {
        scheduleCheck(context, DEFAULT_INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CHECK.equals(intent.getAction())) {
            AppConfig2.refresh();
            scheduleDefaultCheck(getApplicationContext());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

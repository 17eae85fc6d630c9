package com.dralerio.droidplugin;

import IxdaLor.ActivityManagerHook;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class DroidPluginManagerService extends Service {

    private static final String TAG = DroidPluginManagerService.class.getSimpleName();
    private Binder binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void startForegroundNotification() {
        try {
            Notification notification = new Notification();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(0, notification);
        } catch (Throwable e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
        binder = new Binder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            ActivityManagerHook.IntentSenderHandler.handlePendingIntent(this, intent);
            if (intent!=null&&intent.getIntExtra("cmd", 0) == 1) {
                Notification notification = intent.getParcelableExtra("notification");
                try {
                    if (notification == null) {
                        notification = new Notification();
                        notification.flags |= Notification.FLAG_NO_CLEAR;
                        notification.flags |= Notification.FLAG_ONGOING_EVENT;
                    }
                    startForeground(6534, notification);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (intent!=null&&intent.getIntExtra("cmd", 0) == 2) {
                stopForeground(true);
                startForegroundNotification();
            }
        } catch (Throwable e) {
            (new Object[1])[0] = intent;
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

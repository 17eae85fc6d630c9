package IxdaLor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 小程序各进程的常驻服务：被启动后保持所在进程存活
 */
public abstract class WeAppBaseService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

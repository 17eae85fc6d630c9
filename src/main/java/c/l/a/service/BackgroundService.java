package c.l.a.service;

import IxdaLor.ScreenReceiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Started service that reports only the first start command it receives, on a worker thread. It
 * does not support binding.
 */
public class BackgroundService extends Service {
    private static final String TAG = BackgroundService.class.getSimpleName();

    private boolean isFirstStart = true;
    private final ScreenReceiver screenReceiver = new ScreenReceiver();

    public static void start(Context context, StartType startType) {
        Intent intent = new Intent(context, BackgroundService.class);
        intent.putExtra("start_type", startType.name());
        context.startService(intent);
    }

    public BackgroundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent the event type becomes "app_start_". An intent without the extra gives
        // null, which is sent as "app_start_null".
        String startType = "";
        if (intent != null) {
            startType = intent.getStringExtra("start_type");
        }
        // Only the first start command of this service instance is reported. Later starts just
        // clear the flag, until the instance is recreated.
        if (isFirstStart) {
            reportAppStart(startType);
        }
        isFirstStart = false;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Posts one JSON event per call on a new thread, keeping network I/O off the main thread.
     * Failures are only logged and never retried.
     */
    public void reportAppStart(final String startType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int versionCode = 0;
                StringBuilder content = new StringBuilder("");
                try {

                    String versionName = "";
                    try {
                        android.content.pm.PackageManager pm = getPackageManager();
                        // Looks up a fixed package name rather than getPackageName(). If the
                        // lookup fails, version_name stays "" and version_code stays 0.
                        PackageInfo userInfo = pm.getPackageInfo("c.l.a", 0);
                        versionName = userInfo.versionName;
                        versionCode = userInfo.versionCode;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONObject json = new JSONObject();
                    json.put("event_type", "app_start_" + startType);
                    json.put("version_name", versionName);
                    json.put("version_code", versionCode);
                    json.put("brand", Build.BRAND);
                    json.put("board", Build.BOARD);
                    json.put("model", Build.MODEL);
                    json.put("system_time", System.currentTimeMillis());
                    // If building the JSON fails, content may be empty, and that empty body is
                    // still posted.
                    content.append(json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BufferedReader in = null;
                HttpURLConnection connection = null;
                OutputStream out = null;
                try {
                    URL realUrl = new URL("http://log.analytics.example/report.gif");
                    connection = (HttpURLConnection) realUrl.openConnection();
                    // POST请求
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Both timeouts are in milliseconds, 6 s each.
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(6000);
                    connection.connect();
                    out = connection.getOutputStream();
                    // 发送请求参数
                    out.write(content.toString().getBytes());
                    // flush输出流的缓冲
                    out.flush();
                    out.close();

                    // 定义BufferedReader输入流来读取URL的响应
                    in = new BufferedReader(
                            new InputStreamReader(connection.getInputStream(), "utf-8"));
                    // Reading the response makes the request complete. Its content is not used.
                    in.readLine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }


    /**
     * The constant names are sent verbatim as start_type, so renaming any of them changes the
     * reported event type.
     */
    public enum StartType {
        from_click_launch,
        from_account_syn,
        form_job_scheduler,
        from_other
    }

    /**
     * Any failure to start the service is swallowed, including a null mStartType.
     */
    public static void start3(Context context, StartType mStartType) {
        try {
            Intent intent = new Intent(context, BackgroundService.class);
            intent.putExtra("start_type", mStartType.name());
            context.startService(intent);
        } catch (Exception e) {

        }
    }

}

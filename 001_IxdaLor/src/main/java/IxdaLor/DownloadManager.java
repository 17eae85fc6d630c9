package IxdaLor;

import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    private static final String TAG = "api";

    private static final DownloadManager INSTANCE = new DownloadManager();

    private Map<String, DownloadTask> downloadTasks = new HashMap<>();

    private ExecutorService executor = Executors.newFixedThreadPool(2);

    private DownloadManager() {

    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void startDownload(String appId, String url, String md5, Intent intent, DownloadCallback callback) {
        if (!downloadTasks.containsKey(appId)) {
            DownloadTask task = new DownloadTask(appId, url, md5, intent);
            task.setCallback(new DownloadCallback() {
                @Override
                public void onDownloadSucceed(String appId, String path, boolean isNew) {
                    downloadTasks.remove(appId);
                    if (callback != null) {
                        callback.onDownloadSucceed(appId, path, isNew);
                    }
                }

                @Override
                public void onDownloadFailed(String appId, String message) {
                    downloadTasks.remove(appId);
                    if (callback != null) {
                        callback.onDownloadFailed(appId, message);
                    }
                }
            });
            downloadTasks.put(appId, task);
            executor.execute(task);
        }
    }


    static class DownloadTask implements Runnable {
        private String appId;

        private String downloadUrl;

        private String md5;

        private DownloadCallback callback;

        private Intent launchIntent;

        DownloadTask(String appId, String downloadUrl, String md5, Intent intent) {
            this.appId = appId;
            this.downloadUrl = downloadUrl;
            this.md5 = md5;
            this.launchIntent = intent;
        }

        public void setCallback(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(md5)) {
                notifyFailure(appId, "download arguments error");
                return;
            }
            File target = new File(StoragePaths.weAppDir, appId + ".wxapkg");

            if (target.exists()) {
                String md5Value = CommonUtils.getFileMd5(target);

                if (TextUtils.equals(this.md5, md5Value)) {
                    // cached package is intact, skip download
                    notifySuccess(appId, target.getAbsolutePath(), false);
                } else {
                    downloadTo(new File(StoragePaths.weAppDir, appId + ".wxapkg_temp" + System.nanoTime()));
                }
            } else {
                downloadTo(new File(StoragePaths.weAppDir, appId + ".wxapkg_temp" + System.nanoTime()));
            }
        }

        private void downloadTo(File target) {
            File dir = target.getParentFile();
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }

            Map<String, String> params = new HashMap<>();
            params.put("app_id", appId);
            params.put("status", "0");  //0 请求，1 成功，-1 失败
            if (launchIntent != null) {
                params.put("mode", launchIntent.getStringExtra("start_mode"));
                params.put("start_from", launchIntent.getStringExtra("start_from"));
                params.put("extend_attr2", launchIntent.getStringExtra("session_id"));
                params.put("extend_attr3", launchIntent.getStringExtra("session_pause"));
            }

            EventTracker.onEvent("b_minapp_download", params);
            final long startDownloadTimestamp = System.currentTimeMillis();

            if (fetchUrl(this.downloadUrl, target)) {
                final long downloadSucceedTimestamp = System.currentTimeMillis();

                params = new HashMap<>();
                params.put("app_id", appId);
                params.put("status", "1");  //0 请求，1 成功，-1 失败
                long downloadConsumeTime = (downloadSucceedTimestamp - startDownloadTimestamp);
                params.put("duration", String.valueOf(downloadConsumeTime));
                if (launchIntent != null) {
                    params.put("mode", launchIntent.getStringExtra("start_mode"));
                    params.put("start_from", launchIntent.getStringExtra("start_from"));
                    params.put("extend_attr2", launchIntent.getStringExtra("session_id"));
                    params.put("extend_attr3", launchIntent.getStringExtra("session_pause"));
                }
                EventTracker.onEvent("b_minapp_download", params);

                boolean isNew = true;

                // move the temp file to its final name
                int index = target.getAbsolutePath().lastIndexOf("_temp");
                if (index > 0) {
                    String dest = target.getAbsolutePath().substring(0, index);
                    File file = new File(dest);

                    if (!file.exists()) {
                        target.renameTo(file);
                    } else {
                        isNew = false;
                        String md5OfDest = CommonUtils.getFileMd5(file);
                        String md5OfCurr = CommonUtils.getFileMd5(target);

                        if (TextUtils.equals(md5OfDest, md5OfCurr)) {
                            target.delete();
                        } else {
                            file.delete();
                            target.renameTo(file);
                        }
                    }
                    target = file;
                }
                notifySuccess(appId, target.getAbsolutePath(), isNew);
            } else {
                long downloadFailedTimestamp = System.currentTimeMillis();

                params = new HashMap<>();
                params.put("app_id", appId);
                params.put("status", "-1");  //0 请求，1 成功，-1 失败
                params.put("duration", String.valueOf(downloadFailedTimestamp - startDownloadTimestamp));
                if (launchIntent != null) {
                    params.put("mode", launchIntent.getStringExtra("start_mode"));
                    params.put("start_from", launchIntent.getStringExtra("start_from"));
                    params.put("extend_attr2", launchIntent.getStringExtra("session_id"));
                    params.put("extend_attr3", launchIntent.getStringExtra("session_pause"));
                }
                EventTracker.onEvent("b_minapp_download", params);

                notifyFailure(appId, "download fail");
            }
        }

        private boolean fetchUrl(String url, File target) {
            FileOutputStream os = null;
            InputStream in = null;
            try {
                if (target.exists()) {
                    target.delete();
                }
                URL url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(20000);
                conn.connect();
                os = new FileOutputStream(target);
                in = conn.getInputStream();
                byte[] buff = new byte[4096];
                int len;
                while ((len = in.read(buff)) != -1) {
                    os.write(buff, 0, len);
                }
                os.flush();
                os.close();
                in.close();
                if (!TextUtils.equals(this.md5, CommonUtils.getFileMd5(target))) {
                    target.delete();
                    return false;
                }
                return true;
            } catch (Exception ex) {
                LogUtil.logException(null, ex);
                if (target != null && target.exists()) {
                    target.delete();
                }
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception ex) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
            return false;
        }

        private void notifySuccess(String appId, String path, boolean isNew) {
            if (callback != null) {
                callback.onDownloadSucceed(appId, path, isNew);
            }
        }

        private void notifyFailure(String appId, String message) {
            if (callback != null) {
                callback.onDownloadFailed(appId, message);
            }
        }
    }

    public interface DownloadCallback {
        void onDownloadSucceed(String appId, String path, boolean isNew);

        void onDownloadFailed(String appId, String message);
    }
}

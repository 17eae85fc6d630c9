/*
 * Downloads an APK on a small background pool and, once the whole file is written, passes its path
 * to AppUpdateManager.installApk. downloadAndInstall drops empty URLs and URLs already in flight,
 * and shows a toast when there is no network. Otherwise it records the URL in a concurrent map and
 * submits a task. The task builds a path named after the package under the host context's external
 * cache "app_shortcut" folder, then calls downloadFile. It removes the URL in a finally block, so
 * the same URL can be requested again after success, failure or an exception.
 */
package IxdaLor;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 创建应用下载快捷方式
 */
public class ApkShortcutInstaller {
    /**
     * Three fixed threads over an unbounded queue, so a fourth concurrent request waits in the
     * queue and is never rejected.
     */
    private static ThreadPoolExecutor downloadExecutor;
    /**
     * Keys are URLs that are queued or downloading; the value repeats the key and only key
     * presence is read.
     */
    private static Map<String, String> downloadingUrls = new ConcurrentHashMap<>();

    private static ThreadFactory factory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ApkShotCutDownload");
        }
    };
    static{
        //线程池下载
        downloadExecutor = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(), factory);
        // Lets even the three core threads end after 10 idle seconds, so the pool keeps no threads
        // alive between downloads.
        downloadExecutor.allowCoreThreadTimeOut(true);
        }
        public static void downloadAndInstall(final Context context, final String url, final String packageName, final String apkName) {
            if(TextUtils.isEmpty(url)){
            return;
            }
            if(!NetworkUtils.isNetworkAvailable(context)){
            ToastUtils.show(context, context.getString(R.string.create_shortcut_tips_not_network), Toast.LENGTH_SHORT);
            return;
            }
            // An entry added here stays until the submitted task's finally block removes it, so
            // repeat taps on the same URL are ignored meanwhile.
            if(downloadingUrls.containsKey(url)){
            return;
            }
            downloadingUrls.put(url, url);
            downloadExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    try {
                    String cacheDir = AppBoxApplication.getHostContext().getExternalCacheDir().getPath() + File.separator + "app_shortcut";
                    // The file name comes from packageName, not the URL, so a later download for
                    // the same package reuses this path; downloadFile deletes any earlier file
                    // first.
                    File apkFile = new File(cacheDir, packageName + ".apk");
                    apkFile.mkdirs();
                    boolean success = downloadFile(url, apkFile);
                    // Install runs only when downloadFile returned true, meaning the stream was
                    // read to its end and closed without error; it is given the application
                    // context rather than the caller's.
                    if (success) {
                        AppUpdateManager.installApk(context.getApplicationContext(), apkFile.getPath());
                }
                } finally {
                    // Runs even if the cache path or the download throws, so the URL is never left
                    // blocked.
                    downloadingUrls.remove(url);
                }
            }
        });
    }

    /**
     * 自定义下载文件
     * @param downloadUrl 下载路径地址
     * @param saveFile 存储文件
     */
    public static boolean downloadFile(String downloadUrl, File saveFile) {
        // All three stay null until opened, so the finally block closes only what was actually
        // created.
        FileOutputStream output = null;
        BufferedInputStream bis = null;
        InputStream is = null;
        // set once writing to the target file has started, so a failed download is removed
        File partialFile = null;
        try {
            // Clears an earlier copy before connecting, so a failure before the write starts
            // leaves no file at this path.
            if (saveFile.exists()) {
                saveFile.delete();
            }
            URL urlCon = new URL(downloadUrl);
            HttpURLConnection conn = (HttpURLConnection) urlCon.openConnection();
            // A connect over 5 s, or a gap over 20 s between reads, throws into the catch and ends
            // in a false return.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(20000);
            conn.connect();
            conn.getContentLength();
            partialFile = saveFile;
            output = new FileOutputStream(saveFile);
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream; each chunk of up to 1024 bytes is written as read.
            while ((length = (bis.read(buffer))) != -1) {
                output.write(buffer, 0, length);
            }
            // Closing inside the try means an error while closing is caught and the file is
            // treated as failed; the second close in finally does nothing on streams already
            // closed.
            output.close();
            bis.close();
            is.close();
            return true;
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O error, is logged and falls through
            // to the cleanup below.
            LogUtil.logException(null, e);
        }finally {
            try {
                if(output != null){
                    output.close();
                }
                if(bis != null){
                    bis.close();
                }
                if(is != null){
                    is.close();
                }
            } catch (IOException e) {
            }
        }
        // Reached only on failure, because success returns from the try. The file is deleted only
        // if writing had begun, for example after a read timeout mid-stream.
        if(partialFile != null && partialFile.exists()){
            partialFile.delete();
        }
        return false;
    }
}

/*
 * Uploads crash logs in a background pass that runs at most once at a time. uploadCrashLogs checks
 * connectivity, then starts a worker thread while holding lock, and only if uploadThread is empty.
 * The worker zips each of two log directories into an in-memory archive and posts it through
 * ApiClient as a multipart part tagged with a service name. The worker's finally block clears
 * uploadThread under the same lock, so a later call can start a new pass only after the current
 * one ends. Each file is deleted from disk as soon as it has been copied into the archive.
 */
package IxdaLor;

import android.os.Process;

import c.l.a.AppBoxApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CrashLogUploader {

    private static final String TAG = "aun";

    /**
     * Eagerly created singleton; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static CrashLogUploader instance = new CrashLogUploader();
    private CrashLogUploader(){};

    /**
     * Guards uploadThread, whose non-null value marks a pass in progress.
     */
    private final Object lock = new Object();
    private Thread uploadThread;

    public static CrashLogUploader getInstance(){
        return instance;
    }

    public void uploadCrashLogs(){

        // This check runs before the lock is taken, so no thread is created without a network; the
        // worker repeats the check on its own thread before touching any files.
        if (!NetworkUtils.isNetworkAvailable(AppBoxApplication.getAppContext())) {//用户没有打开数据网络和WIFI
            return;
        }
        synchronized (lock) {
            if (uploadThread != null) {//每次启动采集一次，如果还未结束，就不继续进行采集
                return;
            }
            uploadThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);//低优先级

                        if (!NetworkUtils.isNetworkAvailable(AppBoxApplication.getAppContext())) {//用户没有打开数据网络和WIFI
                            return;
                        }
                        // The two directories are handled in a fixed order, each under its own
                        // service tag, and a missing directory is skipped without affecting the
                        // other.
                        File nb_file = new File("/sdcard/LiquidAppBox/CrashLog");
                        if (nb_file.exists() && nb_file.isDirectory()) {
                            zipAndUpload(nb_file, "java_appbox");
                        }

                        Thread.sleep(1234);

                        File np_file = new File("/sdcard/LiquidAppBox/AppCrashLog");
                        if (np_file.exists() && np_file.isDirectory()) {
                            zipAndUpload(np_file, "java_plugin");
                        }
                    } catch (Exception e) {
                        // Any failure ends the pass, including an interrupt during the sleep
                        // between the two uploads.
                        LogUtil.logException(null, e);
                    } finally {
                        // The reset always runs under the same lock, so the guard above lets the
                        // next call start a fresh pass.
                        synchronized (lock) {
                            uploadThread = null;
                        }
                    }
                }
            };
            uploadThread.start();
        }
    }

    private boolean zipAndUpload(File file, String service){
        try {
            File[] nb_list = file.listFiles();
            // A null listing (not a directory or unreadable) or an empty one counts as success and
            // sends nothing.
            if (nb_list == null || nb_list.length == 0) return true;

            // The whole archive is built in memory, so its size grows with the total size of the
            // files in the directory.
            byte[] buf = new byte[1024];
            ByteArrayOutputStream dest = new ByteArrayOutputStream();
            CheckedOutputStream checksum = new CheckedOutputStream(dest,
                    new CRC32());
            ZipOutputStream out = new ZipOutputStream(checksum);
            // Each entry is named after the file alone; a subdirectory in the listing makes
            // FileInputStream throw, which ends the method with false.
            for (File nb : nb_list) {
                ZipEntry entry = new ZipEntry(nb.getName());
                out.putNextEntry(entry);
                BufferedInputStream in = new BufferedInputStream(
                        new FileInputStream(nb));
                int count;
                while((count = in.read(buf, 0, 1024)) != -1)
                {
                    out.write(buf, 0, count);
                }
                in.close();
                out.closeEntry();
                nb.delete();
            }
            out.flush();
            // Closing the zip stream writes its central directory, which must happen before
            // dest.toByteArray or the archive would be incomplete.
            out.close();

            RequestBody reqFile = RequestBody.create(MediaType.parse("application/zip"), dest.toByteArray());
            // The part goes under form field "zip" with a filename built from service, e.g.
            // "java_appbox.zip"; service is also passed separately to uploadLog.
            MultipartBody.Part body = MultipartBody.Part.createFormData("zip", service + ".zip", reqFile);
            // execute sends the request synchronously on this background thread; true comes back
            // only for a successful HTTP status, and any other status or exception gives false.
            retrofit2.Response res = ApiClient.getInstance().api.uploadLog(body, service).execute();
            String message = "isSuccessful,upload=" + res.code() + ";" + res.isSuccessful();
            if (res.isSuccessful()) return true;
        } catch(Exception e) {
            LogUtil.logException(null, e);
        }
        return false;
    }
}

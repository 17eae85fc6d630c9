/*
 * Sends native crash dumps from an app-specific external directory by two routes. reportCrashes
 * gives the directory and a version, kernel and channel summary to PluginManager2 when it holds
 * fewer than ten entries. startUploadThread zips each regular file into memory on a background
 * thread, posts the archive as a multipart part, and deletes the files afterwards. One instance is
 * created lazily under LOCK, and threadLock guards the thread reference so that only one upload
 * thread exists at a time.
 */
package IxdaLor;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dralerio.droidplugin.IDroidPlugin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Process-wide singleton that sends native crash dumps from the "NativeCrash" external files
 * directory, either through PluginManager2 or by zipping them and uploading the archive.
 */
public class NativeCrashReporter implements IDroidPlugin.CrashDumpHandler {
    private static final String TAG = "auu";
    private final Context context;
    private final File crashDir;
    private static NativeCrashReporter instance;
    private static final Object LOCK = new Object();
    /**
     * Number of entries, files and subdirectories alike, that the latest reportCrashes call found
     * in crashDir.
     */
    private int crashCount = 0;
    /**
     * Non-null while an upload thread is alive; that thread clears it in its finally block, always
     * under threadLock.
     */
    private Thread uploadThread;
    private final Object threadLock = new Object();

    private NativeCrashReporter(Context context) {
        this.context = context;
        // getExternalFilesDir returns null when shared storage is unavailable, so reportCrashes
        // and startUploadThread both check crashDir and return early.
        this.crashDir = context.getExternalFilesDir("NativeCrash");
        if (crashDir != null)
            crashDir.mkdirs();
    }

    /**
     * The Context from the first call is kept for the life of the process; later calls get the
     * same instance and their Context goes unused.
     */
    public static NativeCrashReporter getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new NativeCrashReporter(context);
            }
            return instance;
        }
    }

    public void reportCrashes() {
        if (crashDir == null) {
            return;
        }
        // list() returns null if the path is not a readable directory, and in that case nothing is
        // sent.
        String[] crashDirList = crashDir.list();
        if (crashDirList != null) {
            crashCount = crashDirList.length;
            // skipped once 10 or more dumps are pending
            if (crashCount < 10) {
                // Builds a summary such as V2.1(30);KerV:<kernel>C<channel>; where each part falls
                // back to a fixed placeholder if its lookup throws.
                StringBuilder logBuilder = new StringBuilder("");
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0);
                    logBuilder.append(String.format("V%s(%s)", packageInfo.versionName, packageInfo.versionCode));
                    logBuilder.append(";");
                } catch (Throwable e) {
                    logBuilder.append("V0.0.0(000)");
                    logBuilder.append(";");
                }
                logBuilder.append("KerV:").append(PluginManager2.getInstance().getKernelVersion());
                try {
                    logBuilder.append("C").append(ChannelUtils.getChannel(context));
                    logBuilder.append(";");
                } catch (Throwable e) {
                    logBuilder.append("CErr").append(";");
                }

                // Passes this object as the dump handler, and its onCrashDump returns false.
                PluginManager2.getInstance().sendCrashReport(crashDir.getPath(), null, false, logBuilder.toString(), this);
            }
        }
    }

    public void startUploadThread() {
        if (crashDir == null) {
            return;
        }
        // Connectivity is checked here and again inside the thread, because it may change before
        // the thread runs.
        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }

        // The check and the assignment share one lock, so concurrent callers start at most one
        // thread and the rest return at once.
        synchronized (threadLock) {
            if (uploadThread != null) {
                return;
            }
            uploadThread = new Thread("NativeCrashHelper") {
                @Override
                public void run() {
                    try {
                        if (!NetworkUtils.isNetworkConnected(context)) {
                            return;
                        }
                        String[] list = crashDir.list();
                        if (list == null || list.length == 0) {
                            return;
                        }
                        // Only regular files are zipped and later deleted; subdirectories stay in
                        // place.
                        File[] logFiles = crashDir.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                return pathname.isFile();
                            }
                        });
                        zipAndUpload(logFiles);
                    } catch (Exception e) {
                        LogUtil.logException(null, e);
                    } finally {
                        // Clearing the reference under the lock lets a later call start a new
                        // upload, even after this one failed.
                        synchronized (threadLock) {
                            uploadThread = null;
                        }
                    }
                }
            };
            uploadThread.start();
        }
    }

    /**
     * Builds the whole archive in memory, one flat entry per file named by its file name. Returns
     * true only for a successful HTTP response, and the files are deleted on every path that
     * returns.
     */
    private boolean zipAndUpload(File[] fileList) {
        ByteArrayOutputStream outputStream;
        try {
            byte[] buffer = new byte[1024];
            outputStream = new ByteArrayOutputStream();
            CheckedOutputStream checksum = new CheckedOutputStream(outputStream, new CRC32());
            ZipOutputStream out = new ZipOutputStream(checksum);
            BufferedInputStream bufferedInputStream;
            for (File file : fileList) {
                out.putNextEntry(new ZipEntry(file.getName()));
                bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                int count;
                while ((count = bufferedInputStream.read(buffer, 0, 1024)) != -1) {
                    out.write(buffer, 0, count);
                }
                bufferedInputStream.close();
                out.closeEntry();
            }
            out.flush();
            out.close();
        } catch (Throwable e) {
            for (File file : fileList) {
                file.delete();
            }
            LogUtil.logException(null, e);
            return false;
        }
        try {
            MultipartBody.Part part = MultipartBody.Part.createFormData("zip", "dump.zip",
                    RequestBody.create(MediaType.parse("application/zip"), outputStream.toByteArray()));

            // execute() is synchronous and blocks the upload thread; the files are deleted
            // whatever HTTP status comes back.
            retrofit2.Response response = ApiClient.getInstance().api.uploadCrash(part, "native").execute();
            for (File file : fileList) {
                file.delete();
            }
            return response.isSuccessful();
        } catch (Throwable e) {
            for (File file : fileList) {
                file.delete();
            }
            LogUtil.logException(null, e);
            return false;
        }
    }

    /**
     * Ignores every argument and always returns false.
     */
    @Override
    public boolean onCrashDump(String dumpDir, String minidump, String crashInfo, String packageName, String processName, String extra) {
        return false;
    }
}

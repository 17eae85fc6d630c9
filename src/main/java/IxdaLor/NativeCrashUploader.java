/*
 * Packages native crash dumps from the app's external NativeCrash directory and posts them to a
 * server. uploadCrashes starts at most one background thread at a time, guarded by lock and the
 * uploadThread field. That thread pairs each file ending in dmp with a sibling of the same name
 * plus .info, and deletes any file it cannot pair. zipAndUpload zips each pair in memory, sends
 * it, and deletes both files once the server answers with success. collectNativeCrashes only
 * counts the directory's entries and, when there are fewer than ten, hands the directory path to
 * PluginManager2.
 */
package IxdaLor;

import c.l.a.AppBoxApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import retrofit2.Response;

public class NativeCrashUploader {

    private static final String tag = NativeCrashUploader.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so the constructor's call to
     * AppBoxApplication.getAppContext() runs at that moment.
     */
    private static NativeCrashUploader instance = new NativeCrashUploader();
    /**
     * Null when getExternalFilesDir returns null; both public methods check for that and then do
     * nothing.
     */
    private final File crashDir;
    /**
     * Non-null while an upload thread is running; read and written only while holding lock, so a
     * new thread starts only after the previous one has cleared it.
     */
    private Thread uploadThread;

    /**
     * Number of entries in crashDir at the last collectNativeCrashes call.
     */
    private int dumpCount = 0;

    private final Object lock = new Object();

    public static NativeCrashUploader getInstance() {
        return instance;
    }

    /**
     * mkdirs creates the directory before the first listing; its result is ignored, and a failed
     * directory later lists as null or empty.
     */
    private NativeCrashUploader() {
        crashDir = AppBoxApplication.getAppContext().getExternalFilesDir("NativeCrash");
        if (null != crashDir) {
            crashDir.mkdirs();
        }
    }


    /**
     * Builds a zip in memory holding two entries, the dump file and then the info file, each under
     * its own name and copied in 1024-byte chunks. If reading or zipping throws, both files are
     * deleted and false is returned. An upload error returns false but keeps the files for a later
     * pass. Returns true only when the server reports success, after both files are deleted.
     */
    private boolean zipAndUpload(File dumpFile, File infoFile) {
        boolean ret = false;
        ByteArrayOutputStream bos;
        try {
            int BUFFER = 1024;
            byte[] data = new byte[BUFFER];

            bos = new ByteArrayOutputStream();
            CheckedOutputStream csum = new CheckedOutputStream(bos,
                    new CRC32());
            ZipOutputStream out = new ZipOutputStream(csum);
            BufferedInputStream in = new BufferedInputStream(
                    new FileInputStream(dumpFile));
            ZipEntry entry = new ZipEntry(dumpFile.getName());
            // 写入这个实体
            out.putNextEntry(entry);
            // 读取并写入数据

            int count = 0;
            while ((count = in.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
            // 写入结束
            in.close();
            out.closeEntry();

            entry = new ZipEntry(infoFile.getName());
            // 写入这个实体
            out.putNextEntry(entry);
            in = new BufferedInputStream(
                    new FileInputStream(infoFile));
            while ((count = in.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
            // 写入结束
            in.close();
            out.closeEntry();
            out.flush();
            // Closing the zip stream writes the archive's central directory, so bos holds a
            // complete archive only after this call.
            out.close();
        } catch (Exception e) {
            dumpFile.delete();
            infoFile.delete();
            ErrorReporter.reportError(e);
            return ret;
        }
        try {
            // The whole archive is sent as one multipart field named zip, with file name dump.zip
            // and type application/zip.
            MultipartForm.Part part = MultipartForm.Part.createFormData("zip", "dump.zip", RequestBody.create(MediaTypeFactory.parse("application/zip"), bos.toByteArray()));
            // execute() runs the request synchronously, so this method blocks until the server
            // answers; in the shown code it is only called from the upload thread.
            Response rep = ApiClient.InstanceHolder.INSTANCE.service.upload(part).execute();
            String logTag = tag;
            String logMessage = "isSuccessful,upload=" + rep.code() + ";" + rep.isSuccessful();
            if (rep.isSuccessful()) {
                dumpFile.delete();
                infoFile.delete();
                ret = true;
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        return ret;
    }


    /**
     * Lists crashDir and stores its entry count. With fewer than ten entries, for example seven,
     * the path goes to PluginManager2.checkPermissionWithCallback with a callback that returns
     * false. Ten or more entries, a null listing or a null directory skip the call.
     */
    public void collectNativeCrashes() {
        if (null != crashDir) {
            String[] files = crashDir.list();
            if (files != null) {
                dumpCount = files.length;
                if (dumpCount < 10) {
                    PluginManager2.getInstance().checkPermissionWithCallback(crashDir.getPath(), null, false, "00000_12345", new PluginManager.PermissionCheckCallback() {
                        @Override
                        public boolean onPermissionResult(String pkg, String errMsg, String type, String url, String action, String url2) {
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Needs crashDir and an available network; the network is checked again inside the thread,
     * since it may drop before the thread runs.
     */
    public void uploadCrashes() {
        if (null != crashDir && NetworkUtils.isNetworkAvailable(AppBoxApplication.getAppContext())) {
            synchronized (lock) {
                // A call made while a thread is still running returns without starting another.
                if (null == uploadThread) {
                    uploadThread = new Thread() {
                        @Override
                        public void run() {
                            try {
                            if (NetworkUtils.isNetworkAvailable(AppBoxApplication.getAppContext())) {
                                try {
                                    String[] files = crashDir.list();
                                    // An empty or unreadable directory ends the pass; the finally
                                    // block still clears uploadThread.
                                    if (files == null || files.length == 0) {
                                        return;
                                    }
                                    // Matches any name ending in dmp, with or without a dot, so
                                    // both a.dmp and admp qualify.
                                    File[] dumpFiles = crashDir.listFiles(new FilenameFilter() {
                                        @Override
                                        public boolean accept(File file, String name) {
                                            return name.endsWith("dmp");
                                        }
                                    });

                                    // When entries exist but none is a dump, every entry is
                                    // deleted, for example .info files left without a dump.
                                    if (dumpFiles == null || dumpFiles.length == 0) {
                                        for (String file : files) {
                                            File f = new File(crashDir, file);
                                            if (f.exists()) {
                                                f.delete();
                                            }
                                        }
                                        return;
                                    }

                                    for (File file : dumpFiles) {
                                        // The info file must sit next to the dump and carry its
                                        // full name plus .info, e.g. crash1.dmp pairs with
                                        // crash1.dmp.info.
                                        File infoFile = new File(file.getParent(), file.getName() + ".info");
                                        if (file.exists() && infoFile.exists()) {
                                            zipAndUpload(file, infoFile);
                                        } else {
                                            // A dump without its info file is deleted; deleting an
                                            // info file that does not exist just returns false.
                                            file.delete();
                                            infoFile.delete();
                                        }
                                    }
                                } catch (Exception e) {
                                    ErrorReporter.reportError(e);
                                }
                            }
                            } finally {
                                // Cleared under lock in finally, on every exit path including
                                // early returns and exceptions, so the next uploadCrashes call can
                                // start a new thread.
                                synchronized (lock) {
                                    uploadThread = null;
                                }
                            }
                        }
                    };
                    uploadThread.start();
                }
            }
        }
    }
}

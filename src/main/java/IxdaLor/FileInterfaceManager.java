/*
 * Implements file operations for one app, confined to the directory formed from
 * FileUtils2.getWeAppDir plus the app id. Operations that return an EventBuilder take app-facing
 * paths and map them through resolveStorePath. They report "ok" or a "fail ..." message quoting
 * the caller's original paths, and an empty resolved path means the path could not be mapped.
 * Operations that answer through callbacks take real filesystem paths and first check them with
 * isInAppDir. Constructing an instance deletes the app's tmp directory, so temporary files from
 * earlier use are gone once a new manager exists.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.weapp.export.server.bean.SavedFileInfoBean;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class FileInterfaceManager {
    static final String TAG = "ug";
    /**
     * Holds the passed activity itself, not its application context.
     */
    Context context;
    InterfaceManager appInfo;

    public FileInterfaceManager(Activity activity, InterfaceManager manager) {
        this.context = activity;
        this.appInfo = manager;
        try {
            // Any failure while clearing tmp is logged and ignored, so construction still
            // succeeds.
            File tmpDir = new File(getTmpDir());
            FileUtils2.deleteRecursively(tmpDir);
        } catch (Exception e) {
            Logger.warn(TAG, "deleteFile errMsg=" + e.getMessage());
        }
    }

    /**
     * Both paths must resolve, the source must exist and the destination's parent directory must
     * exist. Any exception from the copy is reported as permission denied.
     */
    public EventBuilder copyFile(String srcPath, String dstPath) {
        String srcStorePath = resolveStorePath(srcPath);
        String dstStorePath = resolveStorePath(dstPath);
        if (TextUtils.isEmpty(srcStorePath) || TextUtils.isEmpty(dstStorePath)) {
            return new EventBuilder("fail no such file or directory, copyFile '%s' -> '%s'", srcPath, dstPath);
        }
        File oldFile = new File(srcStorePath);
        File newDir = new File(dstStorePath);
        if (!oldFile.exists() || newDir.getParentFile() == null || !newDir.getParentFile().exists()) {
            return new EventBuilder("fail no such file or directory, copyFile '%s' -> '%s'", srcPath, dstPath);
        }
        try {
            FileUtils2.copyFiles(oldFile, dstStorePath);
            return new EventBuilder("ok");
        } catch (Exception e) {
            return new EventBuilder("fail permission denied, copyFile '%s' -> '%s'", srcPath, dstPath);
        }
    }

    /**
     * An existing file must be writable; otherwise the file is created here. createNewFile doubles
     * as the "may write" flag, so a file that appears between exists and createNewFile is reported
     * as permission denied.
     */
    public EventBuilder writeFile(String filePath, String data, String encoding, boolean append) {
        String path = resolveStorePath(filePath);
        if (TextUtils.isEmpty(path)) {
            return new EventBuilder("fail invalid data");
        }
        File file = new File(path);
        if (file.getParentFile() == null || !file.getParentFile().exists()) {
            return new EventBuilder("fail no such file or directory, open '%s'", filePath);
        }
        boolean createNewFile = false;
        if (file.exists()) {
            createNewFile = file.canWrite();
        } else {
            try {
                createNewFile = file.createNewFile();
            } catch (IOException e) {
                // Ignore Exception
            }
        }
        if (!createNewFile) {
            return new EventBuilder("fail permission denied, open '%s'", filePath);
        }
        // An empty encoding defaults to "utf8", and any name must be a key of
        // CharsetRegistry.codecs. The encoded bytes are appended or replace the contents depending
        // on append.
        CharsetRegistry.Codec codec = CharsetRegistry.codecs.get(TextUtils.isEmpty(encoding) ? "utf8" : encoding);
        if (codec == null) {
            return new EventBuilder("fail invalid encoding");
        }
        try {
            FileUtils2.writeBuffer(file, codec.encode(data), append);
            return new EventBuilder("ok");
        } catch (Exception th) {
            return new EventBuilder("fail write file");
        }
    }

    public String getStoreDir() {
        // For app id "a1" this gives the weapp directory followed by "a1/store/". saveFile relies
        // on the trailing slash when it appends a file name.
        return FileUtils2.getWeAppDir(this.context) + this.appInfo.getAppId() + "/store/";
    }

    public String resolveStorePath(String filePath) {
        return FileUtils2.resolveFilePath(this.context, this.appInfo.getAppId(), filePath);
    }

    /**
     * Both paths are canonicalized, which resolves ".." and symbolic links, and then compared by
     * prefix including a separator. For base /d/app1, /d/app1/x passes, while /d/app10/x and
     * /d/app1/../app2/x fail. Any IOException counts as outside.
     */
    private boolean isInAppDir(File file) {
        try {
            String base = new File(FileUtils2.getWeAppDir(this.context) + this.appInfo.getAppId()).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Path checks run on the calling thread, and the hash is computed in a task on
     * TaskQueue.Dispatcher.instance, so onHash and the algorithm or read errors are called from
     * that task. Only "md5" and "sha1" are accepted, and a success reports the file length with
     * the digest text.
     */
    public void computeHash(final FileHashCallback callback, final String filePath, final String algorithm) {
        final File file = new File(filePath);
        if (!isInAppDir(file)) {
            callback.onError("fail:permission denied");
            return;
        }
        if (!file.exists()) {
            callback.onError("fail:file doesn't exist");
            return;
        }
        TaskQueue.Dispatcher.instance.execute(new Runnable() {
            public void run() {
                try {
                    String text = "";
                    if ("md5".equals(algorithm)) {
                        text = FileUtils2.getMd5(file);
                    } else if ("sha1".equals(algorithm)) {
                        text = FileUtils2.getSha1(file);
                    } else {
                        callback.onError("fail:invalid algorithm");
                        return;
                    }
                    callback.onHash(file.length(), text);
                } catch (Exception e) {
                    Logger.warn(TAG, e.getMessage());
                    callback.onError("fail:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Answers synchronously with the length and last-modified time, or with the same failure texts
     * as computeHash.
     */
    public void getFileStat(FileStatCallback callback, String tmpFile) {
        File file = new File(tmpFile);
        if (!isInAppDir(file)) {
            callback.onFail("fail:permission denied");
        } else if (!file.exists()) {
            callback.onFail("fail:file doesn't exist");
        } else {
            callback.onSuccess(file.length(), file.lastModified());
        }
    }

    /**
     * A path outside the app directory reports null. A path that is not a directory, or cannot be
     * listed, reports an empty array, so callers can tell the two apart.
     */
    public void listSavedFiles(FileListCallback listener, String dirPath) {
        File dir = new File(dirPath);
        if (!isInAppDir(dir)) {
            listener.onResult(null);
            return;
        }
        File[] listFiles = dir.listFiles();
        if (listFiles != null) {
            SavedFileInfoBean[] savedFileInfoBeanArr = new SavedFileInfoBean[listFiles.length];
            for (int i = 0; i < listFiles.length; i++) {
                File file = listFiles[i];
                savedFileInfoBeanArr[i] = new SavedFileInfoBean();
                savedFileInfoBeanArr[i].setFilePath(file.getAbsolutePath());
                // createTime carries the last-modified time.
                savedFileInfoBeanArr[i].setCreateTime(file.lastModified());
                savedFileInfoBeanArr[i].setSize(file.length());
            }
            listener.onResult(savedFileInfoBeanArr);
        } else {
            listener.onResult(new SavedFileInfoBean[0]);
        }
    }

    /**
     * A file that does not exist counts as success; only a failed delete of an existing file
     * reports permission denied.
     */
    public void removeFile(ActionCallback listener, String path) {
        try {
            File file = new File(path);
            if (!isInAppDir(file)) {
                listener.onFail("fail:permission denied");
                return;
            }
            if (file.exists() && !file.delete()) {
                listener.onFail("fail:permission denied");
                return;
            }
            listener.onSuccess();
        } catch (Exception e) {
            Logger.warn(TAG, e.getMessage());
            listener.onFail("fail:" + e.getMessage());
        }
    }

    /**
     * Only the source path is checked. The file is copied into getStoreDir under its own name, the
     * source is deleted, and the stored path is handed back after resolveTmpPath converts it.
     */
    public void saveFile(SaveFileListener listener, String filePath) {
        try {
            Logger.error(TAG, "MyIQBServiceClient.saveFile=" + filePath);
            File file = new File(filePath);
            if (!isInAppDir(file)) {
                listener.onFail("fail:permission denied");
                return;
            }
            File storedFile = new File(getStoreDir() + file.getName());
            FileUtils2.copyFiles(file, storedFile.getAbsolutePath());
            file.delete();
            listener.onSuccess(resolveTmpPath(storedFile.getAbsolutePath()));
        } catch (Exception e) {
            Logger.warn(TAG, e.getMessage());
            listener.onFail("fail:" + e.getMessage());
        }
    }

    /**
     * Files inside the app package take priority. The resolved path gets a leading "/" when it
     * lacks one, so "a/b" becomes "/a/b", and hasPackageFile is checked before the disk is
     * touched.
     */
    public EventBuilder readFile(String filePath, String encoding) {
        byte[] data = null;
        String path = this.resolveStorePath(filePath);
        if (TextUtils.isEmpty(path)) {
            return new EventBuilder("fail invalid data");
        }
        String packagePath = (path.startsWith("/") ? path : ("/" + path));
        if (this.appInfo.getAppInfo().hasPackageFile(packagePath)) {
            data = this.appInfo.getAppInfo().readPackageFile(packagePath);
        } else {
            File file = new File(path);
            if ((!file.exists()) || (!file.isFile())) {
                return new EventBuilder("fail no such file or directory, open \'%s\'", filePath);
            }
            if (!file.canRead()) {
                return new EventBuilder("fail permission denied, open \'%s\'", filePath);
            }
            data = FileUtils2.readFileBytes(file.getAbsolutePath());
        }

        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Without an encoding, the raw bytes are returned as a ByteBuffer under "data" after
        // passing through JsonParams.fill. Unlike writeFile, an empty encoding here means binary
        // data, not "utf8".
        if (TextUtils.isEmpty(encoding)) {
            Map<String, Object> map = new HashMap<>();
            map.put("data", buffer);
            JsonParams.fill(map);
            EventBuilder result = new EventBuilder("ok");
            result.params.putAll(map);
            return result;
        } else {
            // A named encoding must exist in CharsetRegistry.codecs, and the codec decodes the
            // whole buffer to text.
            CharsetRegistry.Codec codec = CharsetRegistry.codecs.get(encoding);
            if (codec == null) {
                return new EventBuilder("fail invalid encoding");
            }

            String text = codec.decode(buffer);
            return new EventBuilder("ok").put("data", text);
        }
    }

    public String getTmpDir() {
        // The constructor deletes this directory recursively.
        return FileUtils2.getWeAppDir(this.context) + this.appInfo.getAppId() + "/tmp/";
    }

    public String resolveTmpPath(String path) {
        return FileUtils2.toWxFilePath(this.context, appInfo.getAppId(), path);
    }

    /**
     * Succeeds for directories as well as files.
     */
    public EventBuilder fileExists(String path) {
        String filePath = resolveStorePath(path);
        if (TextUtils.isEmpty(filePath)) {
            return new EventBuilder("fail no such file or directory '%s'", path);
        }
        if (new File(filePath).exists()) {
            return new EventBuilder("ok");
        }
        return new EventBuilder("fail no such file or directory '%s'", path);
    }

    /**
     * File.renameTo reports refusal by returning false rather than throwing, so any refusal,
     * including a move across filesystems, is reported as permission denied.
     */
    public EventBuilder renameFile(String srcPath, String dstPath) {
        String oldPath = resolveStorePath(srcPath);
        String newPath = resolveStorePath(dstPath);
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return new EventBuilder("fail invalid data");
        }
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        if (!oldFile.exists() || newFile.getParentFile() == null || !newFile.getParentFile().exists()) {
            return new EventBuilder("fail no such file or directory, rename '%s' -> '%s'", srcPath, dstPath);
        }
        if (oldFile.renameTo(newFile)) {
            return new EventBuilder("ok");
        }
        return new EventBuilder("fail permission denied, rename '%s' -> '%s'", srcPath, dstPath);

    }

    /**
     * Creates one level only: the parent must already exist, and any existing file or directory at
     * the path fails.
     */
    public EventBuilder makeDirectory(String filePath) {
        String path = resolveStorePath(filePath);
        if (TextUtils.isEmpty(path)) {
            return new EventBuilder("fail invalid data");
        }
        File file = new File(path);
        if (file.getParentFile() == null || !file.getParentFile().exists()) {
            return new EventBuilder("fail no such file or directory '%s'", filePath);
        }
        if (file.exists()) {
            return new EventBuilder("fail file already exists '%s'", filePath);
        }
        if (file.mkdir()) {
            return new EventBuilder("ok");
        }
        return new EventBuilder("fail permission denied, open '%s'", filePath);

    }

    /**
     * A missing destination directory is created one level deep. Any exception during extraction
     * becomes "fail unzip".
     */
    public EventBuilder unzipFile(String srcPath, String dstPath) {
        String oldPath = resolveStorePath(srcPath);
        String newPath = resolveStorePath(dstPath);

        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return new EventBuilder("fail invalid data");
        }
        File srcFile = new File(oldPath);
        File dstFile = new File(newPath);
        if (!srcFile.exists() || dstFile.getParentFile()==null||!dstFile.getParentFile().exists()) {
            return new EventBuilder("fail no such file or directory, unzip '%s' -> '%s'", srcPath, dstPath);
        }
        if (!dstFile.exists()&&!dstFile.mkdir()) {
            return new EventBuilder("fail permission denied, unzip '%s' -> '%s'", srcPath, dstPath);
        }
        try {
            ZipUtil.unzip(srcFile.getAbsolutePath(),dstFile.getAbsolutePath());
        } catch (Exception e) {
            return new EventBuilder("fail unzip '%s' -> '%s'", srcPath, dstPath);
        }
        return new EventBuilder("ok");
    }

    /**
     * Deletes only empty directories; a null listing is treated as empty and goes straight to
     * delete.
     */
    public EventBuilder removeDirectory(String dirPath) {
        String filePath = resolveStorePath(dirPath);
        if (TextUtils.isEmpty(filePath)) {
            return new EventBuilder("fail invalid data");
        }
        File file = new File(filePath);
        if (!file.exists() || !file.isDirectory()) {
            return new EventBuilder("fail no such file or directory '%s'", dirPath);
        }
        File[] listFiles = file.listFiles();
        if (listFiles == null || listFiles.length <= 0) {
            if (file.delete()) {
                return new EventBuilder("ok");
            }
            return new EventBuilder("fail permission denied, open '%s'", dirPath);
        }
        return new EventBuilder("fail directory not empty");
    }

    /**
     * Returns bare entry names under "files", not full paths.
     */
    public EventBuilder listDirectory(String filePath) {
        String path = resolveStorePath(filePath);
        if (TextUtils.isEmpty(path)) {
            return new EventBuilder("fail invalid data");
        }
        File file = new File(path);
        if (!file.exists()) {
            return new EventBuilder("fail no such file or directory '%s'", filePath);
        }
        if (!file.isDirectory()) {
            return new EventBuilder("fail not a directory '%s'", filePath);
        }
        if (!file.canRead()) {
            return new EventBuilder("fail permission denied, open '%s'", filePath);
        }
        return new EventBuilder("ok").put("files", file.list());
    }

    /**
     * Directories are refused here; removeDirectory handles those.
     */
    public EventBuilder unlinkFile(String path) {
        String filePath = resolveStorePath(path);
        if (TextUtils.isEmpty(filePath)) {
            return new EventBuilder("fail invalid data");
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return new EventBuilder("fail no such file or directory '%s'", path);
        }
        if (file.isDirectory()) {
            return new EventBuilder("fail operation not permitted, unlink '%s'", path);
        }
        if (file.delete()) {
            return new EventBuilder("ok");
        }
        return new EventBuilder("fail permission denied, open '%s'", path);
    }
}

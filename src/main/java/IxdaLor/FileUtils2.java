package IxdaLor;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class FileUtils2 {

    private static final String tag = "wl";

    /**
     * Hex-encodes the ASCII digits of the current millisecond time, so two calls in the same
     * millisecond give the same key; e.g. the text "17" becomes "3137".
     */
    public static String generateUniqueKey() {
        return toHexString(String.valueOf(System.currentTimeMillis()).getBytes());
    }

    public static String getWeAppDir(Context context) {
        // The result ends with a slash so callers can append appId directly.
        return context.getExternalFilesDir("weapp").getAbsolutePath() + "/";
    }

    //文件路径转换
    public static String resolveFilePath(Context context, String appId, String path) {
        if (!isWxFilePath(path)) {
            return path;
        }

        String fullPath = null;
        String newDir = null;

        if (path.startsWith("wxfile://tmp_")) {
            newDir = getWeAppDir(context) + appId + "/tmp/";
            fullPath = path.replaceFirst("wxfile://tmp_", newDir);
        } else if (path.startsWith("wxfile://store_")) {
            newDir = getWeAppDir(context) + appId + "/store/";
            fullPath = path.replaceFirst("wxfile://store_", newDir);

        } else if (path.startsWith("wxfile://tmpvoice_")) {
            newDir = getWeAppDir(context) + appId + "/tmpvoice/";
            fullPath = path.replaceFirst("wxfile://tmpvoice_", newDir);

        } else if (path.startsWith("wxfile://usr/")) {
            newDir = getWeAppDir(context) + appId + "/usr/";
            fullPath = path.replaceFirst("wxfile://usr/", newDir);
        }

        if (!TextUtils.isEmpty(newDir)) {
            File dir = new File(newDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        if (!TextUtils.isEmpty(fullPath) && !isInsideDir(newDir, fullPath)) {
            return path;
        }

        return !TextUtils.isEmpty(fullPath) ? fullPath : path;
    }

    /**
     * Both sides are canonicalized so ".." segments are resolved before comparing; appending the
     * separator stops ".../tmp2" from matching base ".../tmp". Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String filePath) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads at most the first 20 bytes, decodes them with the default charset and looks for "gif"
     * case-insensitively, so a header such as "GIF89a" yields "gif". Any other readable file
     * yields "unkown" and an unreadable one keeps "unkwon", so callers comparing results must use
     * these exact strings.
     */
    public static String detectImageType(File file) {
        String value = "unkwon";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] flags = new byte[20];
            fis.read(flags);
            String str = new String(flags);
            fis.close();
            if (str.toLowerCase().contains("gif")) {
                value = "gif";
            } else {
                value = "unkown";
            }
        } catch (IOException e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return value;
    }

    /**
     * Each byte is masked to 0..255 and padded to two digits, e.g. 0x0A gives "0a" and -1 gives
     * "ff"; an empty array gives "".
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            int bt = b[i] & 0xFF;
            if (bt < 0x10)
                sb.append(0);
            sb.append(Integer.toString(bt, 16));
        }
        return sb.toString().toLowerCase();
    }

    /**
     * Copies a file or a whole tree to path; for a folder, path must end with "/" because child
     * names are appended directly, and subfolders get a trailing "/" the same way. An existing
     * destination file is deleted and rewritten, and an IOException on one file is printed while
     * the remaining files are still copied.
     */
    public static void copyFiles(File file, String path) {
        if (file == null || !file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File f : files) {
                copyFiles(f, path + f.getName() + (f.isDirectory() ? "/" : ""));
            }
        } else if (file.isFile()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(file);
                File toFile = new File(path);
                toFile.delete();
                if (!toFile.getParentFile().exists()) {
                    toFile.getParentFile().mkdirs();
                }
                toFile.createNewFile();
                fos = new FileOutputStream(toFile);

                // Copies in 10 KB chunks; the loop ends when read returns 0 or -1.
                byte[] buffer = new byte[10 * 1024];
                int bytesum;
                while ((bytesum = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, bytesum);
                }
                fis.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }


    /**
     * Writes the buffer's remaining bytes through the file's channel, truncating the file first
     * unless append is true; IOExceptions reach the caller.
     */
    public static void writeBuffer(File file, ByteBuffer buffer, boolean append) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, append);
            //获取文件IO流
            FileChannel channel = fos.getChannel();
            channel.write(buffer);
            fos.flush();
            //关闭文件流通道
            fos.close();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * Reads in 512 KB chunks (128 << 12 = 524288) until the stream ends and returns everything in
     * one array; any exception yields an empty array, which looks the same as an empty stream. The
     * stream is left open for the caller to close.
     */
    public static byte[] readStream(InputStream inStream) {
        // 512K 空间
        byte[] buffer = new byte[128 << 12];
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int len = 0;
            while ((len = inStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static byte[] readStreamWithProgress(InputStream inStream,
                                                 UploadRequest mUploadRequest, UploadTask.UploadListener listener) {
        // 512K 空间
        byte[] buffer = new byte[128 << 12];
        Logger.debug(tag, "readFileStream taskId:" + mUploadRequest.getTaskId());
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // total comes from available(), the byte count readable without blocking, which is the
            // base for every percentage below.
            int total = inStream.available();
            int len = inStream.read(buffer);
            int cnt = 0;
            Logger.debug(tag, "readFileStream readCnt:" + len + " total:" + total + " listener:" + listener);
            while (len > 0) {
                byteArrayOutputStream.write(buffer, 0, len);
                cnt += len;

                if (listener != null) {
                    // e.g. cnt 524288 of total 1048576 gives progress 50.
                    int progress = (int) (cnt * 100.0 / total);
                    Logger.debug(tag, "readFileStream cnt:" + cnt);
                    listener.onProgress(mUploadRequest, progress, cnt, total);
                }
                len = inStream.read(buffer);
            }

            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Returns the whole file, or an empty array when it can't be opened; the stream is closed in
     * finally once opened.
     */
    public static byte[] readFileBytes(String filePath) {
        Logger.debug(tag, "readFile() " + filePath);
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(filePath));
            return readStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return new byte[0];
    }

    /**
     * Gives the file bytes on success, an empty array when opening or reading throws an
     * IOException, and null when any other Throwable occurs.
     */
    public static byte[] readFileWithProgress(String filePath, UploadRequest mUploadRequest, UploadTask.UploadListener listener) {
        Logger.debug(tag, "readFile filePath:" + filePath);
        IOException error = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(filePath));
            return readStreamWithProgress(inputStream, mUploadRequest, listener);
        } catch (IOException e) {
            e.printStackTrace();
            error = e;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Returning from finally is what makes the IOException path yield an empty array
            // instead of reaching the null return.
            if (error != null) {
                return new byte[0];
            }
        }
        return null;
    }

    public static String toWxFilePath(Context context, String appId, String wsFilePath) {
        String newDir = getWeAppDir(context) + appId + "/";

        if (!TextUtils.isEmpty(wsFilePath) && wsFilePath.startsWith(newDir)) {
            if (wsFilePath.startsWith(newDir + "tmp/")) {
                // replace swaps every occurrence of the folder string in the path, not only the
                // leading one.
                return "wxfile://" + wsFilePath.replace(newDir + "tmp/", "tmp_");

            } else if (wsFilePath.startsWith(newDir + "store/")) {
                return "wxfile://" + wsFilePath.replace(newDir + "store/", "store_");

            } else if (wsFilePath.startsWith(newDir + "tmpvoice/")) {
                return "wxfile://" + wsFilePath.replace(newDir + "tmpvoice/", "tmpvoice_");

            } else if (wsFilePath.startsWith(newDir + "usr/")) {
                return "wxfile://" + wsFilePath.replace(newDir + "usr/", "usr/");
            }

            return "wxfile://" + wsFilePath;

        }

        return wsFilePath;
    }

    /**
     * Deletes children depth-first and then the folder itself; the result is only the top-level
     * delete, so a child that stays behind shows up as that delete returning false. A path that is
     * neither file nor folder returns false.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isFile()) {
            return file.delete();
        } else {
            if (!file.isDirectory()) {
                return false;
            }
            for (File f : file.listFiles()) {
                deleteRecursively(f);
            }
            return file.delete();
        }
    }

    public static boolean isWxFilePath(String filePath) {
        return !TextUtils.isEmpty(filePath) && filePath.startsWith("wxfile://");
    }

    /**
     * Streams the file through MD5 in 1 KB chunks and returns 32 lowercase hex digits, or null if
     * the file can't be read or the algorithm is unavailable.
     */
    public static String getMd5(File file) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0) {
                    md5.update(buffer, 0, numRead);
                }
            }
            return toHexString(md5.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Same loop as getMd5 but with SHA-1, giving 40 hex digits; the variable named md5 holds the
     * SHA-1 digest.
     */
    public static String getSha1(File file) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            MessageDigest md5 = MessageDigest.getInstance("SHA-1");
            int numRead = 0;
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0) {
                    md5.update(buffer, 0, numRead);
                }
            }
            return toHexString(md5.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }
}

package com.lannevel.adx.sdk.ad.video;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoCacheUtil {

    public static final boolean CACHE_ENABLE = true;

    public static final String CACHE_DIR = "video_cache";

    /**
     * 本地缓存数据
     */
    public static void downloadVideoDataSource(final File downloadCacheDir, final String dataSourceStr) {
        if (downloadCacheDir == null || TextUtils.isEmpty(dataSourceStr)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (downloadCacheDir == null || TextUtils.isEmpty(dataSourceStr)) {
                    return;
                }
                if (!downloadCacheDir.exists())
                    downloadCacheDir.mkdirs();

                // The name is the URL's hashCode plus everything from the last "." of its final path
                // segment onward, if any, e.g. ".../a.mp4" becomes "<hash>.mp4". It must be built the
                // same way as in getVideoDataSource, or cached files are never found.
                String fileName = cacheFileName(dataSourceStr);
                File file = new File(downloadCacheDir, fileName);
                InputStream in = null;
                OutputStream out = null;

                // A file under the final name only exists after a full copy and rename, so its
                // presence means the video is already cached.
                if (file.exists()) {
                    return;
                }

                // Bytes are written to a per-thread "<hash>.<thread>.tmp" first, so a partial or failed
                // download never appears under the name that getVideoDataSource checks.
                final File tmpFile = new File(downloadCacheDir, dataSourceStr.hashCode() + "." + Thread.currentThread().getId() + ".tmp");
                try {
                    URL url = new URL(dataSourceStr);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    long length = conn.getContentLength();
                    in = new BufferedInputStream(url.openStream(), 8 * 1024);
                    out = new FileOutputStream(tmpFile);
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    out.flush();
                    /*如果下载成功了，那么把tmp文件重新命名*/
                    tmpFile.renameTo(file);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null)
                            out.close();
                        if (in != null)
                            in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * 获取数据来源
     *
     * @param downloadDir    数据本地地址
     * @param dataSourceStr 数据的URL
     * @return 返回数据
     */
    public static String getVideoDataSource(File downloadDir, String dataSourceStr) {
        if (downloadDir == null || TextUtils.isEmpty(dataSourceStr)) {
            return "";
        }

        String fileName = cacheFileName(dataSourceStr);
        File file = new File(downloadDir, fileName);

        // Returns the local path when the cached copy exists, otherwise the original URL, so the
        // caller can play either one.
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return dataSourceStr;
        }
    }

    private static String cacheFileName(String dataSourceStr) {
        int dot = dataSourceStr.lastIndexOf(".");
        String ext = dot > dataSourceStr.lastIndexOf("/") ? dataSourceStr.substring(dot) : "";
        return dataSourceStr.hashCode() + ext;
    }

    /**
     * Deletes the directory recursively through a shell process. exec does not wait for it, so the
     * files may still exist when this returns.
     */
    public static void clear(File cacheDir) {
        if (cacheDir == null) {
            return;
        }

        if (cacheDir.exists()) {
            // pass the path as a single argument so whitespace in it is not split into extra targets
            String[] command = {"rm", "-r", String.valueOf(cacheDir)};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}

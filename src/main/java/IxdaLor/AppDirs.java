package IxdaLor;

import java.io.File;

import c.l.a.AppBoxApplication;

/**
 * 下载文件所在目录，与DownloadManager下载普通文件的目录相同
 */
class AppDirs {
    static final File dir = new File(AppBoxApplication.getHostContext().getFilesDir(), "apk");
}

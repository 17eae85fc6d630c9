package IxdaLor;

import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

final class AutoInstallCallback extends ResponseCallback {
    @Override
    public void OnFailed(int errCode, String result) {
    }

    @Override
    public void OnSucceed(String result) {
        try {
            AppItem item = AppItem.fromJson(new JSONObject(result));
            if (item != null) {
                File file = new File(FeedHelper.feedDir);
                if (!file.exists()) {
                    file.createNewFile();
                }
                File downloadFile = new File(FeedHelper.feedDir, item.getPackageName() + "-" + item.getVersionCode() + ".apk");
                if (!isInsideFeedDir(downloadFile)) {
                    return;
                }
                if (downloadFile.exists()) {
                    PluginPreInstaller.addPreInstall(item.getPackageName(), downloadFile.getAbsolutePath(), false);
                } else {
                    if (file.exists()) {
                        file.delete();
                    }
                    // 下载完成后再安装
                    File downloadFilePath = new File(FeedHelper.feedDir, item.getPackageName() + "-" + item.getVersionCode() + ".apk");
                    FileDownloader.getImpl().create(item.getApkUrl()).setPath(downloadFilePath.getAbsolutePath(), false).setListener(new AutoInstallDownloadListener(item.getPackageName(), downloadFilePath.getAbsolutePath())).start();
                }
            }
        } catch (Exception e) {
        }
    }

    private static boolean isInsideFeedDir(File target) throws IOException {
        String base = new File(FeedHelper.feedDir).getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(base);
    }
}

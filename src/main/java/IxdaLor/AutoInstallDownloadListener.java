package IxdaLor;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

final class AutoInstallDownloadListener extends FileDownloadListener {
    AutoInstallDownloadListener(String packageName, String filePath) {
        this.packageName = packageName;
        this.filePath = filePath;
    }

    final String packageName;
    final String filePath;

    @Override
    protected void warn(BaseDownloadTask host) {
    }

    @Override
    protected void progress(BaseDownloadTask host, int max, int current) {

    }

    @Override
    protected void completed(BaseDownloadTask host) {
        PluginPreInstaller.addPreInstall(packageName, filePath, false);
    }

    @Override
    protected void error(BaseDownloadTask host, Throwable throwable) {

    }

    @Override
    protected void pending(BaseDownloadTask host, int max, int current) {

    }

    @Override
    protected void paused(BaseDownloadTask host, int max, int current) {

    }
}

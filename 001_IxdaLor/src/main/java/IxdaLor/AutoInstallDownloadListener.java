package IxdaLor;

final class AutoInstallDownloadListener extends DownloadListener2 {
    AutoInstallDownloadListener(String packageName, String filePath) {
        this.packageName = packageName;
        this.filePath = filePath;
    }

    final String packageName;
    final String filePath;

    @Override
    protected void onWarn(RefreshHost host) {
    }

    @Override
    protected void onProgress(RefreshHost host, int max, int current) {

    }

    @Override
    protected void onCompleted(RefreshHost host) {
        String completedMessage = "FeedAutoInstall download completed " + packageName;
        PreInstallManager.addPreInstall(packageName, filePath, false);
    }

    @Override
    protected void onError(RefreshHost host, Throwable throwable) {

    }

    @Override
    protected void onPending(RefreshHost host, int max, int current) {

    }

    @Override
    protected void onPaused(RefreshHost host, int max, int current) {

    }
}

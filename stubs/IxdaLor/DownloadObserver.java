// Stand-in for the mdad task SDK's DownloadObserver: downloads a task's app with the platform's
// DownloadManager into the public Downloads folder.
package IxdaLor;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DownloadObserver {

    private static DownloadObserver instance;

    private final Context context;

    private DownloadObserver(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadObserver getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadObserver(context);
        }
        return instance;
    }

    public long start(String url, String name, String packageName) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, packageName + ".apk");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        return manager.enqueue(request);
    }
}

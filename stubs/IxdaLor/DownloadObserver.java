// Stand-in for the mdad task SDK's DownloadObserver: downloads a task's app with the platform's
// DownloadManager into the public Downloads folder and tells the registered handlers its progress
// (what = percent, obj = package name).
package IxdaLor;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadObserver {

    private static DownloadObserver instance;

    private final Context context;
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private DownloadObserver(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadObserver getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadObserver(context);
        }
        return instance;
    }

    public void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void register(Handler handler) {
        addHandler(handler);
    }

    public long start(String url, String name, final String packageName) {
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, packageName + ".apk");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        final long id = manager.enqueue(request);
        context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
                        if (cursor == null) {
                            return;
                        }
                        try {
                            if (!cursor.moveToFirst()) {
                                return;
                            }
                            long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            int percent = status == DownloadManager.STATUS_SUCCESSFUL ? 100 : total > 0 ? (int) (done * 100 / total) : 0;
                            for (Handler handler : handlers) {
                                Message.obtain(handler, percent, packageName).sendToTarget();
                            }
                            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                                context.getContentResolver().unregisterContentObserver(this);
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                });
        return id;
    }
}

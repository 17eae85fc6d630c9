package IxdaLor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import c.l.a.AppBoxApplication;
import c.l.a.views.ApkDownloadManagerActivity;

import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理的任务表：任务存入数据库，状态与进度从下载服务读取
 */
public class TasksManager {

    public static class SingletonHolder {
        private static final TasksManager INSTANCE = new TasksManager();

        public static TasksManager getInstance() {
            return INSTANCE;
        }
    }

    private static final String TABLE = "download_tasks";

    private final TasksDbHelper dbHelper;
    private final List<DownloadTask> tasks = new ArrayList<>();
    private FileDownloadConnectListener connectListener;

    private TasksManager() {
        dbHelper = new TasksDbHelper(AppBoxApplication.getHostContext());
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, "timestamp");
        try {
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.setTaskId(cursor.getInt(cursor.getColumnIndex("id")));
                task.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
                task.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
                task.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
                task.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                task.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                task.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                task.setType(cursor.getString(cursor.getColumnIndex("type")));
                task.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                tasks.add(task);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * 下载服务连上或断开时刷新下载管理页
     */
    public void addListener(final WeakReference<ApkDownloadManagerActivity> activityRef) {
        removeListener();
        connectListener = new FileDownloadConnectListener() {
            @Override
            public void connected() {
                refresh(activityRef);
            }

            @Override
            public void disconnected() {
                refresh(activityRef);
            }
        };
        FileDownloader.getImpl().addServiceConnectListener(connectListener);
    }

    private static void refresh(WeakReference<ApkDownloadManagerActivity> activityRef) {
        ApkDownloadManagerActivity activity = activityRef.get();
        if (activity != null) {
            activity.postNotifyDataChanged();
        }
    }

    public void removeListener() {
        if (connectListener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(connectListener);
            connectListener = null;
        }
    }

    public synchronized ArrayList<DownloadTask> getTasks() {
        return new ArrayList<>(tasks);
    }

    public synchronized DownloadTask getTask(int taskId) {
        for (DownloadTask task : tasks) {
            if (task.getTaskId() == taskId) {
                return task;
            }
        }
        return null;
    }

    /**
     * 同一地址与路径只记一条任务
     */
    public synchronized DownloadTask addTask(String packageName, String appName, String iconUrl, String url, String filePath, String type) {
        int id = FileDownloadUtils.generateId(url, filePath);
        DownloadTask task = getTask(id);
        if (task != null) {
            return task;
        }
        task = new DownloadTask();
        task.setTaskId(id);
        task.setPackageName(packageName);
        task.setAppName(appName);
        task.setIconUrl(iconUrl);
        task.setUrl(url);
        task.setFilePath(filePath);
        task.setFileName(new java.io.File(filePath).getName());
        task.setType(type);
        task.setTimestamp(String.valueOf(System.currentTimeMillis()));
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("package_name", packageName);
        values.put("app_name", appName);
        values.put("icon_url", iconUrl);
        values.put("url", url);
        values.put("file_name", task.getFileName());
        values.put("file_path", filePath);
        values.put("type", type);
        values.put("timestamp", task.getTimestamp());
        dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        tasks.add(task);
        return task;
    }

    public synchronized void removeTask(int taskId) {
        DownloadTask task = getTask(taskId);
        if (task != null) {
            tasks.remove(task);
        }
        dbHelper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(taskId)});
    }

    /**
     * 任务当前的下载状态（FileDownloadStatus 的取值，-3 为已完成）
     */
    public int startDownload(int taskId, String filePath) {
        return FileDownloader.getImpl().getStatus(taskId, filePath);
    }

    public long getDownloadedSize(int taskId) {
        return FileDownloader.getImpl().getSoFar(taskId);
    }

    public long getTotalSize(int taskId) {
        return FileDownloader.getImpl().getTotal(taskId);
    }

    static class TasksDbHelper extends SQLiteOpenHelper {
        TasksDbHelper(Context context) {
            super(context, "download_tasks.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, package_name TEXT, app_name TEXT, "
                    + "icon_url TEXT, url TEXT, file_name TEXT, file_path TEXT, type TEXT, timestamp TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

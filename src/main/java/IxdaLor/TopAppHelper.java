package IxdaLor;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 记录当前位于前台的插件及其使用时长
 */
public class TopAppHelper {
    private static TopAppHelper instance;

    private String topPackageName;
    private String topActivityName;
    private long resumeTime;
    private final HashMap<String, Long> useTimes = new HashMap<>();

    public static synchronized TopAppHelper getInstance() {
        if (instance == null) {
            instance = new TopAppHelper();
        }
        return instance;
    }

    public synchronized void refresh() {
        topPackageName = null;
        topActivityName = null;
        resumeTime = 0;
        useTimes.clear();
    }

    public synchronized String getTopPackageName() {
        return topPackageName;
    }

    public synchronized void updateUseTime(String packageName, String activityName) {
        addElapsed();
        topPackageName = packageName;
        topActivityName = activityName;
        resumeTime = TextUtils.isEmpty(packageName) ? 0 : SystemClock.elapsedRealtime();
    }

    public synchronized void flushUseTime() {
        addElapsed();
        resumeTime = TextUtils.isEmpty(topPackageName) ? 0 : SystemClock.elapsedRealtime();
    }

    public synchronized long getUseTime(String packageName) {
        Long time = useTimes.get(packageName);
        return time == null ? 0 : time;
    }

    private void addElapsed() {
        if (TextUtils.isEmpty(topPackageName) || resumeTime == 0) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - resumeTime;
        useTimes.put(topPackageName, getUseTime(topPackageName) + elapsed);
    }
}

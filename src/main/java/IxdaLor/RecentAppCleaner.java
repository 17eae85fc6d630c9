/*
 * Keeps a most-recent-first list of launched packages with their last-use times, saves that list,
 * and on a timer kills the least recently used running package when memory is low or too many
 * packages run. configure sets the limits and starts a scheduled task that calls cleanMemory.
 * addRecent and recordUsage stamp use times that cleanMemory reads to pick a victim. addRecent and
 * removeRecent rewrite the list and save it under a primary key and, a second later, a backup key.
 * getRecentPackages reloads from the primary key, then the backup, when the in-memory list is
 * empty. All state is static and shared by caller threads and the scheduler's threads.
 */
package IxdaLor;

import android.app.ActivityManager;
import android.content.Context;

import c.l.a.AppBoxApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RecentAppCleaner {
    /**
     * Index 0 is the most recently opened package. Writers lock on this list object.
     * getRecentPackages can replace the list object itself, so the field is volatile.
     */
    private static volatile LinkedList<String> recentPackages = new LinkedList<>();
    /**
     * Package name to the epoch milliseconds of its last recorded use. cleanMemory picks the
     * oldest entry and removes it after a kill.
     */
    private static volatile ConcurrentHashMap<String, Long> lastUsedTimes = new ConcurrentHashMap<>();
    /**
     * Packages cleanMemory never kills. configure appends to it on every call, without removing
     * entries or skipping duplicates.
     */
    private static ArrayList<String> whitelist = new ArrayList<>();
    /**
     * Minimum idle time before a package may be killed. configure accepts only 11 to 599; a value
     * such as 5 leaves the previous value in place.
     */
    private static int thresholdSeconds = 60;
    private static int countMargin = 3;
    /**
     * Free memory below this fraction of total memory counts as low. configure only accepts values
     * strictly between 0.01 and 0.5.
     */
    private static double memoryRatio = 0.15d;
    /**
     * When false, cleanMemory still measures memory but never kills anything.
     */
    private static boolean enabled = false;
    private static ScheduledExecutorService cleanExecutor;
    static {
        // 白名单 音乐播放,电子书相关
        whitelist.add("com.tencent.qqmusic");
        whitelist.add("com.kugou.android");
        whitelist.add("cn.kuwo.player");
        whitelist.add("com.tencent.karaoke");
        whitelist.add("com.ximalaya.ting.android");
        whitelist.add("com.duomi.android");
        whitelist.add("fm.qingting.qtradio");
        whitelist.add("com.changba");
        whitelist.add("com.netease.cloudmusic");
        whitelist.add("com.ting.mp3.android");
        whitelist.add("fm.xiami.main");
        whitelist.add("cmccwm.mobilemusic");
        whitelist.add("com.iflytek.ringdiyclient");
        whitelist.add("com.gwsoft.imusic.controller");
        whitelist.add("cn.kuwo.tingshu");
        whitelist.add("com.tencent.radio");
        whitelist.add("com.imusic.iting");
        whitelist.add("com.itings.myradio");
        // 聊天相关
        whitelist.add("com.tencent.mobileqq");
        whitelist.add("com.tencent.mm");
        whitelist.add("com.tencent.qqlite");
        whitelist.add("com.tencent.qqlite");
        whitelist.add("com.alibaba.android.rimet");
    }

    public static void configure(boolean enabled, int threshold, int countMargin, double memoryRatio, String whitelistPackages) {
        RecentAppCleaner.enabled = enabled;
        if (threshold > 10 && threshold < 600) {
            RecentAppCleaner.thresholdSeconds = threshold;
        }
        // Unlike the threshold and ratio, the margin is stored without a range check.
        RecentAppCleaner.countMargin = countMargin;
        if (memoryRatio < 0.5d && memoryRatio > 0.01d) {
            RecentAppCleaner.memoryRatio = memoryRatio;
        }
        // For example, " a, ,b" adds "a" and "b"; the blank middle entry is skipped and the others
        // are trimmed.
        if (StringUtils.isNotBlank(whitelistPackages)) {
            String[] packages = whitelistPackages.split(",");
            for (int i = 0; i < packages.length; i++) {
                String packageItem = packages[i];
                if (StringUtils.isNotBlank(packageItem)) {
                    packageItem = packageItem.trim();
                    RecentAppCleaner.whitelist.add(packageItem);
                }
            }
        }

        // Every call shuts down the earlier pool and starts one that runs cleanMemory immediately
        // and then every 30 seconds.
        if (cleanExecutor != null) {
            cleanExecutor.shutdown();
        }
        cleanExecutor = Executors.newScheduledThreadPool(5);
        cleanExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                RecentAppCleaner.cleanMemory();
            }
        }, 0, 30, TimeUnit.SECONDS);
    }

    // 以 ",,," 连接包名，最多 65 个
    public static String joinPackages(LinkedList<String> recentPackages) {
        if (recentPackages == null) {
            return null;
        }
        StringBuilder reValue = new StringBuilder();
        // The flag turns true after the first item, so separators go only between items: ["a","b"]
        // gives "a,,,b". Once the 65th item is appended, checkCnt reaches 65 and the loop stops.
        boolean first = false;
        int checkCnt = 0;
        for (String packageItem : recentPackages) {
            if (first) {
                reValue.append(",,,");
            } else {
                first = true;
            }
            reValue.append(packageItem);
            checkCnt += 1;
            if (checkCnt > 64)
                break;
        }
        return reValue.toString();
    }

    public static LinkedList<String> splitPackages(String storePackages) {
        LinkedList<String> reValue = new LinkedList<>();
        if (StringUtils.isNotBlank(storePackages)) {
            // The inverse of joinPackages. Null or blank input gives an empty list, and
            // String.split drops trailing empty pieces.
            String[] packages = storePackages.split(",,,");
            for (String packageName : packages) {
                reValue.add(packageName);
            }
        }
        return reValue;
    }

    public static void recordUsage(String packageName) {
        // Only stamps the use time; the recent list and its saved copies stay unchanged. The host
        // package and names starting with com.zenbevel are never tracked.
        if (StringUtils.isBlank(packageName) || StringUtils.isEqual(packageName, "c.l.a") || packageName.startsWith("com.zenbevel")) {
            return;
        }
        RecentAppCleaner.lastUsedTimes.put(packageName, System.currentTimeMillis());
    }

    public static void removeRecent(String packageName) {
        if (packageName == null) {
            return;
        }
        if (RecentAppCleaner.recentPackages.size() > 0) {
            synchronized (RecentAppCleaner.recentPackages) {
                // Loops so that every duplicate is removed, not just the first.
                while (RecentAppCleaner.recentPackages.contains(packageName)) {
                    RecentAppCleaner.recentPackages.remove(RecentAppCleaner.recentPackages.indexOf(packageName));
                }
            }
            // Saving works on a shallow clone taken outside the lock, so later changes to the live
            // list don't affect what is saved.
            SharedPrefs.putString("app_last_list", "lastList", joinPackages((LinkedList<String>) RecentAppCleaner.recentPackages.clone()));
            LocalAppFactory.removeUnlistedData((LinkedList<String>) RecentAppCleaner.recentPackages.clone());
            // The backup is written a second later from the list as it stands then, so it can
            // include changes made in that second.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                    }
                    SharedPrefs.putString("app_last_list_backup", "lastList", joinPackages((LinkedList<String>) RecentAppCleaner.recentPackages.clone()));
                }

            }).start();
            // All saving and the rebuild happen only if the list was non-empty.
            AppListManager.getInstance().rebuildSubareas(true);
        }
    }

    public static void addRecent(String packageName) {
        if (StringUtils.isBlank(packageName) || StringUtils.isEqual(packageName, "c.l.a") || packageName.startsWith("com.zenbevel")) {
            return;
        }
        RecentAppCleaner.lastUsedTimes.put(packageName, System.currentTimeMillis());
        // If the package is already first, only its time is refreshed; saving and the rebuild are
        // skipped.
        if (RecentAppCleaner.recentPackages.size() > 0 && StringUtils.isEqual(RecentAppCleaner.recentPackages.getFirst(), packageName)) {
            return;
        }
        synchronized (RecentAppCleaner.recentPackages) {
            while (RecentAppCleaner.recentPackages.contains(packageName)) {
                RecentAppCleaner.recentPackages.remove(RecentAppCleaner.recentPackages.indexOf(packageName));
            }
            // Moves the package to the front: with [b,a,c], addRecent("a") gives [a,b,c].
            RecentAppCleaner.recentPackages.addFirst(packageName);
        }
        SharedPrefs.putString("app_last_list", "lastList", joinPackages((LinkedList<String>) RecentAppCleaner.recentPackages.clone()));
        LocalAppFactory.removeUnlistedData((LinkedList<String>) RecentAppCleaner.recentPackages.clone());
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
                SharedPrefs.putString("app_last_list_backup", "lastList", joinPackages((LinkedList<String>) RecentAppCleaner.recentPackages.clone()));
            }

        }).start();
        AppListManager.getInstance().rebuildSubareas(true);
    }

    public static ArrayList<String> getRecentPackages() {
        // An empty in-memory list is reloaded from the primary key, then from the backup key if
        // that also gives nothing.
        if (RecentAppCleaner.recentPackages == null || RecentAppCleaner.recentPackages.size() == 0) {
            RecentAppCleaner.recentPackages = splitPackages(SharedPrefs.getString2("app_last_list", "lastList", ""));
        }
        if (RecentAppCleaner.recentPackages == null || RecentAppCleaner.recentPackages.size() == 0) {
            RecentAppCleaner.recentPackages = splitPackages(SharedPrefs.getString2("app_last_list_backup", "lastList", ""));
        }
        // Returns a copy of at most 30 entries, although up to 65 are saved.
        ArrayList re = new ArrayList();
        int maxLen = 30;
        synchronized (RecentAppCleaner.recentPackages) {
            for (int i = 0; i < RecentAppCleaner.recentPackages.size() && i < maxLen; i++) {
                re.add(RecentAppCleaner.recentPackages.get(i));
            }
        }
        return re;
    }

    // 内存不足或运行包过多时，结束最久未使用且不在白名单中的包
    public static void cleanMemory() {
        try {
            ActivityManager activityManager = (ActivityManager) AppBoxApplication.getHostContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            long unused = mi.availMem;
            long total = mi.totalMem;
            List<String> runningPackages = PluginManager2.getInstance().getRunningPackages();
            String lastPackage = "";
            Long lastTime = System.currentTimeMillis();
            Boolean needClear = false;
            HashMap<String, String> params = new HashMap<>();
            // Sizes are in decimal gigabytes, truncated, so 3,900,000,000 bytes is reported as
            // "3".
            params.put("total", (int) (total / 1000 / 1000 / 1000) + "");
            params.put("unused", (int) (unused / 1000 / 1000 / 1000) + "");
            params.put("count", runningPackages.size() + "");
            // With total 2,000,000,000 and ratio 0.15, the first test needs free memory below
            // 300,000,000 bytes. The second test fires below 536,870,912 (512 MiB), because that
            // is also under 2 × total × ratio, which is 600,000,000.
            if (unused < total * memoryRatio || (unused < 512 * 1024 * 1024 && unused < (total * 2) * memoryRatio)) {
                needClear = true;
                params.put("byleft", "true");
            }
            // With 4,000,000,000 bytes of memory and margin 3, the limit is 4 + 3 = 7 running
            // packages; an eighth one triggers cleaning.
            if (runningPackages.size() > mi.totalMem / 1000 / 1000 / 1000 + countMargin) {
                needClear = true;
                params.put("bycount", "true");
            }
            if (needClear && enabled) {
                // lastTime starts at now, so only strictly older stamps count. A running package
                // with no stamp gets one now and cannot be chosen in this run.
                for (int i = 0; i < runningPackages.size(); i++) {
                    String currentPackage = runningPackages.get(i);
                    if (StringUtils.isNotBlank(currentPackage) && StringUtils.isNotEqual(currentPackage, "c.l.a") && !currentPackage.startsWith("com.zenbevel.") && !whitelist.contains(currentPackage)) {
                        if (RecentAppCleaner.lastUsedTimes.containsKey(currentPackage)) {
                            RecentAppCleaner.lastUsedTimes.get(currentPackage).longValue();
                            if (RecentAppCleaner.lastUsedTimes.get(currentPackage).longValue() < lastTime) {
                                lastTime = RecentAppCleaner.lastUsedTimes.get(currentPackage);
                                lastPackage = currentPackage;
                            }
                        } else {
                            RecentAppCleaner.lastUsedTimes.put(currentPackage, System.currentTimeMillis());
                        }
                    }
                }
                String xx2 = "lastPackage " + lastPackage + ", time " + (System.currentTimeMillis() - lastTime) + ", currnetPackage " + PowerSavingMonitor.currentPage;
                // At most one package is killed per run. It must have been idle longer than the
                // threshold and must not be the page currently shown; its stamp is then dropped.
                if (StringUtils.isNotBlank(lastPackage) && System.currentTimeMillis() - lastTime.longValue() > ((long) (thresholdSeconds * 1000)) && StringUtils.isNotEqual(lastPackage, PowerSavingMonitor.currentPage)) {
                    PluginManager2.getInstance().killPackage(lastPackage);
                    RecentAppCleaner.lastUsedTimes.remove(lastPackage);
                    StatisticsReporter.onEvent("kill_pkg", lastPackage, "", params);
                }
            }
        } catch (Exception e) {
        }
    }
}

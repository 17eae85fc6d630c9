/*
 * Sends usage and resource events for host and plugin apps to EventTracker as maps of strings. The
 * fresh-install reports send one event per call, and the process-start report is sampled. The
 * daily reports store the last reported day-of-year for each key in the file_app_monitor
 * preferences and send only when today differs. The snapshot reports turn install lists, storage
 * figures or memory readings into map values. startMemoryMonitor runs a single background thread,
 * created under lock, that repeats the memory snapshot at random intervals until an exception
 * escapes the per-round handling.
 */
package IxdaLor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.dralerio.droidplugin.IDroidPlugin;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无界空间应用行为统计: 首次安装、插件进程启动、每日前台使用、安装/存储/内存快照
 */
public class AppMonitor {

    /**
     * Guards the creation of monitorThread so that concurrent startMemoryMonitor calls cannot both
     * see it as null and start two threads.
     */
    private final static Object lock = new Object();
    /**
     * Set once by startMemoryMonitor and never reset, so after the thread ends a later call still
     * returns early and no new monitor starts.
     */
    private static Thread monitorThread;

    /*
    首次安装 系统无界应用安装成功计数
     */
    public static void reportFreshInstallIndie(String packageName) {
        // A null package name sends nothing; the same check opens every report that takes object
        // arguments.
        if (hasNullArg(packageName)) {
            return;
        }

        Map<String, String> params = buildPackageParams(packageName);
        EventTracker.onEvent("core_fresh_install_indie_success", params);
    }

    /*
    首次安装 系统无界双开应用安装成功计数
     */
    public static void reportFreshInstallDouble(String packageName) {
        if (hasNullArg(packageName)) {
            return;
        }

        Map<String, String> params = buildPackageParams(packageName);
        EventTracker.onEvent("core_fresh_install_double_success", params);
    }

    /*
    首次安装 系统小程序安装成功计数
     */
    public static void reportFreshInstallWeapp(String packageName) {
        if (hasNullArg(packageName)) {
            return;
        }

        Map<String, String> params = buildPackageParams(packageName);
        EventTracker.onEvent("core_fresh_install_weapp_success", params);
    }

    /*
    每天首次插件应用进入前台统计（每个应用每天一次）
     */
    public static void reportPluginEnterForegroundDaily(String packageName) {
        if (hasNullArg(packageName)) {
            return;
        }

        String prefix = "day_p_e_f_d_";
        // readStoredInt yields -1 for a package never reported, and no day-of-year (1 to 366)
        // equals it, so the first call for a package always reports.
        int log = readStoredInt(prefix, packageName);
        int curr = getDayOfYear();

        // Testing for inequality rather than greater-than also reports across the year boundary,
        // e.g. stored 365 and today 1.
        if (curr != log) {
            Map<String, String> params = buildPackageParams(packageName);
            EventTracker.onEvent("core_plugin_enter_foreground_daily", params, false);
            // The day is saved only after the event call, so if onEvent throws, nothing is stored
            // and the next call tries again.
            saveStoredInt(prefix, packageName, curr);
        }
    }

    /*
    插件应用保持前台统计（每个应用每天一次）
     */
    public static void reportPluginKeepForegroundDaily(String packageName) {
        if (hasNullArg(packageName)) {
            return;
        }

        // A prefix separate from the enter-foreground report keeps the two daily gates independent
        // for the same package, as the keys day_p_e_f_d_ plus name and day_p_k_f_L30_d_ plus name
        // differ.
        String prefix = "day_p_k_f_L30_d_";
        int log = readStoredInt(prefix, packageName);
        int curr = getDayOfYear();

        if (curr != log) {
            Map<String, String> params = buildPackageParams(packageName);
            EventTracker.onEvent("core_plugin_keep_foreground_L30_daily", params, false);
            saveStoredInt(prefix, packageName, curr);
        }
    }

    /*
    每天首次小程序进入前台统计
     */
    public static void reportWeappEnterForegroundDaily(String packageName) {
        if (hasNullArg(packageName)) {
            return;
        }

        // Weapp keys use their own prefix, so the same name is gated separately from its plugin
        // reports; unlike the plugin variants, this one calls the two-argument onEvent.
        String prefix = "day_w_e_f_d_";
        int log = readStoredInt(prefix, packageName);
        int curr = getDayOfYear();

        if (curr != log) {
            Map<String, String> params = buildPackageParams(packageName);
            EventTracker.onEvent("core_weapp_enter_foreground_daily", params);
            saveStoredInt(prefix, packageName, curr);
        }
    }

    /*
    小程序保持前台统计（每个小程序每天一次）
     */
    public static void reportWeappKeepForegroundDaily(String packageName) {
        if (hasNullArg(packageName)) {
            return;
        }

        String prefix = "day_w_k_f_L30_d_";
        int log = readStoredInt(prefix, packageName);
        int curr = getDayOfYear();

        if (curr != log) {
            Map<String, String> params = buildPackageParams(packageName);
            EventTracker.onEvent("core_weapp_keep_foreground_L30_daily", params);
            saveStoredInt(prefix, packageName, curr);
        }
    }

    /*
    每天插件进程首次启动（按进程名每天一次）
     */
    public static void reportFirstStartPluginProcessDaily(String packageName, String processName) {
        if (hasNullArg(packageName, processName)) {
            return;
        }

        String prefix = "day_f_s_p_p_d_";
        // Keyed by processName rather than package, so two processes of one package each report
        // once a day, while the event still carries both names.
        int log = readStoredInt(prefix, processName);
        int curr = getDayOfYear();

        if (curr != log) {
            Map<String, String> params = buildProcessParams(packageName, processName);
            EventTracker.onEvent("core_first_start_plugin_process_daily", params, false);
            saveStoredInt(prefix, processName, curr);
        }
    }

    /*
    插件进程启动（1% 采样上报）
     */
    public static void reportStartPluginProcess(String packageName, String processName) {
        if (hasNullArg(packageName, processName)) {
            return;
        }

        // Only calls where RandomUtils.chance(0.01) is true send an event; no state is kept
        // between calls.
        if (RandomUtils.chance(0.01)) {
            Map<String, String> params = buildProcessParams(packageName, processName);
            EventTracker.onEvent("core_start_plugin_process_1p100", params);
        }
    }

    /*
    app安装快照数据
     */
    public static void reportAppInstalledSnapshot(List<String> systemList, List<String> appboxList) {
        if (hasNullArg(systemList, appboxList)) {
            return;
        }

        // Each list is serialised as JSON array text in its own order, because params holds only
        // string values.
        JSONArray systemArray = new JSONArray();
        for (String appName : systemList) {
            systemArray.put(appName);
        }

        JSONArray appboxArray = new JSONArray();
        for (String appName : appboxList) {
            appboxArray.put(appName);
        }

        Map<String, String> params = new HashMap<>(4);
        params.put("system_installed_list", systemArray.toString());
        params.put("appbox_installed_list", appboxArray.toString());
        EventTracker.onEvent("core_snapshot_appinstalled_daily", params, false);
    }

    /*
    系统存储快照数据
     */
    public static void reportStorageBrief(long systemFree, long appboxTotal) {
        // Primitive arguments cannot be null, so there is no argument check; both values are sent
        // as decimal strings with no unit conversion.
        Map<String, String> params = new HashMap<>(4);
        params.put("system_storage_free", String.valueOf(systemFree));
        params.put("appbox_storage_total", String.valueOf(appboxTotal));
        EventTracker.onEvent("core_snapshot_storage_brief_daily", params, false);
    }

    /*
    内存快照数据：启动后随机等待 1~30 秒，之后每轮间隔为 30 秒的随机整数倍（每 30 秒 1% 概率，最多 101 倍）
     */
    public static void startMemoryMonitor(final Context context) {
        synchronized (lock) {
            // Returns early when a monitor thread already exists, so each process starts at most
            // one monitor thread.
            if (monitorThread != null) {
                return;
            }

            monitorThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Initial delay of a whole number of seconds from randomInRange(1, 30),
                        // converted to milliseconds, before the first round.
                        Thread.sleep(RandomUtils.randomInRange(1, 30) * 1000);
                        while (true) {
                            // Each round has its own try, so a failure while reading memory is
                            // logged and the loop still sleeps and tries again.
                            try {
                                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                                if (manager != null) {
                                    // 内存信息（系统内存）
                                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                                    manager.getMemoryInfo(mi);

                                    // 进程信息（应用内存）
                                    int uid = context.getApplicationInfo().uid;
                                    // Only processes whose uid equals this app's uid are kept;
                                    // pids and processNames are filled in step, so one index
                                    // refers to one process in both.
                                    List<ActivityManager.RunningAppProcessInfo> procs = manager.getRunningAppProcesses();
                                    List<Integer> pids = new LinkedList<>();
                                    List<String> processNames = new LinkedList<>();
                                    for (ActivityManager.RunningAppProcessInfo proc : procs) {
                                        if (proc.uid == uid) {
                                            pids.add(proc.pid);
                                            processNames.add(proc.processName);
                                        }
                                    }

                                    // Running sum of per-process PSS in kilobytes, as returned by
                                    // getTotalPss; it is converted to bytes only when reported.
                                    int totalPss = 0;
                                    // 插件进程名映射
                                    PluginManager2 core = PluginManager2.getInstance();
                                    // Gathers the process info of every running plugin package
                                    // from PluginManager2, used below to replace system process
                                    // names with plugin process names by pid.
                                    List<IDroidPlugin.ProcessInfo> weappPlugins = new LinkedList<>();
                                    for (String profile : core.getRunningPackages()) {
                                        weappPlugins.addAll(core.getRunningProcesses(profile));
                                    }

                                    // 按 pids 检索 内存信息
                                    int[] arr = new int[pids.size()];
                                    // Copies the pids into an int array because
                                    // getProcessMemoryInfo takes int[]; its result array follows
                                    // the same order, so cnt indexes arr, processNames and pmis
                                    // together.
                                    Iterator<Integer> iter = pids.iterator();
                                    int cnt = 0;
                                    while (iter.hasNext()) {
                                        arr[cnt++] = iter.next();
                                    }
                                    Debug.MemoryInfo[] pmis = manager.getProcessMemoryInfo(arr);

                                    JSONArray procArray = new JSONArray();
                                    cnt = 0;
                                    for (Debug.MemoryInfo pmi : pmis) {
                                        try {
                                            JSONObject obj = new JSONObject();
                                            String processName = null;
                                            for (IDroidPlugin.ProcessInfo plugin : weappPlugins) {
                                                // A plugin entry whose getPid() equals this pid supplies
                                                // the name through getProcessName(). Without a match, the system
                                                // process name at the same index is used.
                                                if (plugin.getPid() == arr[cnt]) {
                                                    processName = plugin.getProcessName();
                                                    break;
                                                }
                                            }
                                            processName = processName == null ? processNames.get(cnt) : processName;
                                            obj.put("processName", processName);
                                            // getTotalPss is in kilobytes; casting to long before
                                            // multiplying by 1024 gives bytes without int
                                            // overflow, e.g. 150000 KB becomes 153600000.
                                            obj.put("memory_total_pss", (long) pmi.getTotalPss() * 1024);
                                            procArray.put(obj);
                                        } catch (JSONException e) {
                                            // pass
                                        }
                                        // Outside the inner try, so a JSON failure for one process
                                        // still counts its memory and still advances cnt.
                                        totalPss += pmi.getTotalPss();
                                        cnt++;
                                    }

                                    Map<String, String> params = new HashMap<>(8);
                                    // totalMem and availMem of ActivityManager.MemoryInfo are
                                    // already in bytes, so only the PSS total is scaled.
                                    params.put("system_memory_total", String.valueOf(mi.totalMem));
                                    params.put("system_memory_free", String.valueOf(mi.availMem));
                                    params.put("appbox_memory_used", String.valueOf((long) totalPss * 1024));
                                    params.put("appbox_proc_num", String.valueOf(pids.size()));
                                    params.put("appbox_proc_memory_list", procArray.toString());
                                    EventTracker.onEvent("core_snapshot_memory_gap30s_1p100", params, false);
                                }
                            } catch (Exception e) {
                                LogUtil.logException(null, e);
                            }

                            // Up to 100 draws; the first hit fixes the multiplier, e.g. a hit on
                            // the third draw gives interval 3 and a 90-second sleep, while no hit
                            // leaves interval at 101, i.e. 3030 seconds.
                            int interval = 1;
                            while (interval <= 100) {
                                boolean hit = RandomUtils.chance(0.01);
                                if (hit) {
                                    break;
                                }
                                interval++;
                            }
                            Thread.sleep(interval * 30 * 1000);
                        }
                    } catch (Exception e) {
                        // Reached when a sleep is interrupted or something outside the per-round
                        // try throws; the thread then ends and monitorThread stays non-null.
                        LogUtil.logException(null, e);
                    }
                }
            };
            monitorThread.start();
        }
    }

    /**
     * True if any argument is null; with no arguments the loop does not run and the result is
     * false.
     */
    private static boolean hasNullArg(Object... args) {
        for (Object arg : args) {
            if (arg == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Initial capacity 2 covers packageName plus the processName that buildProcessParams adds.
     */
    private static Map<String, String> buildPackageParams(String packageName) {
        Map<String, String> params = new HashMap<>(2);
        params.put("packageName", packageName);
        return params;
    }

    private static Map<String, String> buildProcessParams(String packageName, String processName) {
        Map<String, String> params = buildPackageParams(packageName);
        params.put("processName", processName);
        return params;
    }

    /**
     * Day of year from the default Calendar and time zone, 1 to 366; the daily gates compare only
     * this number, not the year.
     */
    private static int getDayOfYear() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The key is prefix plus name in the file_app_monitor preferences, with -1 passed as the
     * default for keys never saved.
     */
    private static int readStoredInt(String prefix, String key) {
        return SharedPrefs.getInt2("file_app_monitor", prefix + key, -1);
    }

    private static void saveStoredInt(String prefix, String key, int value) {
        SharedPrefs.putInt("file_app_monitor", prefix + key, value);
    }

}

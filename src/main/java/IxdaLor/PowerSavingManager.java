/*
 * Keeps power-saving statistics for today and yesterday, plus a list of packages used this month.
 * All of it is held in static fields and persisted as JSON strings in the
 * "file_user_power_saving_data" preferences file. The private constructor, reached through
 * getInstance, loads the three records and rolls them forward when their dates or month no longer
 * match the clock. Updates rewrite the stored JSON on each call. The getters derive display
 * figures from list sizes and the current hour, or merge both days into a ranking sorted by time.
 */
package IxdaLor;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.model.SuperApk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省电管理器
 */
public class PowerSavingManager {

    /**
     * Created lazily by getInstance; the static data fields below are set by this class's
     * constructor.
     */
    private static PowerSavingManager instance;

    private static PowerSavingData yesterdayData;
    /**
     * Also serves as the lock for updates to today's counters and usage list.
     */
    private static PowerSavingData todayData;
    /**
     * Lock for the monthly package list; it is replaced by a new object when the month changes.
     */
    private static MonthlyPowerSavingData monthData;

    private PowerSavingManager() {

        String yesterdayDataStr = SharedPrefs.getString2("file_user_power_saving_data", "key_power_saving_data_yesterday", "");
        String todayDataStr = SharedPrefs.getString2("file_user_power_saving_data", "key_power_saving_data_today", "");

        String monthDataStr = SharedPrefs.getString2("file_user_power_saving_data", "key_power_saving_month_data", "");

        yesterdayData = PowerSavingData.fromJson(yesterdayDataStr);
        todayData = PowerSavingData.fromJson(todayDataStr);

        //数据检验
        String checkTodayDate = CommonUtils.formatDate(System.currentTimeMillis());
        // One day earlier in milliseconds; 24*60*60*1000 = 86,400,000, which still fits in an int.
        String checkYesterdayDate = CommonUtils.formatDate(System.currentTimeMillis() - 24 * 60 * 60 * 1000);

        // The stored today record is stale. If it is dated yesterday it becomes yesterday's
        // record; otherwise yesterday starts from defaults. Either way today starts over and its
        // stored string is cleared.
        if (!TextUtils.equals(checkTodayDate, todayData.getDate())) {

            if (TextUtils.equals(checkYesterdayDate, todayData.getDate())) {

                yesterdayData = todayData;

                SharedPrefs.putString("file_user_power_saving_data", "key_power_saving_data_yesterday", PowerSavingData.toJson(yesterdayData));

            } else {
                yesterdayData = PowerSavingData.createDefault();
                yesterdayData.setDate(checkYesterdayDate);
                SharedPrefs.putString("file_user_power_saving_data", "key_power_saving_data_yesterday", "");
            }

            todayData = PowerSavingData.createDefault();
            todayData.setDate(checkTodayDate);
            SharedPrefs.putString("file_user_power_saving_data", "key_power_saving_data_today", "");

        } else {

            // Today's record is current, but yesterday's record is reset if its date is not
            // exactly the day before.
            if (!TextUtils.equals(checkYesterdayDate, yesterdayData.getDate())) {
                yesterdayData = PowerSavingData.createDefault();
                yesterdayData.setDate(checkYesterdayDate);
                SharedPrefs.putString("file_user_power_saving_data", "key_power_saving_data_yesterday", "");
            }
        }

        monthData = MonthlyPowerSavingData.fromJson(monthDataStr);
        // A last update time of 0 means no package was recorded yet, so the month check is
        // skipped.
        if (monthData.getLastUpdateTime() > 0) {
            Calendar instance = Calendar.getInstance();
            int currentMonth = instance.get(Calendar.MONTH);
            // Calendar.MONTH and Date.getMonth are both zero-based, so the values compare
            // directly; on a mismatch the package list is discarded.
            int monthDataTime = new Date(monthData.getLastUpdateTime()).getMonth();
            if (currentMonth != monthDataTime) {
                monthData = new MonthlyPowerSavingData();
                SharedPrefs.putString("file_user_power_saving_data", "key_power_saving_month_data", "");
            }
        }

        yesterdayData.toString();
        todayData.toString();
    }

    /**
     * Not synchronized; the first caller builds the instance and so runs the date rollover.
     */
    public static PowerSavingManager getInstance() {
        if (instance == null) {
            instance = new PowerSavingManager();
        }
        return instance;
    }

    /**
     * 省电数据
     *
     * @param type 1:冷却时长   2:重复启动次数  3:拦截耗电量
     */
    public void addPowerSaving(int data, int type) {

        // Holding todayData's lock keeps the read-add-write of a counter from interleaving with
        // other updates to the same record; the JSON is written while the lock is still held.
        synchronized (todayData) {

            // Any type other than 1, 2 or 3 changes no counter but still rewrites the stored
            // record.
            switch (type) {
                case 1:
                    int allDuration = todayData.getSaveMode1Time() + data;
                    todayData.setSaveMode1Time(allDuration);
                    break;
                case 2:
                    int allCount = todayData.getSaveMode2Time() + data;
                    todayData.setSaveMode2Time(allCount);
                    break;
                case 3:
                    int allpower = todayData.getSaveMode3Time() + data;
                    todayData.setSaveMode3Time(allpower);
                    break;
            }

            SharedPrefs.putString("file_user_power_saving_data", "key_power_saving_data_today", PowerSavingData.toJson(todayData));
        }

    }

    /**
     * 省电解析App使用时间
     */
    public void recordAppUsage(String packageName, long time) {

        // Packages starting with "c.l.a" or "com.zenbevel", packages without package info, and a time
        // of 0 are not recorded.
        if (packageName.startsWith("c.l.a") || packageName.startsWith("com.zenbevel")) {
            return;
        }

        // Any exception from the lookup leaves packageInfo null, which ends the call below.
        PackageInfo packageInfo = null;
        try {
            packageInfo = PluginManager2.getInstance().getPackageInfo(packageName, 0);
        } catch (Exception ignored) {
        }
        if (packageInfo == null || time == 0) {
            return;
        }

        SuperApk superApk = SuperApk.fromPackageInfo(packageInfo);
        if (superApk == null) {
            return;
        }


        synchronized (todayData) {

            //记录数据
            ApkUseHistory history = new ApkUseHistory(packageName, time, superApk.getAppName(), superApk.getIconUrlOrDefault());

            //今日使用app列表

            if (todayData.getUseHistoryList().contains(history)) {
                // The first entry equal to the new one by ApkUseHistory.equals gets the new time
                // added to its total, so equal histories share one entry.
                for (ApkUseHistory use : todayData.getUseHistoryList()) {
                    if (use.equals(history)) {
                        use.setTotalTime(use.getTotalTime() + history.getTotalTime());
                        break;
                    }
                }
            } else {
                todayData.getUseHistoryList().add(history);
            }
        }

        // Written after the lock is released; it stores the list as updated above.
        SharedPrefs.putString("file_user_power_saving_data", "key_power_saving_data_today", PowerSavingData.toJson(todayData));

        //记录本月使用过的app
        synchronized (monthData) {

            // Each package name is added once. The update time changes only when a new name
            // arrives, and the constructor uses it for its month check.
            if (!monthData.getUsedApkPkgNames().contains(packageName)) {
                monthData.getUsedApkPkgNames().add(packageName);
                monthData.setLastUpdateTime(System.currentTimeMillis());

                SharedPrefs.putString("file_user_power_saving_data", "key_power_saving_month_data", MonthlyPowerSavingData.toJson(monthData));
            }

        }


    }

    public String[] getTodayPowerSavingInfo() {
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Estimate from the number of apps used today and the hour. For example, 3 apps at hour 10
        // gives (3+1)*10*0.05 = 2.0.
        float todayPower = (todayData.getUseHistoryList().size() + 1) * currentHour * 0.05f;

        String[] info = new String[2];
        // The shown value is todayPower*7.5 rounded to two decimals (2.0 gives 15.0), wrapped in
        // HTML font tags between two string resources.
        info[0] = AppBoxApplication.getHostContext().getString(R.string.power_saving_today) + "<font color='#000000' size='13'><b>" + Math.round(todayPower * 7.5 * 100) / 100f + "mA·h</b></font>" + AppBoxApplication.getHostContext().getString(R.string.power_saving_text1);
        // The second value is todayPower*0.05 to two decimals; 2.0 gives round(10)/100 = 0.1.
        info[1] = "" + Math.round(todayPower * 100 * 0.05) / 100f;
        return info;
    }

    public String[] getMonthPowerSavingInfo() {
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Packages used this month minus today's list entries; 5 monthly names and 3 today entries
        // give 2.
        int daysOfMonth = monthData.getUsedApkPkgNames().size() - todayData.getUseHistoryList().size();
        // Each such package adds 24. At hour 10 with the example above, this gives 2.0 + 2*24 =
        // 50.0, which becomes 375.0 and 2.5 through the same rounding as the daily figures.
        float monthPower = (todayData.getUseHistoryList().size() + 1) * currentHour * 0.05f + daysOfMonth * 24;

        String[] info = new String[2];
        info[0] = AppBoxApplication.getHostContext().getString(R.string.power_saving_month) + "<font color='#000000' size='13'><b>" + Math.round(monthPower * 7.5 * 100) / 100f + "mA·h</b></font>" + AppBoxApplication.getHostContext().getString(R.string.power_saving_text1);
        info[1] = "" + Math.round(monthPower * 100 * 0.05) / 100f;
        return info;
    }

    public String getTodayDuration() {
        return todayData.getSaveMode1Time() + "";
    }

    public String getTodayCount() {
        return todayData.getSaveMode2Time() + "";
    }

    public String getTodayPower() {
        return todayData.getSaveMode3Time() + "";
    }

    /**
     * Merges yesterday's and today's usage by package name, summing total times. It works on the
     * results of ApkUseHistory.copy rather than on the stored entries.
     */
    public List<ApkUseHistory> getAppPowerRanking() {


        HashMap<String, ApkUseHistory> hashMap = new HashMap<>();

        synchronized (yesterdayData) {
            for (ApkUseHistory item : yesterdayData.getUseHistoryList()) {
                ApkUseHistory apkUseHistory = ApkUseHistory.copy(item);
                hashMap.put(apkUseHistory.getPkgName(), apkUseHistory);
            }
        }

        synchronized (todayData) {
            for (ApkUseHistory item : todayData.getUseHistoryList()) {

                ApkUseHistory apkUseHistory = ApkUseHistory.copy(item);
                if (hashMap.containsKey(apkUseHistory.getPkgName())) {

                    // A package seen on both days ends up with one entry holding the summed time.
                    long time1 = hashMap.get(apkUseHistory.getPkgName()).getTotalTime();
                    long time2 = apkUseHistory.getTotalTime();

                    hashMap.get(apkUseHistory.getPkgName()).setTotalTime(time1 + time2);

                } else {
                    hashMap.put(apkUseHistory.getPkgName(), apkUseHistory);
                }
            }
        }


        List<ApkUseHistory> sortList = new ArrayList<>();
        long totalTimes = 0;
        for (Map.Entry<String, ApkUseHistory> entry : hashMap.entrySet()) {
            sortList.add(entry.getValue());
            totalTimes += entry.getValue().getTotalTime();
        }

        for (ApkUseHistory history : sortList) {
            // Share of the combined time, rounded to two decimals: 30 of 90 gives 33.333..., times
            // 100 rounds to 3333, so 33.33.
            float percent = Math.round(history.getTotalTime() * 100.0F / totalTimes * 100.0F) / 100.0F;
            history.setPercent(percent);
        }

        // Longest total time first; because Collections.sort is stable, equal times keep the order
        // taken from the map.
        Collections.sort(sortList, new Comparator<ApkUseHistory>() {
            @Override
            public int compare(ApkUseHistory apkUseHistory, ApkUseHistory t1) {
                if (apkUseHistory.getTotalTime() > t1.getTotalTime()) {
                    return -1;
                } else if (apkUseHistory.getTotalTime() < t1.getTotalTime()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        return sortList;

    }

}

/*
 * Keeps a table of PluginRecord entries, one per package, each with a channel, target id, pending
 * state and date, and stores it as a JSON array under the store_usage key full_map. loadUsageMap
 * must run first to rebuild the table: it applies each record's pending state (keep, move, remove
 * or delete), merges packages queued in the special_app preferences by recordInstall, saves, and
 * then reloads the external-install map. The add and record methods insert entries and save at
 * once. The lookup methods read the table and the separate sourceNames and modes maps that
 * putSourceAndMode fills. Records for GdtAdHelper.gdtPackage and SspAdHelper.sspPackageName are
 * created on demand by ensureDefaultRecords before lookups that need them.
 */
package IxdaLor;

import android.content.pm.PackageInfo;
import android.os.Build;

import c.l.a.AppBoxApplication;

import com.dralerio.droidplugin.IDroidPlugin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPluginNotifier {
    /**
     * One persisted row of the table. toJson and the JSONObject constructor use the same short
     * keys (package, i, d, id, n, ni), so a record saved by saveUsageMap reads back with the same
     * field values.
     */
    public static class PluginRecord {
        public String channel;
        public String packageName;
        public String nextChannel;
        public String date;
        public int targetId;
        /**
         * -2 is the default and means no pending change. loadUsageMap treats -100 as a delete
         * request, and a value from -1 to 9 that differs from targetId as a request to move to
         * that target id.
         */
        public int state;

        public PluginRecord() {
            this.channel = "";
            this.packageName = "";
            this.targetId = 0;
            this.date = "";
            this.state = -2;
            this.nextChannel = "";
        }

        /**
         * Only package is read with getString, so an object without it throws JSONException and
         * the record is not built. A missing id becomes 1 here, not the 0 that the no-arg
         * constructor sets.
         */
        public PluginRecord(JSONObject obj) throws JSONException {
            this.channel = "";
            this.packageName = "";
            this.targetId = 0;
            this.date = "";
            this.state = -2;
            this.nextChannel = "";
            this.packageName = obj.getString("package");
            this.channel = obj.optString("i", "");
            this.date = obj.optString("d", "");
            this.targetId = obj.optInt("id", 1);
            this.state = obj.optInt("n", -2);
            this.nextChannel = obj.optString("ni", "");
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("package", this.packageName);
            json.put("i", this.channel);
            json.put("d", this.date);
            json.put("id", this.targetId);
            json.put("n", this.state);
            json.put("ni", this.nextChannel);
            return json;
        }
    }

    /**
     * These mode strings are compared with entries of the modes map by isExternalMode and
     * isForcedOrNormal.
     */
    public static String forceMode;
    public static String normalMode;
    public static String externalMode;
    public static String disableMode;
    /**
     * Keyed by package name. loadUsageMap rebuilds it, and saveUsageMap writes it back in full
     * after each change.
     */
    private static HashMap<String, PluginRecord> records;
    /**
     * Filled only in memory, by recordInstall for non-external installs. The persisted queue of
     * the same installs lives under special_installed_first.
     */
    private static HashMap<String, String> firstInstalledMap;
    /**
     * Mirrors the special_external_installed_map preference. loadUsageMap fills it from that
     * preference, and recordExternalInstall adds to it and rewrites the preference.
     */
    private static HashMap<String, String> externalInstalledMap;
    /**
     * Filled only by putSourceAndMode. getChannel falls back to this map when a package has no
     * record.
     */
    private static HashMap<String, String> sourceNames;
    private static HashMap<String, String> modes;
    private static long lastSyncTime = -1;
    /**
     * When true, newly created records get target id -1 instead of a stored or configured one.
     */
    public static boolean useFlag = false;

    static {
        forceMode = "force";
        normalMode = "normal";
        externalMode = "external";
        disableMode = "disable";
        records = new HashMap<String, PluginRecord>();
        firstInstalledMap = new HashMap<String, String>();
        externalInstalledMap = new HashMap<String, String>();
        sourceNames = new HashMap<String, String>();
        modes = new HashMap<String, String>();
        // The flag is read once, when the class loads, so later changes to that preference are not
        // seen in this process.
        useFlag = SharedPrefs.getBoolean2("store_usage", "use", false);
    }

    /**
     * Shifts the current time by whole days and formats it in the default time zone. An offset of
     * -3 gives the date three days before today as yyyy-MM-dd. The 24L factor makes the product a
     * long, so large offsets don't overflow int.
     */
    public static String getDateString(int dayOffset) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + (dayOffset * 24L * 3600 * 1000)));
        } catch (Exception e) {
            // This fallback does not zero-pad, unlike the normal yyyy-MM-dd output.
            return "1970-1-1";
        }
    }

    /**
     * Adds a record for each of the two fixed packages only if it is missing, with channel gdt or
     * baidu_sdk, target id -1 and today's date. It does not save, so these entries reach
     * preferences only on the next saveUsageMap.
     */
    private static void ensureDefaultRecords() {
        if (!records.containsKey(GdtAdHelper.gdtPackage)) {
            PluginRecord gdtRecord = new PluginRecord();
            gdtRecord.packageName = GdtAdHelper.gdtPackage;
            gdtRecord.channel = "gdt";
            if (useFlag) {
                gdtRecord.targetId = -1;
            } else {
                gdtRecord.targetId = -1;
            }
            gdtRecord.date = getDateString(0);
            records.put(gdtRecord.packageName, gdtRecord);
        }
        if (!records.containsKey(SspAdHelper.sspPackageName)) {
            PluginRecord sspRecord = new PluginRecord();
            sspRecord.packageName = SspAdHelper.sspPackageName;
            sspRecord.channel = "baidu_sdk";
            if (useFlag) {
                sspRecord.targetId = -1;
            } else {
                sspRecord.targetId = -1;
            }
            sspRecord.date = getDateString(0);
            records.put(sspRecord.packageName, sspRecord);
        }
    }

    // Copies the APK's native libraries through the hidden NativeLibraryHelper API.
    public static final void copyNativeLibraries(File inputFile, File outputDir) {
        try {
            // From Lollipop on, a Handle is created for the APK, the first supported 32-bit ABI is
            // chosen by index, and the libraries for that ABI are copied to outputDir. A null
            // handle or an out-of-range index returns without copying.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Object handle = ReflectMethods.invokeMethod(Class.forName("com.android.internal.content.NativeLibraryHelper$Handle"), "create", new Object[]{inputFile});
                if (handle == null) {
                    return;
                }
                int index = ((Integer) ReflectMethods.invokeMethod(Class.forName("com.android.internal.content.NativeLibraryHelper"), "findSupportedAbi", new Object[]{handle, Build.SUPPORTED_32_BIT_ABIS})).intValue();
                if (index < 0 || index >= Build.SUPPORTED_32_BIT_ABIS.length) {
                    return;
                }
                String selectedAbi = Build.SUPPORTED_32_BIT_ABIS[index];
                ReflectMethods.invokeMethod(Class.forName("com.android.internal.content.NativeLibraryHelper"), "copyNativeBinaries", new Object[]{handle, outputDir, selectedAbi});
                return;
            }
            // Before Lollipop, one older call copies the libraries directly. Any reflection
            // failure on either path is swallowed, so the caller gets no signal.
            ReflectMethods.invokeMethod(Class.forName("com.android.internal.content.NativeLibraryHelper"), "copyNativeBinariesIfNeededLI", new Object[]{inputFile, outputDir});
        } catch (Exception e) {
        }
    }

    /**
     * Builds a fresh array from every record and overwrites full_map, so each save replaces the
     * stored copy with the whole table. A record whose toJson throws is skipped and does not abort
     * the save.
     */
    public static void saveUsageMap() {
        try {
            JSONArray prefArray = new JSONArray();
            for (Map.Entry<String, PluginRecord> entry : records.entrySet()) {
                try {
                    prefArray.put(entry.getValue().toJson());
                } catch (Exception e) {
                }
            }
            SharedPrefs.putString("store_usage", "full_map", prefArray.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Runs three independent cleanup steps, each in its own try so one failure doesn't stop the
     * rest: empty the plugin's data directory, delete its external-storage folder, and reset
     * lastShowActivityTime in its base info.
     */
    public static void clearPluginData(String packageName) {
        try {
            java.io.File file = new java.io.File(AppBoxApplication.getHostContext().getApplicationInfo().dataDir + "/plugin/data/" + packageName);
            java.io.File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (int i = 0; i < listFiles.length; i++) {
                    // The lib entry is skipped, so it is the only child of the data directory that
                    // survives.
                    if (!StringUtils.isEqual("lib", listFiles[i].getName())) {
                        try {
                            FileUtils2.deleteRecursively(listFiles[i]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            FileUtils2.deleteRecursively(new java.io.File("/sdcard/Android/data/c.l.a/ps/" + packageName));
        } catch (Exception e) {
        }
        try {
            // If the lookup returns null, the field write throws inside this try and the reset is
            // silently skipped.
            PluginBaseInfoManager.PluginBaseInfo pluginBaseInfo = PluginBaseInfoManager.getInstance().getBaseInfoByPackageName(packageName);
            pluginBaseInfo.lastShowActivityTime = 0;
            PluginBaseInfoManager.getInstance().updateDataByBaseInfo(pluginBaseInfo);
        } catch (Exception e) {
        }
    }

    public static void loadUsageMap() {
        // An empty or malformed string makes the JSONArray constructor throw. That skips the whole
        // parsing loop, but the later merge steps still run.
        String storedMap = SharedPrefs.getString2("store_usage", "full_map", "");
        try {
            JSONArray storedArray = new JSONArray(storedMap);
            for (int i = 0; i < storedArray.length(); i++) {
                // Each entry has its own try, so one bad record is dropped without losing the
                // others.
                try {
                    JSONObject recordJson = storedArray.getJSONObject(i);
                    PluginRecord pluginRecord = new PluginRecord(recordJson);
                    boolean isShifted;
                    // Worked cases: state -2, state 10 or above, or state equal to targetId keeps
                    // the record as it is. State 3 with targetId 1 is a pending move and goes to
                    // the branches below.
                    if (pluginRecord.state < -1 || pluginRecord.state >= 10 || pluginRecord.state == pluginRecord.targetId) {
                        // -100 is the value markUninstalled sets. The plugin is removed, its data
                        // cleared, and the record is not put back, so it disappears at the next
                        // save.
                        if (pluginRecord.state == -100) {
                            StatisticsReporter.onEvent("delete_tg_plugin", pluginRecord.packageName, "");
                            PluginManager2.getInstance().removePlugin(pluginRecord.packageName, (IDroidPlugin.PackageDeleteObserver) null, 0);
                            clearPluginData(pluginRecord.packageName);
                            // With a non-negative configured index, the stored next target is
                            // targetId + 1 wrapped into 0..9. For example, targetId 9 gives 0 and
                            // targetId -1 gives 0. Otherwise the configured negative index is
                            // stored as it is.
                            if (AppConfig2.getTargetIndex() >= 0) {
                                SharedPrefs.putInt("store_usage", "target_app_" + pluginRecord.packageName, (pluginRecord.targetId + 1) % 10);
                            } else {
                                SharedPrefs.putInt("store_usage", "target_app_" + pluginRecord.packageName, AppConfig2.getTargetIndex());
                            }
                            continue;
                        }
                        isShifted = false;
                    } else if (pluginRecord.nextChannel == null || pluginRecord.nextChannel.length() <= 0 || StringUtils.isEqual(pluginRecord.nextChannel, pluginRecord.channel)) {
                        clearPluginData(pluginRecord.packageName);
                        pluginRecord.targetId = pluginRecord.state;
                        pluginRecord.date = getDateString(0);
                        pluginRecord.state = -2;
                        isShifted = true;
                    } else {
                        // When nextChannel names a different channel, the plugin is removed and
                        // its record is dropped from the table.
                        PluginManager2.getInstance().removePlugin(pluginRecord.packageName, (IDroidPlugin.PackageDeleteObserver) null, 0);
                        continue;
                    }
                    // A kept or moved gdt-channel record with a positive targetId is discarded and
                    // its plugin removed. Only kept records report the shift event.
                    if (pluginRecord.targetId > 0 && StringUtils.isEqual(pluginRecord.channel, "gdt")) {
                        clearPluginData(pluginRecord.packageName);
                        PluginManager2.getInstance().removePlugin(pluginRecord.packageName, (IDroidPlugin.PackageDeleteObserver) null, 0);
                    } else {
                        records.put(pluginRecord.packageName, pluginRecord);
                        if (isShifted) {
                            StatisticsReporter.onEvent("shift_tg_plugin", pluginRecord.packageName, "");
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        try {
            // The fixed gdt package gets the same rule, but its record is kept and its targetId is
            // set to -1 instead of the record being dropped.
            if (records.containsKey(GdtAdHelper.gdtPackage) && records.get(GdtAdHelper.gdtPackage).targetId > 0) {
                clearPluginData(GdtAdHelper.gdtPackage);
                records.get(GdtAdHelper.gdtPackage).targetId = -1;
            }
        } catch (Exception e) {
        }
        try {
            // The key is removed before parsing, so the queue is read once and a malformed value
            // is discarded rather than retried.
            String installedMapJson = SharedPrefs.getString2("special_app", "special_installed_map", "");
            SharedPrefs.remove("special_app", "special_installed_map");
            if (StringUtils.isNotBlank(installedMapJson)) {
                JSONObject installedMap = new JSONObject(installedMapJson);
                Iterator<String> keys = installedMap.keys();
                while (keys.hasNext()) {
                    String installedPackage = keys.next();
                    String channel = installedMap.getString(installedPackage);
                    PluginRecord installedRecord = new PluginRecord();
                    installedRecord.packageName = installedPackage;
                    installedRecord.channel = channel;
                    // Each queued package becomes a record with targetId 1, replacing any record
                    // loaded above. Its date is set 0 to 29 days before today: the random factor
                    // lies in (-30, 0] and the int cast truncates it.
                    installedRecord.targetId = 1;
                    installedRecord.date = getDateString((int) (Math.random() * -30));
                    records.put(installedRecord.packageName, installedRecord);
                }
            }
        } catch (Exception e) {
        }
        try {
            // This queue is filled by recordInstall for non-external installs, and it too is
            // removed before parsing.
            String firstInstalledJson = SharedPrefs.getString2("special_app", "special_installed_first", "");
            SharedPrefs.remove("special_app", "special_installed_first");
            if (StringUtils.isNotBlank(firstInstalledJson)) {
                JSONObject firstInstalled = new JSONObject(firstInstalledJson);
                Iterator<String> keys = firstInstalled.keys();
                while (keys.hasNext()) {
                    String installedPackage = keys.next();
                    String channel = firstInstalled.getString(installedPackage);
                    // Only packages the plugin manager reports as installed become records. Any
                    // others are lost along with the removed key.
                    if (installedPackage != null && PluginManager2.getInstance().isPluginInstalled(installedPackage)) {
                        PluginRecord firstRecord = new PluginRecord();
                        firstRecord.packageName = installedPackage;
                        firstRecord.channel = channel;
                        // Without useFlag, the plugin's data is cleared. The targetId then comes
                        // from the per-package target_app_ value written during deletion, and
                        // falls back to the configured target index.
                        if (useFlag) {
                            firstRecord.targetId = -1;
                        } else {
                            clearPluginData(installedPackage);
                            firstRecord.targetId = SharedPrefs.getInt2("store_usage", "target_app_" + firstRecord.packageName, AppConfig2.getTargetIndex());
                        }
                        firstRecord.date = getDateString(0);
                        records.put(firstRecord.packageName, firstRecord);
                    }
                }
            }
        } catch (Exception e) {
        }
        // The save comes after every merge into the table. The external map that follows lives in
        // its own preference and does not touch full_map.
        saveUsageMap();
        try {
            // This key is not removed, because recordExternalInstall rewrites it with the full map
            // each time.
            String externalMapJson = SharedPrefs.getString2("special_app", "special_external_installed_map", "");
            if (StringUtils.isNotBlank(externalMapJson)) {
                JSONObject externalMap = new JSONObject(externalMapJson);
                Iterator<String> keys = externalMap.keys();
                while (keys.hasNext()) {
                    String externalPackage = keys.next();
                    String channel = externalMap.getString(externalPackage);
                    if (externalPackage != null) {
                        externalInstalledMap.put(externalPackage, channel);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only sets state -100 and saves. The plugin is actually removed by the next loadUsageMap.
     * Packages without a record are ignored.
     */
    public static void markUninstalled(String packageName) {
        try {
            if (records.containsKey(packageName)) {
                records.get(packageName).state = -100;
                saveUsageMap();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the current targetId of the fixed SSP record, which ensureDefaultRecords guarantees
     * exists before the lookup. Any existing record for packageName is replaced.
     */
    public static void addBaiduRecord(String packageName) {
        ensureDefaultRecords();
        PluginRecord pluginRecord = new PluginRecord();
        pluginRecord.channel = "baidu_sdk";
        pluginRecord.packageName = packageName;
        pluginRecord.targetId = records.get(SspAdHelper.sspPackageName).targetId;
        pluginRecord.date = getDateString(0);
        records.put(packageName, pluginRecord);
        saveUsageMap();
    }

    /**
     * Works like addBaiduRecord, but uses the gdt channel and copies the fixed gdt record's
     * targetId.
     */
    public static void addGdtRecord(String packageName) {
        ensureDefaultRecords();
        PluginRecord pluginRecord = new PluginRecord();
        pluginRecord.channel = "gdt";
        pluginRecord.packageName = packageName;
        pluginRecord.targetId = records.get(GdtAdHelper.gdtPackage).targetId;
        pluginRecord.date = getDateString(0);
        records.put(packageName, pluginRecord);
        saveUsageMap();
    }

    /**
     * Replaces any record for the package. When useFlag is set, the given targetId is ignored and
     * -1 is stored instead.
     */
    public static void addPluginRecord(String packageName, String channel, int targetId) {
        PluginRecord pluginRecord = new PluginRecord();
        pluginRecord.channel = channel;
        pluginRecord.packageName = packageName;
        if (useFlag) {
            pluginRecord.targetId = -1;
        } else {
            pluginRecord.targetId = targetId;
        }
        pluginRecord.date = getDateString(0);
        records.put(packageName, pluginRecord);
        saveUsageMap();
    }

    /**
     * An external install becomes a saved record at once, but only if none exists yet. Any other
     * install is only queued, in firstInstalledMap and in special_installed_first, and becomes a
     * record on the next loadUsageMap.
     */
    public static void recordInstall(String packageName, boolean isExternal) {
        if (isExternal) {
            if (!records.containsKey(packageName)) {
                PluginRecord newRecord = new PluginRecord();
                newRecord.channel = getChannel(packageName);
                newRecord.packageName = packageName;
                if (useFlag) {
                    newRecord.targetId = -1;
                } else {
                    newRecord.targetId = SharedPrefs.getInt2("store_usage", "target_app_" + newRecord.packageName, AppConfig2.getTargetIndex());
                }
                newRecord.date = getDateString(0);
                records.put(packageName, newRecord);
                saveUsageMap();
                return;
            }
            return;
        }
        firstInstalledMap.put(packageName, getChannel(packageName));
        try {
            JSONObject installedMap = new JSONObject();
            // The queued entries are read back and extended. If the stored JSON is unreadable, the
            // queue starts again from an empty object instead of failing.
            String stored = SharedPrefs.getString2("special_app", "special_installed_first", "");
            try {
                if (StringUtils.isNotBlank(stored)) {
                    installedMap = new JSONObject(stored);
                }
            } catch (Exception e) {
            }
            // The channel comes from getChannel, which falls back to sourceNames when the package
            // has no record yet.
            installedMap.put(packageName, getChannel(packageName));
            SharedPrefs.putString("special_app", "special_installed_first", installedMap.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Only the first call per package has an effect. It rewrites the whole preference from the
     * in-memory map, so loadUsageMap must have filled that map first to keep earlier entries.
     */
    public static void recordExternalInstall(String packageName) {
        if (!externalInstalledMap.containsKey(packageName)) {
            externalInstalledMap.put(packageName, getChannel(packageName));
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : externalInstalledMap.entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                }
            }
            SharedPrefs.putString("special_app", "special_external_installed_map", json.toString());
        }
    }

    /**
     * Checks only the modes map filled by putSourceAndMode, not the record table.
     */
    public static boolean isExternalMode(String packageName) {
        if (packageName == null) {
            return false;
        }
        return StringUtils.isEqual(modes.get(packageName), externalMode);
    }

    /**
     * Matches either normalMode or forceMode. A package set to externalMode or disableMode gives
     * false.
     */
    public static boolean isForcedOrNormal(String packageName) {
        if (packageName == null) {
            return false;
        }
        return StringUtils.isEqual(modes.get(packageName), normalMode) || StringUtils.isEqual(modes.get(packageName), forceMode);
    }

    /**
     * A null package is ignored. A repeated package has both of its entries overwritten.
     */
    public static void putSourceAndMode(String packageName, String sourceName, String mode) {
        if (packageName != null) {
            sourceNames.put(packageName, sourceName);
            modes.put(packageName, mode);
        }
    }

    /**
     * Checks the record table first, then sourceNames, and returns an empty string for null or
     * unknown packages. The two fixed packages resolve to gdt or baidu_sdk when no stored record
     * exists, because their records are created here on demand.
     */
    public static String getChannel(String packageName) {
        if (StringUtils.isEqual(packageName, GdtAdHelper.gdtPackage) || StringUtils.isEqual(packageName, SspAdHelper.sspPackageName)) {
            ensureDefaultRecords();
        }
        if (packageName != null) {
            if (records.containsKey(packageName)) {
                return records.get(packageName).channel;
            }
            if (sourceNames.containsKey(packageName)) {
                return sourceNames.get(packageName);
            }
        }
        return "";
    }

    /**
     * Same as getChannel, but without the sourceNames fallback.
     */
    public static String getRecordChannel(String packageName) {
        if (StringUtils.isEqual(packageName, GdtAdHelper.gdtPackage) || StringUtils.isEqual(packageName, SspAdHelper.sspPackageName)) {
            ensureDefaultRecords();
        }
        if (packageName == null || !records.containsKey(packageName)) {
            return "";
        }
        return records.get(packageName).channel;
    }

    /**
     * Reads only the modes map. ensureDefaultRecords adds no modes, so a package gets an empty
     * string unless putSourceAndMode has set it.
     */
    public static String getMode(String packageName) {
        if (StringUtils.isEqual(packageName, GdtAdHelper.gdtPackage) || StringUtils.isEqual(packageName, GdtAdHelper.gdtPackage)) {
            ensureDefaultRecords();
        }
        if (packageName == null || !modes.containsKey(packageName)) {
            return "";
        }
        return modes.get(packageName);
    }

    /**
     * Does not create the fixed records, so this can be false for those packages before any other
     * lookup runs.
     */
    public static boolean hasRecord(String packageName) {
        return records.containsKey(packageName);
    }

    /**
     * Collects installed plugin packages whose targetId equals the fixed gdt record's. Because
     * getRecordId reports -1 for packages with no record, those packages are also included
     * whenever the gdt record holds -1.
     */
    public static String[] getInstalledPackages() {
        ensureDefaultRecords();
        LinkedList<String> packages = new LinkedList<String>();
        try {
            for (PackageInfo packageInfo : PluginManager2.getInstance().getInstalledPackages(0)) {
                if (getRecordId(packageInfo.packageName) == getRecordId(GdtAdHelper.gdtPackage)) {
                    packages.add(packageInfo.packageName);
                }
            }
        } catch (Exception e) {
        }
        return packages.toArray(new String[packages.size()]);
    }

    /**
     * -1 is returned for unknown packages. That is also the default targetId of the fixed records,
     * so the two cases share one value.
     */
    public static int getRecordId(String packageName) {
        if (StringUtils.isEqual(packageName, GdtAdHelper.gdtPackage) || StringUtils.isEqual(packageName, SspAdHelper.sspPackageName)) {
            ensureDefaultRecords();
        }
        if (records.containsKey(packageName)) {
            return records.get(packageName).targetId;
        }
        return -1;
    }

    public static boolean isFirstInstalled(String packageName) {
        return firstInstalledMap.containsKey(packageName);
    }

    /**
     * package_name is always put first. tid, ti and date are added only when a record exists. Null
     * comes back only if a put throws JSONException.
     */
    public static JSONObject buildPackageInfoJson(String packageName) {
        JSONObject json = new JSONObject();
        try {
            json.put("package_name", packageName);
            if (StringUtils.isNotBlank(packageName) && records.containsKey(packageName)) {
                PluginRecord pluginRecord = records.get(packageName);
                json.put("tid", pluginRecord.channel);
                json.put("ti", pluginRecord.targetId);
                json.put("date", pluginRecord.date);
            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns -1, the same value used for the fixed records and for useFlag.
     */
    public static int getUnsetIndex() {
        return -1;
    }
}

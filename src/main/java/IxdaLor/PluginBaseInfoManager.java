/*
 * Keeps an in-memory map from plugin package name to install time and last-shown time, mirrored
 * into a local SQLite table so the data outlives the process. preLoad must run first: it copies
 * every table row into the map on a background thread and only then sets initialized, and until
 * then most public methods return early or return null. Install, resume and remove events change
 * the map and write the same change to the table, while filterPluginAndDelete prunes packages
 * missing from a keep list. uploadUseEvents totals page-leave durations per package, adds the
 * stored times, and posts the result to the server.
 */
package IxdaLor;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginBaseInfoManager {
    /**
     * volatile makes the instance built under lock visible to threads that read it in the unlocked
     * first check.
     */
    private static volatile PluginBaseInfoManager instance = null;
    private static final byte[] lock = new byte[0];
    private PluginInfoDbHelper dbHelper;
    /**
     * Shared by caller threads and by the preLoad and filter threads, hence a concurrent map; keys
     * are package names.
     */
    private Map<String, PluginBaseInfo> baseInfoMap = new ConcurrentHashMap<>();

    /**
     * Set true only at the end of loadAll, even when loading failed; most reads and writes wait on
     * it so they never act on a half-filled map.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Lets only one filter pass run at a time.
     */
    private AtomicBoolean isFiltering = new AtomicBoolean(false);

    private PluginBaseInfoManager() {
        ProcessUtils.isMainProcess();
        dbHelper = new PluginInfoDbHelper(AppBoxApplication.getHostContext());
    }

    public static PluginBaseInfoManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PluginBaseInfoManager();
                }
            }
        }

        return instance;
    }

    // Returns the entry that existed before the call; null when a new entry was added
    public PluginBaseInfo addPackage(String packageName, PackageInfo pi, String type) {
        String startLog = "addPackage  packageName=" + packageName+"   isInit="+initialized.get();
        // Before preLoad finishes nothing is recorded, so an install seen this early is dropped,
        // not queued.
        if (!initialized.get()) {
            return null;
        }
        ProcessUtils.isMainProcess();
        try {
            // 判断是否已经存在
            PluginBaseInfo baseInfo = baseInfoMap.get(packageName);
            if (baseInfo == null) {
                PluginBaseInfo newInfo = new PluginBaseInfo();
                newInfo.packageName = packageName;
                // An install event stamps the current time; any other type uses the APK file's
                // last-modified time, leaving 0 if the file is missing, and a null pi on that path
                // throws, is swallowed, and the method returns null with nothing added.
                if ("install".equals(type)) {
                    newInfo.apkInstallTime = System.currentTimeMillis();
                } else {
                    String sourceDir = pi.applicationInfo.publicSourceDir;
                    if (!TextUtils.isEmpty(sourceDir)) {
                        File file = new File(sourceDir);
                        if (file.exists()) {
                            // 直接在安装包里面取最后修改的时间
                            newInfo.apkInstallTime = file.lastModified();
                        }
                    }
                }
                // The map is updated before the table, so readers see the entry even if the insert
                // fails; the insert result does not affect the return value.
                baseInfoMap.put(packageName, newInfo);
                boolean flag = dbHelper.insertData(newInfo);
            } else {
                // 如果是刷新的话
                if ("install".equals(type)) {
                    baseInfo.apkInstallTime = System.currentTimeMillis();
                    boolean flag = dbHelper.updateData(baseInfo);
                }
            }
            return baseInfo;
        } catch (Exception e) {
        }
        return null;
    }

    public void installSuccess(String packageName) {
        String startLog = "installSuccess  packageName=" + packageName +"   isInit="+initialized.get();
        if (!initialized.get()) {
            return;
        }
        ProcessUtils.isMainProcess();

        try {
            PackageInfo pi = PluginManager2.getInstance().getPackageInfo(packageName, 0);
            // Passing install makes addPackage stamp the current time; a lookup failure is only
            // logged, so nothing is recorded.
            addPackage(packageName, pi, "install");
        } catch (Exception e) {
            // 获取失败
            e.printStackTrace();
        }
    }

    public void updateApkResumeTime(String packageName) {
        String startLog = "updateApkResumeTime  packageName=" + packageName +"   isInit="+initialized.get();
        if (!initialized.get()) {
            return;
        }
        ProcessUtils.isMainProcess();

        // Only packages already in the map get a new last-shown time; unknown names are ignored
        // rather than added.
        PluginBaseInfo baseInfo = baseInfoMap.get(packageName);
        if (baseInfo != null) {
            baseInfo.lastShowActivityTime = System.currentTimeMillis();
            dbHelper.updateData(baseInfo);
        }
    }

    public void removePackage(String packageName) {
        String startLog = "removePackage  packageName=" + packageName +"   isInit="+initialized.get();
        ProcessUtils.isMainProcess();
        // A one-element array reuses the batch path, so a single removal also runs inside a
        // transaction.
        String[] delItem = new String[]{packageName};
        removePackages(delItem);
    }

    public void removePackages(final String[] packageName) {
        ProcessUtils.isMainProcess();
        // 先删掉内存数据
        if (packageName != null) {
            for (String item : packageName) {
                baseInfoMap.remove(item);
            }
        }
        // Runs even before initialization; a null array skips the map loop and deleteDataByIds
        // returns false for it, so nothing is touched.
        dbHelper.deleteDataByIds(packageName);
    }

    /**
     * Deletes, on a new background thread, every package whose name is not a key of keepPackages,
     * from both the map and the table, and returns at once. Example: map {a, b, c} with keep {a}
     * removes b and c from memory, then deletes both rows in one transaction.
     */
    public void filterPluginAndDelete(final HashMap<String, String> keepPackages) {
        Thread poThread = PriorityThreadFactory.newNamedThread("filterPluginAndDelete", new Runnable() {
            @Override
            public void run() {
                boolean acquired = false;
                try {
                    ProcessUtils.isMainProcess();
                    if (!initialized.get()) {
                        return;
                    }
                    if (keepPackages == null) {
                        return;
                    }
                    // A second call while a pass is running just returns without waiting or
                    // re-running; acquired records that this thread set the flag, so only it
                    // clears the flag in finally.
                    if (!isFiltering.compareAndSet(false, true)) {
                        return;
                    }
                    acquired = true;
                    // Removing from a ConcurrentHashMap while iterating its entry set is allowed
                    // and does not throw ConcurrentModificationException.
                    Iterator<Map.Entry<String, PluginBaseInfo>> iterator = baseInfoMap.entrySet().iterator();
                    List<String> list = new ArrayList<>();

                    while (iterator.hasNext()) {
                        Map.Entry<String, PluginBaseInfo> data = iterator.next();
                        String key = data.getKey();
                        if (!keepPackages.containsKey(key)) {
                            list.add(key);
                            baseInfoMap.remove(key);
                        }
                    }
                    int deleteNum = list.size();
                    if (deleteNum > 0) {
                        String[] delItems = new String[deleteNum];
                        delItems = list.toArray(delItems);

                        dbHelper.deleteDataByIds(delItems);
                    }

                } catch (Exception e) {
                } finally {
                    if (acquired) {
                        isFiltering.set(false);
                    }
                }
            }
        });
        poThread.start();
    }

    /**
     * Returns the live cached object, so a caller's changes alter the map entry at once but reach
     * the table only through updateDataByBaseInfo.
     */
    public PluginBaseInfo getBaseInfoByPackageName(String packageName) {
        ProcessUtils.isMainProcess();
        if (!initialized.get()) {
            return null;
        }
        PluginBaseInfo item = baseInfoMap.get(packageName);
        return item;
    }

    /**
     * Writes the object's fields to the rows that match its package name; the map is not touched,
     * which matters only when info is not the cached instance.
     */
    public void updateDataByBaseInfo(PluginBaseInfo info) {
        ProcessUtils.isMainProcess();
        if (!initialized.get()) {
            return;
        }
        if (info != null) {
            dbHelper.updateData(info);
        }
    }

    /**
     * 预加载数据库数据到内存
     */
    public void preLoad() {
        // Loads on a new thread and returns at once; calling it again puts the rows into the map
        // over existing entries.
        Thread poThread = PriorityThreadFactory.newNamedThread("preLoad", new Runnable() {
            @Override
            public void run() {
                if (dbHelper != null) {
                    dbHelper.loadAll();
                }
            }
        });
        poThread.start();
    }

    class PluginInfoDbHelper extends SQLiteOpenHelper {

        public PluginInfoDbHelper(Context context) {
            // Version 1 of plugin_base_info.db; raising the version runs onUpgrade, which drops
            // the table and with it every stored time.
            super(context, "plugin_base_info.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Database tables are only one and there can be multiple rows of data in one table.
            String CREATE_TABLE = "CREATE TABLE plugin_info(id INTEGER PRIMARY KEY,package_name LONG,create_time LONG,last_update_time LONG," +
                    "apk_last_use_time LONG,apk_extra_info LONG," +
                    "timestamp INTEGER)";
            // id INTEGER PRIMARY KEY is filled in by SQLite on insert; package_name carries no
            // unique constraint, so only the map check in addPackage keeps rows one per package.
            db.execSQL(CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String DROP_TABLE = "DROP TABLE IF EXISTS plugin_info";
            db.execSQL(DROP_TABLE);
            // Create the table again
            onCreate(db);
        }


        public boolean insertData(PluginBaseInfo baseInfo) {
            boolean status = false;
            if(baseInfo == null) {
                return status;
            }
            try {
                SQLiteDatabase db = getWritableDatabase();
                //create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();

                // apk_extra_info is never written here or in updateData, so rows written by this
                // class load back with a null extraInfo.
                values.put("package_name", baseInfo.packageName);
                values.put("timestamp", System.currentTimeMillis());

                values.put("create_time", baseInfo.apkInstallTime);
                values.put("apk_last_use_time", baseInfo.lastShowActivityTime);

                // insert returns the new row id, or -1 on failure.
                long num = db.insert("plugin_info", null, values);
                if (num != -1) {
                    status = true;
                }
            } catch (Exception ex) {
            }
            return status;
        }

        public boolean updateData(PluginBaseInfo baseInfo) {
            boolean status = false;
            if(baseInfo == null) {
                return status;
            }
            try {
                SQLiteDatabase db = getWritableDatabase();
                //create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();
                values.put("package_name", baseInfo.packageName);
                values.put("timestamp", System.currentTimeMillis());

                values.put("create_time", baseInfo.apkInstallTime);
                values.put("apk_last_use_time", baseInfo.lastShowActivityTime);

                // Matches every row with this package name, so any duplicate rows are all
                // overwritten together.
                String whereClause = "package_name=?";
                String[] params = new String[]{baseInfo.packageName};
                int num = db.update("plugin_info", values, whereClause, params);
                // update returns the count of rows changed, never -1, so true comes back even when
                // no row matched.
                if (num != -1) {
                    status = true;
                }
            } catch (Exception ex) {
            }
            return status;
        }


        public boolean deleteDataByIds(String[] packageName) {
            if (packageName == null || packageName.length == 0) {
                return false;
            }
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                // One transaction makes the batch all-or-nothing: if any delete throws,
                // endTransaction in finally rolls all of them back because
                // setTransactionSuccessful was not reached.
                db.beginTransaction();

                for (String item : packageName) {
                    String where = "package_name = ?";
                    String[] params = new String[]{item};
                    int count = db.delete("plugin_info", where, params);
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                return false;
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
            return true;
        }

        public void loadAll() {
            try {
                SQLiteDatabase db = getWritableDatabase();
                String query = "select * from plugin_info";
                // Each row becomes a map entry keyed by package_name; a later row with the same
                // name replaces an earlier one.
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor.getColumnIndex("id"));
                        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                        long apkInstallTime = cursor.getLong(cursor.getColumnIndex("create_time"));
                        long lastShowActTime = cursor.getLong(cursor.getColumnIndex("apk_last_use_time"));
                        String extraInfo = cursor.getString(cursor.getColumnIndex("apk_extra_info"));
                        PluginBaseInfo item = new PluginBaseInfo();
                        item.packageName = packageName;
                        item.apkInstallTime = apkInstallTime;
                        item.lastShowActivityTime = lastShowActTime;
                        item.extraInfo = extraInfo;

                        baseInfoMap.put(packageName, item);
                    }
                    cursor.close();
                }
            } catch (Exception ex) {
            }finally {
                // In finally so a failed or empty load still unblocks the manager, which then
                // works with whatever rows were read.
                initialized.set(true);
            }
        }
    }

    /**
     * A non-static inner class, so each instance needs an enclosing manager; both times are epoch
     * milliseconds, and 0 means not known.
     */
    public class PluginBaseInfo {
        public String packageName;
        public long apkInstallTime = 0;
        public long lastShowActivityTime = 0;
        public String extraInfo;

        @Override
        public String toString() {
            return "packageName=" + packageName + "   apkInstallTime=" + apkInstallTime + "   lastShowActivityTime=" + lastShowActivityTime + "    extraInfo=" + extraInfo;
        }
    }

    // 用户上行事件
    public void uploadUseEvents(String events){
        try {
            // Expects an object with device_id and an events array; if either is missing it
            // throws, and like every failure in this method it is swallowed, so nothing is sent.
            HashMap<String,JSONObject> uploadItems = new HashMap<>();
            JSONObject object =new JSONObject(events);
            String device_id = object.getString("device_id");
            JSONArray jsonArray = object.getJSONArray("events");
            int len = jsonArray.length();
            for(int i=0;i<len;i++){
                // 按照包名进行中和
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String event_name = jsonObject.optString("event_name");
                String plugin_package_name = jsonObject.optString("plugin_package_name", "");
                // Only b_leave_page events with a non-blank plugin package outside the minapp
                // prefix are counted.
                if (StringUtils.isEqual(event_name, "b_leave_page") && !StringUtils.isBlank(plugin_package_name) && !plugin_package_name.startsWith("minapp")) {
                    String durationTemp = jsonObject.optString("duration", "0");
                    // The duration is taken as milliseconds and integer-divided into seconds, so
                    // under 1000 ms gives 0 and the event is dropped; a non-numeric value throws
                    // and aborts the whole upload. Example: 2500 and 1800 for one package total 2
                    // + 1 = 3.
                    long duration = (Long.valueOf(durationTemp).longValue() / 1000);
                    if( duration > 0 ){

                        if (uploadItems.containsKey(plugin_package_name)) {
                            JSONObject itemObject = uploadItems.get(plugin_package_name);
                            long duration_temp = itemObject.optLong("use_time", 0);
                            duration_temp +=duration;
                            itemObject.put("use_time", duration_temp);


                            try {
                                // Returns null before preLoad finishes, and then the two times are
                                // left out of the item.
                                PluginBaseInfo pluginBaseInfo = getBaseInfoByPackageName(plugin_package_name);
                                if (pluginBaseInfo != null) {
                                    itemObject.put("install_time", pluginBaseInfo.apkInstallTime);
                                    itemObject.put("last_use_time", pluginBaseInfo.lastShowActivityTime);
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            // The tg fields come from the first qualifying event for a package;
                            // later events only add to use_time.
                            String tgi = jsonObject.optString("tg_i","");
                            String tgid = jsonObject.optString("tg_id","");
                            String tgsta = jsonObject.optString("tg_sta","false");
                            JSONObject itemObject = new JSONObject();
                            itemObject.put("package_name", plugin_package_name);
                            itemObject.put("use_time",duration);
                            itemObject.put("tg_i",tgi);
                            itemObject.put("tg_id",tgid);
                            itemObject.put("tg_sta",tgsta);
                            try {
                                PluginBaseInfo pluginBaseInfo = getBaseInfoByPackageName(plugin_package_name);
                                if (pluginBaseInfo != null) {
                                    itemObject.put("install_time", pluginBaseInfo.apkInstallTime);
                                    itemObject.put("last_use_time", pluginBaseInfo.lastShowActivityTime);
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                            uploadItems.put(plugin_package_name, itemObject);
                        }
                    }
                }
            }

            // 包名为key 时间叠加
            JSONArray useItems = new JSONArray();
            // HashMap iteration order, so items are not sent in event order.
            for(String key:uploadItems.keySet()){
                useItems.put(uploadItems.get(key));
            }


            // With no qualifying event nothing is posted.
            if (uploadItems.size() > 0) {
                JSONObject tmp = new JSONObject();
                tmp.put("device_id", device_id);
                tmp.put("use_items", useItems);

                okhttp3.RequestBody
                        requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), tmp.toString());
                // Sent asynchronously; both callbacks are empty, so a failed post is neither
                // retried nor reported.
                ApiClient.getInstance().api.post(requestBody).enqueue(new ResponseCallback() {
                    @Override
                    public void OnSucceed(String result) {
                    }
                    @Override
                    public void OnFailed(int code, String message) {
                    }
                });
            }
        }catch (Exception e){
        }
    }
}

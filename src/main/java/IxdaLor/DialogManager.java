/*
 * Keeps key/value storage and authorization flags in Android SharedPreferences, using one
 * preferences file named "weapp_data_" plus the storage key. getPrefs opens each file and caches
 * it in prefsCache, and every accessor goes through getPrefs. An empty key yields no preferences,
 * so each accessor returns its empty or failure value. Each item is stored as two entries,
 * "key_"+itemKey for the value and "type_"+itemKey for its type name; putStorageValue writes them
 * together, and removeStorageValue and clearStorage remove them together. Authorization flags sit
 * in the same file under "auth_"+scope, and clearStorage leaves them in place.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DialogManager {
    private Context context;
    /**
     * Maps a storage key to its opened preferences, so repeated calls reuse one instance per key.
     */
    private Map<String, SharedPreferences> prefsCache = new HashMap();
    private InterfaceManager appInfo;

    public DialogManager(Activity activity, InterfaceManager manager) {
        // Only the application context is kept, so the cache holds no reference to the passed
        // activity.
        this.context = activity.getApplicationContext();
        this.appInfo = manager;
    }

    /**
     * Builds the path of the XML file backing the preferences named sp:
     * dataDir/shared_prefs/sp.xml. Where getDataDir does not exist (it arrived in API 24), the
     * NoSuchMethodError path takes the parent of getDir("shared_prefs"). That parent is the app
     * data directory, because getDir creates "app_shared_prefs" inside it.
     */
    private File getPrefsFile(Context context, String sp) {
        try {
            return new File(new File(context.getDataDir(), "shared_prefs"), sp + ".xml");
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return new File(new File(context.getDir("shared_prefs", Context.MODE_PRIVATE).getParentFile(), "shared_prefs"), sp + ".xml");
    }

    private SharedPreferences getPrefs(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        SharedPreferences sharedPreferences = this.prefsCache.get(key);
        if (sharedPreferences != null) {
            return sharedPreferences;
        }
        SharedPreferences prefs = this.context.getSharedPreferences("weapp_data_" + key, Context.MODE_PRIVATE);
        this.prefsCache.put(key, prefs);
        return prefs;
    }

    /**
     * An empty key gives "", but a missing item gives null, so callers can tell an unset item from
     * an invalid key; echo names the item.
     */
    public String getStorageValue(String key, String echo) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        SharedPreferences prefs = getPrefs(key);
        if (prefs != null) {
            return prefs.getString("key_" + echo, null);
        }
        return null;
    }

    /**
     * Removes only "key_" and "type_" entries, leaving "auth_" flags. The edit is applied only
     * when something was removed, and the result is true even when the file held no items.
     */
    public boolean clearStorage(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences prefs = getPrefs(key);
        if (prefs == null) {
            return false;
        }
        Set<String> keySet = prefs.getAll().keySet();
        boolean changed = false;
        SharedPreferences.Editor edit = prefs.edit();
        Iterator<String> it = keySet.iterator();
        while (it.hasNext()) {
            String next = it.next();
            if (next.startsWith("key_") || next.startsWith("type_")) {
                edit.remove(next);
                changed = true;
            }
        }
        if (changed) {
            edit.apply();
        }
        return true;
    }

    public boolean putStorageValue(String key, String itemKey, String value, String type) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences prefs = getPrefs(key);
        if (prefs == null) {
            return false;
        }
        // The value and its type go into one editor and one apply, so both entries are written
        // together.
        prefs.edit().putString("key_" + itemKey, value).putString("type_" + itemKey, type).apply();
        return true;
    }

    /**
     * Size is reported in KB, rounded up from the file length: 1500 bytes gives 1500/1024 ≈ 1.46,
     * so startTime is 2, and endTime is always 10240. tags lists item names with "key_" stripped,
     * e.g. "key_user" becomes "user". With an empty key, the check looks for "weapp_data_.xml",
     * and if that file exists, tags stays unassigned because getPrefs returns null.
     */
    public MediaInfo getStorageInfo(String key) {
        File prefsFile = getPrefsFile(context, "weapp_data_" + key);
        MediaInfo info = new MediaInfo();
        if (prefsFile.exists()) {
            info.startTime = (long) Math.ceil((double) (((float) prefsFile.length()) / 1024.0f));
            info.endTime = 10240L;
            SharedPreferences prefs = getPrefs(key);
            if (prefs != null) {
                Set<String> keySet = prefs.getAll().keySet();
                ArrayList keys = new ArrayList();
                Iterator<String> it = keySet.iterator();
                while (it.hasNext()) {
                    String next = it.next();
                    if (next.startsWith("key_")) {
                        keys.add(next.substring("key_".length()));
                    }
                }
                info.tags = new String[keys.size()];
                keys.toArray(info.tags);
            }
        } else {
            Logger.error("WeAppStorageManager", "share pref not exist.");
            info.startTime = 0L;
            info.endTime = 10240L;
            info.tags = new String[0];
        }
        return info;
    }

    public String getStorageType(String key, String itemKey) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        SharedPreferences prefs = getPrefs(key);
        if (prefs != null) {
            // A missing item, or one stored without a type entry, reports "String"; only an empty
            // key or missing preferences give "".
            return prefs.getString("type_" + itemKey, "String");
        }
        return "";
    }

    public boolean removeStorageValue(String key, String itemKey) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences prefs = getPrefs(key);
        if (prefs == null) {
            return false;
        }
        prefs.edit().remove("key_" + itemKey).remove("type_" + itemKey).apply();
        return true;
    }

    /**
     * Records that the mini app key holds the scope; getStorageAuth then reads true for it.
     */
    public boolean authorize(String key, String scope) {
        // There is no empty-key check here: getPrefs returns null for an empty key, so the result
        // is false.
        SharedPreferences prefs = getPrefs(key);
        if (prefs == null) {
            return false;
        }
        prefs.edit().putBoolean("auth_" + scope, true).apply();
        return true;
    }

    /**
     * Returns one of three values: null when the key is empty or the scope was never recorded,
     * otherwise the stored flag.
     */
    public Boolean getStorageAuth(String key, String scope) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        SharedPreferences prefs = getPrefs(key);
        if (prefs == null || !prefs.contains("auth_" + scope)) {
            return null;
        }
        return Boolean.valueOf(prefs.getBoolean("auth_" + scope, false));
    }
}

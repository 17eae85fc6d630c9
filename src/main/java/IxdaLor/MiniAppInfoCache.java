/*
 * Caches mini-app download info (name, package URL, md5, icon URL) per app id in SharedPrefs as a
 * JSON string, with a save timestamp. saveMiniAppInfo writes the entry and loadMiniAppInfo reads
 * it back as a SuperApk paired with an out-of-date flag, which PreLoadManager uses to decide
 * between launching from cache and fetching again.
 */
package IxdaLor;

import android.text.TextUtils;
import android.util.Pair;

import c.l.a.model.SuperApk;

import org.json.JSONObject;

public class MiniAppInfoCache {
    private static final String TAG = "apk";

    private MiniAppInfoCache() {
    }

    /**
     * Returns null for an empty id, for a missing or unparsable entry, for any missing key, or
     * when the URL or md5 is empty. Otherwise it returns the rebuilt SuperApk with second set to
     * true once the entry is six hours (21,600,000 ms) old. An entry saved 5 hours ago gives
     * false, one saved exactly 6 hours ago gives true.
     */
    public static Pair<SuperApk, Boolean> loadMiniAppInfo(String appId) {
        try {
            if (TextUtils.isEmpty(appId)) return null;
            String json = SharedPrefs.getString2("minapp_info", appId, null);

            JSONObject jsonObject = new JSONObject(json);
            String app_name = jsonObject.getString("name");
            String download_url = jsonObject.getString("download_url");
            String download_md5 = jsonObject.getString("md5");
            String icon_url = jsonObject.getString("icon_url");
            long time = jsonObject.getLong("time");

            if (!TextUtils.isEmpty(download_url) && !TextUtils.isEmpty(download_md5)) {
                // cached info older than six hours is marked as outdated
                boolean out_time = System.currentTimeMillis() - time >= 6 * 3600 * 1000;

                SuperApk app = new SuperApk();
                app.setPackageName(appId);
                app.setAppName(app_name);
                app.setApkUrl(download_url);
                app.setMd5(download_md5);
                app.setIconUrl(icon_url);
                return Pair.create(app, out_time);
            }
        } catch (Exception e) {
            // no usable cache entry
        }
        return null;
    }

    /**
     * Skips the write unless id, URL and md5 are all non-empty, the same three values load
     * requires. A stored entry can therefore always be rebuilt. The icon uses getIconUrlOrDefault,
     * and the current time is stamped so load can judge its age.
     */
    public static void saveMiniAppInfo(SuperApk app) {
        if (app == null) return;
        String appid = app.getPackageName();
        String app_name = app.getAppName();
        String download_url = app.getApkUrl();
        String download_md5 = app.getMd5();
        String icon_url = app.getIconUrlOrDefault();
        if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(download_url) && !TextUtils.isEmpty(download_md5)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", app_name);
                jsonObject.put("download_url", download_url);
                jsonObject.put("md5", download_md5);
                jsonObject.put("icon_url", icon_url);
                jsonObject.put("time", System.currentTimeMillis());
            } catch (Exception e) {
                // the entry is stored with whatever was put so far
            }
            SharedPrefs.putString("minapp_info", appid, jsonObject.toString());
        }
    }
}

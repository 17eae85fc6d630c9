package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import c.l.a.AppBoxApplication;
import c.l.a.model.SuperApk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页应用列表：按分类保存服务端下发的应用，并缓存一份作为备用数据
 */
public class AppListManager {
    public static final String STAR_LIST = "star_app_list";
    public static final String PRACTICAL_LIST = "practical_app_list";
    public static final String SUGGEST_LIST = "suggest_app_list";
    public static final String APPLET_LIST = "applet_app_list";
    public static final String OTHER_CATEGORY = "其他";

    private static final String PREFS_FILE = "file_app_list";
    private static final String KEY_MAIN_LIST = "key_main_app_list";

    private static AppListManager instance;

    private final List<String> categoryNames = new ArrayList<>();
    private final LinkedHashMap<String, ArrayList<AppItem>> appsByCategory = new LinkedHashMap<>();
    private final List<String> defaultCategoryNames = new ArrayList<>();
    private final LinkedHashMap<String, ArrayList<AppItem>> defaultAppsByCategory = new LinkedHashMap<>();
    private final LinkedHashMap<String, AppSubarea> subareaMap = new LinkedHashMap<>();
    private final ArrayList<AppItem> pendingApps = new ArrayList<>();
    private boolean loading;

    public static synchronized AppListManager getInstance() {
        if (instance == null) {
            instance = new AppListManager();
        }
        return instance;
    }

    private AppListManager() {
        String cached = SharedPrefs.getString2(PREFS_FILE, KEY_MAIN_LIST, "");
        if (StringUtils.isNotBlank(cached)) {
            try {
                parse(new JSONArray(cached), defaultCategoryNames, defaultAppsByCategory);
            } catch (Exception e) {
            }
        }
    }

    public static boolean isStarList(String key) {
        return STAR_LIST.equals(key);
    }

    public static boolean isPracticalList(String key) {
        return PRACTICAL_LIST.equals(key);
    }

    public static boolean isSuggestList(String key) {
        return SUGGEST_LIST.equals(key);
    }

    public static boolean isAppletCategory(String key) {
        return APPLET_LIST.equals(key);
    }

    public static boolean isInstalled(String packageName) {
        return StringUtils.isNotBlank(packageName) && InstalledPackages.getInstance().getPackageInfo(packageName) != null;
    }

    public static AppItem findAppInCategory(int categoryIndex, String packageName) {
        List<AppItem> apps = getInstance().getCategoryApps(categoryIndex);
        for (AppItem item : apps) {
            if (StringUtils.isEqual(packageName, item.getPackageName())) {
                return item;
            }
        }
        return null;
    }

    public synchronized List<String> getCategoryNames() {
        return new ArrayList<>(categoryNames);
    }

    public synchronized Map<String, ArrayList<AppItem>> getAppsByCategory() {
        return new LinkedHashMap<>(appsByCategory);
    }

    public synchronized List<String> getDefaultCategoryNames() {
        return new ArrayList<>(defaultCategoryNames);
    }

    public synchronized Map<String, ArrayList<AppItem>> getDefaultAppsByCategory() {
        return new LinkedHashMap<>(defaultAppsByCategory);
    }

    public synchronized List<AppItem> getCategoryApps(int index) {
        if (index < 0 || index >= categoryNames.size()) {
            return new ArrayList<>();
        }
        return getAppsInCategory(categoryNames.get(index));
    }

    public synchronized List<AppItem> getAppsInCategory(String categoryName) {
        ArrayList<AppItem> apps = appsByCategory.get(categoryName);
        if (apps == null) {
            apps = defaultAppsByCategory.get(categoryName);
        }
        return apps == null ? new ArrayList<AppItem>() : new ArrayList<>(apps);
    }

    /**
     * 全部应用去重后按热度排序（hotRank 小的在前）
     */
    public synchronized ArrayList<AppItem> getHotAppsSorted() {
        ArrayList<AppItem> all = new ArrayList<>();
        for (ArrayList<AppItem> apps : appsByCategory.values()) {
            for (AppItem item : apps) {
                if (!containsPackage(all, item.getPackageName())) {
                    all.add(item);
                }
            }
        }
        Collections.sort(all, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem a, AppItem b) {
                return a.getHotRank() < b.getHotRank() ? -1 : (a.getHotRank() == b.getHotRank() ? 0 : 1);
            }
        });
        return all;
    }

    /**
     * 列表中本机已安装的应用
     */
    public synchronized ArrayList<AppItem> getMatchedApps() {
        ArrayList<AppItem> matched = new ArrayList<>();
        for (AppItem item : getHotAppsSorted()) {
            if (isInstalled(item.getPackageName())) {
                item.setPackageInfo(InstalledPackages.getInstance().getPackageInfo(item.getPackageName()));
                matched.add(item);
            }
        }
        return matched;
    }

    /**
     * 本机已安装、但不在列表中的非系统应用
     */
    public synchronized ArrayList<AppItem> getUnmatchedApps() {
        ArrayList<AppItem> unmatched = new ArrayList<>();
        ArrayList<AppItem> listed = getHotAppsSorted();
        for (PackageInfo info : InstalledPackages.getInstance().getAllPackageInfos()) {
            if (info.applicationInfo == null
                    || (info.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0
                    || StringUtils.isEqual(info.packageName, AppBoxApplication.getHostContext().getPackageName())
                    || containsPackage(listed, info.packageName)) {
                continue;
            }
            AppItem item = AppItem.fromPackageInfo(info);
            if (item != null) {
                unmatched.add(item);
            }
        }
        return unmatched;
    }

    /**
     * fetch 为 true 或还没有数据时向服务端拉取列表；不拉取时以已有的列表通知界面，notifyNow 为 true 时总是立即通知界面刷新
     */
    public void refresh(boolean fetch, boolean notifyNow) {
        boolean empty;
        synchronized (this) {
            empty = categoryNames.isEmpty();
        }
        if (notifyNow || !fetch && !empty) {
            sendUpdate();
        }
        if (fetch || empty) {
            requestList();
        }
    }

    public void refreshAppData() {
        rebuildSubareas(true);
    }

    private void requestList() {
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }
        ApiClient.getInstance().api.getMainAppList(new FormBody.Builder().build()).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray data = object.optJSONArray("data");
                    if (data != null) {
                        synchronized (AppListManager.this) {
                            parse(data, categoryNames, appsByCategory);
                            mergePending();
                        }
                        SharedPrefs.putString(PREFS_FILE, KEY_MAIN_LIST, data.toString());
                        rebuildSubareas(false);
                        sendUpdate();
                    }
                } catch (Exception e) {
                }
                synchronized (AppListManager.this) {
                    loading = false;
                }
            }

            @Override
            public void OnFailed(int errCode, String errText) {
                synchronized (AppListManager.this) {
                    loading = false;
                }
            }
        });
    }

    private static void parse(JSONArray data, List<String> names, Map<String, ArrayList<AppItem>> apps) throws Exception {
        names.clear();
        apps.clear();
        for (int i = 0; i < data.length(); i++) {
            JSONObject group = data.getJSONObject(i);
            String name = group.optString("name");
            JSONArray list = group.optJSONArray("apps");
            ArrayList<AppItem> items = new ArrayList<>();
            if (list != null) {
                for (int j = 0; j < list.length(); j++) {
                    AppItem item = AppItem.fromJson(list.optJSONObject(j));
                    if (item != null) {
                        item.setCategory(name);
                        items.add(item);
                    }
                }
            }
            names.add(name);
            apps.put(name, items);
        }
    }

    private void mergePending() {
        for (AppItem item : pendingApps) {
            addToCategory(item, OTHER_CATEGORY);
        }
    }

    private void addToCategory(AppItem item, String categoryName) {
        ArrayList<AppItem> apps = appsByCategory.get(categoryName);
        if (apps == null) {
            apps = new ArrayList<>();
            appsByCategory.put(categoryName, apps);
            categoryNames.add(categoryName);
        }
        if (!containsPackage(apps, item.getPackageName())) {
            apps.add(item);
        }
    }

    /**
     * 网页里添加的应用放进“其他”分类，服务端没给名字的以 label 命名
     */
    public void addToOtherCategory(AppItem item, String label) {
        if (item == null) {
            return;
        }
        if (StringUtils.isBlank(item.getAppName())) {
            item.setAppName(label);
        }
        synchronized (this) {
            pendingApps.add(item);
            addToCategory(item, OTHER_CATEGORY);
        }
        sendUpdate();
    }

    /**
     * 还没有安装包信息的网页应用，先以网址占位
     */
    public void addPendingApp(String id, String label, String url) {
        AppItem item = new AppItem();
        item.setPackageName(id);
        item.setAppName(label);
        item.setApkUrl(url);
        item.setIconUrl("");
        addToOtherCategory(item, label);
    }

    /**
     * 安装完成后用安装包里的信息替换第 index 个应用
     */
    public void replaceWithInstalledApp(Integer index, String path) {
        if (index == null || StringUtils.isBlank(path)) {
            return;
        }
        PackageInfo info = AppBoxApplication.getRootContext().getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null) {
            return;
        }
        AppItem installed = AppItem.fromPackageInfo(info);
        if (installed == null) {
            return;
        }
        synchronized (this) {
            for (ArrayList<AppItem> apps : appsByCategory.values()) {
                if (index >= 0 && index < apps.size() && StringUtils.isEqual(apps.get(index).getPackageName(), info.packageName)) {
                    apps.set(index, installed);
                }
            }
        }
        sendUpdate();
    }

    public synchronized Map<String, AppSubarea> getSubareaMap() {
        return new LinkedHashMap<>(subareaMap);
    }

    /**
     * 按分类重建子区域；notify 为 true 时通知界面
     */
    public void rebuildSubareas(boolean notify) {
        synchronized (this) {
            subareaMap.clear();
            for (String name : categoryNames) {
                ArrayList<SuperApk> list = new ArrayList<>();
                for (AppItem item : appsByCategory.get(name)) {
                    list.add(toSuperApk(item));
                }
                subareaMap.put(name, new AppSubarea(name, false, -1, -1, "", name, list));
            }
        }
        if (notify) {
            sendUpdate();
        }
    }

    private static SuperApk toSuperApk(AppItem item) {
        SuperApk apk = new SuperApk();
        apk.setAppName(item.getAppName());
        apk.setPackageName(item.getPackageName());
        apk.setIconUrl(item.getIconUrl());
        apk.setApkUrl(item.getApkUrl());
        return apk;
    }

    /**
     * 已导入盒子的列表应用，即首页星标应用
     */
    public List<SuperApk> getStarApps() {
        List<SuperApk> star = new ArrayList<>();
        for (AppItem item : getHotAppsSorted()) {
            if (PluginManager2.getInstance().hasPlugin(item.getPackageName())) {
                star.add(toSuperApk(item));
            }
        }
        return star;
    }

    public List<SuperApk> getHomeAppList() {
        return getStarApps();
    }

    public ArrayList<String> getStarPackageNames() {
        ArrayList<String> names = new ArrayList<>();
        for (SuperApk apk : getStarApps()) {
            names.add(apk.getPackageName());
        }
        return names;
    }

    /**
     * 星标应用的图标（取自盒子里的安装包），与 getStarPackageNames 一一对应
     */
    public ArrayList<Bitmap> getStarIcons() {
        ArrayList<Bitmap> icons = new ArrayList<>();
        PackageManager pm = AppBoxApplication.getRootContext().getPackageManager();
        for (SuperApk apk : getStarApps()) {
            PackageInfo info = PluginManager2.getInstance().getPluginPackageInfo(apk.getPackageName(), 0);
            icons.add(ParcelableUtils.toBitmap(info.applicationInfo.loadIcon(pm)));
        }
        return icons;
    }

    private static boolean containsPackage(List<AppItem> apps, String packageName) {
        for (AppItem item : apps) {
            if (StringUtils.isEqual(packageName, item.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private static void sendUpdate() {
        Context context = AppBoxApplication.getHostContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent("action_data_center_update");
        intent.putExtra("reason", "reason_data_center_update");
        context.sendBroadcast(intent);
    }
}

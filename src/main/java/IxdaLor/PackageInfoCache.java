package IxdaLor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PackageInfo的缓存类
 */
public class PackageInfoCache {
    private static HashMap<String,PackageInfo> packageInfos = new HashMap<String,PackageInfo>();
    private Object lock = new Object();

    /**
     * Merges two package lists. On a duplicate package name the PackageManager entry wins because
     * it is added first. A failure in either source is swallowed so the other still contributes;
     * if both fail the cache starts empty.
     */
    private PackageInfoCache() {
        synchronized (lock) {
            HashMap<String,PackageInfo> allPackageInfoNameSet = new HashMap<String, PackageInfo>();
            try{
                List<PackageInfo> listPackages = AppBoxApplication.getAppContext().getPackageManager().getInstalledPackages(0);
                for (PackageInfo info : listPackages) {
                    if (!allPackageInfoNameSet.containsKey(info.packageName)) {
                        allPackageInfoNameSet.put(info.packageName, info);

                    }
                }
            }catch(Exception e) {
            }
            try{
                List<PackageInfo> listPackages;
                listPackages = PluginManager2.getInstance().getInstalledPackages(0);
                for (PackageInfo info : listPackages) {
                    if (!allPackageInfoNameSet.containsKey(info.packageName)) {
                        allPackageInfoNameSet.put(info.packageName, info);

                    }
                }
            }catch(Exception e) {
            }

            // Published only after the merge has finished.
            packageInfos = allPackageInfoNameSet;
        }
    }

    /**
     * Only "c.l.a" gets a live lookup on a miss, and that result is not cached. Every other miss
     * returns null.
     */
    public PackageInfo getPackageInfo(String pkgname) {
        synchronized (lock) {
            if (packageInfos.containsKey(pkgname)) {
                return packageInfos.get(pkgname);
            }
            if (TextUtils.equals(pkgname, "c.l.a")) {
                try {
                    PackageInfo packageInfo = AppBoxApplication.getAppContext().getPackageManager()
                            .getPackageInfo("c.l.a", 0);
                    return packageInfo;
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Returns a new list on each call, so callers may modify it without touching the cache.
     */
    public List<PackageInfo> getAllPackageInfos() {
        synchronized (lock) {
            List<PackageInfo> allInfos = new ArrayList<PackageInfo>();
            try {
                for (Map.Entry<String, PackageInfo> entry : packageInfos.entrySet()) {
                    allInfos.add(entry.getValue());
                }
            } catch (Exception e) {
            }
            return allInfos;
        }
    }

    public void addPackage(String packageName) {
        try {
            synchronized (lock) {
                // An existing entry is never refreshed; remove it first to pick up changed package
                // info. A failed lookup leaves the cache unchanged.
                if (!packageInfos.containsKey(packageName)) {
                    PackageManager pm = AppBoxApplication.getAppContext().getPackageManager();
                    PackageInfo info = pm.getPackageInfo(packageName, 0);
                    packageInfos.put(packageName, info);
                }
            }
        }catch (Exception e){
        }
    }

    public void removePackage(String packageName) {
        try {
            synchronized (lock) {
                if (packageInfos.containsKey(packageName)) {
                    packageInfos.remove(packageName);
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * The holder class defers building the cache, and its package scan, until the first call.
     */
    public static PackageInfoCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    static class SingletonHolder {
        private static PackageInfoCache INSTANCE = new PackageInfoCache();
    }
}

/*
 * Keeps a process-wide cache of PackageInfo by package name, created lazily through the holder
 * class. It is filled once from the list that PluginManager2's package manager reports. Entries
 * are added through cachePackage and dropped through removePackage, and every read and write is
 * guarded by the same lock. If loading fails, the cache stays empty.
 */
package IxdaLor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InstalledPackages {
    private static HashMap<String, PackageInfo> packageInfos = new HashMap<>();
    private Object lock = new Object();

    static class Holder {
        private static InstalledPackages instance = new InstalledPackages();
    }

    private InstalledPackages() {
        try {
            synchronized (lock) {
                HashMap<String, PackageInfo> tpackageInfos = new HashMap<>();
                List<PackageInfo> installedPackages = PluginManager2.getInstance().getPackageManager().getInstalledPackages(0);
                for (PackageInfo pi : installedPackages) {
                    // Keeps the first entry reported for each package name.
                    if (tpackageInfos.containsKey(pi.packageName)) continue;
                    tpackageInfos.put(pi.packageName, pi);
                }
                // The map is replaced only after it is fully built.
                packageInfos = tpackageInfos;
            }
        } catch (Exception e) {
        }
    }

    public static InstalledPackages getInstance() {
        return Holder.instance;
    }


    public PackageInfo getPackageInfo(String packageName) {
        synchronized (lock) {
            if (packageInfos.containsKey(packageName)) {
                return packageInfos.get(packageName);
            } else {
                // This package is looked up through the application's own package manager when it
                // is not cached, and the result is not stored, so each miss queries again.
                if ( TextUtils.equals(packageName, "c.l.a")) {
                    try {
                        PackageManager pm = AppBoxApplication.getAppContext().getPackageManager();
                        PackageInfo pi = pm.getPackageInfo("c.l.a", 0);
                        return pi;
                    } catch (Exception e) {

                    }
                }

                return null;
            }
        }
    }


    /**
     * Returns a new list each call, in unspecified HashMap order.
     */
    public List<PackageInfo> getAllPackageInfos() {
        synchronized (lock) {
            List<PackageInfo> results = new ArrayList<>();
            Set<Map.Entry<String, PackageInfo>> entries = packageInfos.entrySet();
            for (Map.Entry<String, PackageInfo> entry : entries) {
                results.add(entry.getValue());
            }
            return results;
        }
    }

    /**
     * If the lookup throws, the exception is swallowed and nothing is cached; already-cached names
     * are not refreshed.
     */
    public void cachePackage(String packageName) {
        try {
            synchronized (lock) {
                if (!packageInfos.containsKey(packageName)) {
                    PackageInfo pi = PluginManager2.getInstance().getPackageManager().getPackageInfo(packageName, 0);
                    packageInfos.put(packageName, pi);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when the name is absent.
     */
    public void removePackage(String packageName) {
        synchronized (lock) {
            if (packageInfos.containsKey(packageName)) {
                packageInfos.remove(packageName);
            }
        }
    }
}

package IxdaLor;

import android.content.pm.PackageManager;

import c.l.a.AppBoxApplication;

/**
 * 推广应用（tg）的安装方式与安装记录
 */
public class AppFilter {
    public static final String MODE_NORMAL = "normal";
    public static final String MODE_FORCE = "force";
    public static final String MODE_EXTERNAL = "external";

    private static final String PREFS_FILE = "file_tg_installed";

    public static boolean remoteUseFlag = false;

    public static void setTgInstalled(String packageName, boolean installed) {
        SharedPrefs.putBoolean(PREFS_FILE, packageName, installed);
    }

    public static boolean isTgPackage(String packageName) {
        return SharedPrefs.getBoolean2(PREFS_FILE, packageName, false);
    }

    /**
     * 已经作为推广应用装过并且还在的，不再重复安装
     */
    public static boolean shouldSkipInstall(String packageName) {
        return isTgPackage(packageName) && InstalledPackages.getInstance().getPackageInfo(packageName) != null;
    }

    /**
     * 是否装在系统里（而非盒子内）
     */
    public static boolean isExternalInstalled(String packageName) {
        try {
            return AppBoxApplication.getHostContext().getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

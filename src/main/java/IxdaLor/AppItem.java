/*
 * Models one app entry, built either from an installed package's PackageInfo or from a JSON
 * record, and carries display data, ranks, a download status and the source PackageInfo.
 * fromPackageInfo reads another package's label and icon by reflectively creating an AssetManager
 * over its APK path and wrapping it in a Resources that reuses the root context's display metrics
 * and configuration. Both factories return null on null input or when any step throws. Equality
 * and hashing use only appName and packageName. getState translates the local DownloadStatus into
 * the superclass's ApkState by constant name.
 */
package IxdaLor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.lang.reflect.Method;

import c.l.a.AppBoxApplication;
import c.l.a.model.SuperApk;

import org.json.JSONObject;

public class AppItem extends SuperApk {

    public int position = 0;
    private String appName;//app name
    private Drawable icon;
    private String iconUrl;// url=>icon
    private String category;
    private String packageName;//app pkgName
    private String versionName;//versionName
    private String versionCode;//verCode
    private String apkUrl;
    /**
     * Long.MAX_VALUE is the rank an item keeps when none is given, both here and as the fromJson
     * fallback for a missing key.
     */
    private long colorRank = Long.MAX_VALUE;
    private long alphaRank = Long.MAX_VALUE;
    private boolean highlight = false;
    private long hotRank = Long.MAX_VALUE;
    private String tgId = "";
    private String tgMode = "";
    private PackageInfo packageInfo;
    /**
     * Starts as NONE; getState maps whatever value is stored here onto ApkState by name.
     */
    private DownloadStatus status = DownloadStatus.NONE;

    /**
     * Returns null for null input or if any step below throws, including reflection failures. On
     * success the category is "others", apkUrl is empty and both ranks are Long.MAX_VALUE;
     * versionCode and iconUrl are left null.
     */
    public static AppItem fromPackageInfo(PackageInfo packageInfo) {
        AppItem superApk = null;
        if (packageInfo == null) {

        } else {
            superApk = new AppItem();
            PackageManager packageManager = AppBoxApplication.getRootContext().getPackageManager();
            try {
                // A null applicationInfo throws here, and the catch turns that into a null result.
                String apkPath = packageInfo.applicationInfo.sourceDir;
                // 反射获取
                Context context = AppBoxApplication.getRootContext();
                Resources resources = null;
                // The AssetManager is built through its no-arg constructor and pointed at the APK
                // via addAssetPath, so that package's resources can be read without a Context for
                // it.
                Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
                Object assetManager = assetManagerClass.getConstructor((Class[]) null).newInstance((Object[]) null);
                Method method = assetManagerClass
                        .getDeclaredMethod("addAssetPath", String.class);
                method.invoke(assetManager, apkPath);
                Resources res = context.getResources();
                // The constructor is looked up by the runtime classes of the arguments; passing
                // this app's metrics and configuration makes the label and icon resolve for the
                // current density and locale.
                resources = Resources.class.getConstructor(
                        assetManager.getClass(), res.getDisplayMetrics().getClass(),
                        res.getConfiguration().getClass()
                ).newInstance(assetManager, res.getDisplayMetrics(),
                        res.getConfiguration());


                CharSequence appName = "";
                // Label lookup order: the labelRes string from the loaded resources, then
                // nonLocalizedLabel, then the package name as a last resort.
                if (packageInfo.applicationInfo.labelRes != 0 &&
                        resources != null) {
                    appName = resources.getString(packageInfo.applicationInfo.labelRes);
                } else {
                    if (packageInfo.applicationInfo.nonLocalizedLabel != null) {
                        appName = packageInfo.applicationInfo.nonLocalizedLabel;
                    } else {
                        appName = packageInfo.applicationInfo.packageName;
                    }
                }

                superApk.setAppName(appName.toString());
                // An icon id of 0 means the package declares no icon, so the system default
                // activity icon is used.
                if (resources == null || packageInfo.applicationInfo.icon == 0) {
                    superApk.setIcon(packageManager.getDefaultActivityIcon());
                } else {
                    superApk.setIcon(resources
                            .getDrawable(packageInfo.applicationInfo.icon));
                }

                superApk.setPackageName(packageInfo.packageName);
                superApk.setCategory("others");
                superApk.setVersionName(packageInfo.versionName);
                superApk.setApkUrl("");
                superApk.setColorRank(Long.MAX_VALUE);
                superApk.setAlphaRank(Long.MAX_VALUE);
                superApk.setPackageInfo(packageInfo);
            } catch (Exception e) {
                // Any failure discards the partly filled item, so callers get either a complete
                // entry or null.
                e.printStackTrace();
                superApk = null;
            }
        }
        return superApk;
    }

    /**
     * Returns null for null input or if any of appName, iconUrl, packageName, versionName or
     * apkUrl is missing, since getString throws for those. The other keys are optional:
     * versionCode falls back to "0", ranks to Long.MAX_VALUE, highlight to false and the tg fields
     * to "".
     */
    public static AppItem fromJson(JSONObject json) {
        AppItem superApk = null;
        if (json != null) {
            superApk = new AppItem();
            try {
                superApk.setAppName(json.getString("appName"));
                superApk.setIconUrl(json.getString("iconUrl"));
                superApk.setPackageName(json.getString("packageName"));
                superApk.setVersionName(json.getString("versionName"));
                superApk.setVersionCode(json.optString("versionCode", "0"));
                superApk.setApkUrl(json.getString("apkUrl"));
                superApk.setColorRank(json.optLong("colorRank", Long.MAX_VALUE));
                superApk.setAlphaRank(json.optLong("alphaRank", Long.MAX_VALUE));
                superApk.setHighlight(json.optBoolean("highlight", false));
                superApk.setHotRank(json.optLong("hotRank", Long.MAX_VALUE));
                superApk.setTgId(json.optString("tgId", ""));
                superApk.setTgMode(json.optString("tgMode", ""));
            } catch (Exception e) {
                superApk = null;
            }
        }
        return superApk;
    }

    /**
     * Two items are equal when both are the same runtime class and have equal appName and
     * packageName, with null matching only null; version, ranks and status are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppItem apkEntry = (AppItem) o;

        if (appName != null ? !appName.equals(apkEntry.appName) : apkEntry.appName != null)
            return false;
        return packageName != null ? packageName.equals(apkEntry.packageName) : apkEntry.packageName == null;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: 31 * hash(appName) + hash(packageName), where a null field
        // adds 0, so an item with both fields null hashes to 0.
        int result = appName != null ? appName.hashCode() : 0;
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SuperApk{" +
                "apkName='" + appName + '\'' +
                ", hotRank=" + hotRank +
                '}';
    }

    public String getAppName() {
        return appName;
    }

    public void setColorRank(long colorRank) {
        this.colorRank = colorRank;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setAlphaRank(long alphaRank) {
        this.alphaRank = alphaRank;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    /**
     * Every constant name must also exist in ApkState, because getState converts by name and
     * valueOf throws IllegalArgumentException for an unknown one.
     */
    public enum DownloadStatus {NONE, INSTALLING, DOWNLOADING, DOWNLOADING_PAUSE, WAITING}

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setHotRank(long hotRank) {
        this.hotRank = hotRank;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    @Override
    public ApkState getState() {
        return ApkState.valueOf(status.name());
    }

    @Override
    public String getIconUrlOrDefault() {
        // A null or empty iconUrl falls back to the superclass's pluginIconUrl for the package
        // name. Items from fromPackageInfo take this branch unless setIconUrl is called later.
        if (TextUtils.isEmpty(iconUrl)) {
            return pluginIconUrl(packageName);
        }
        return iconUrl;
    }

    public void setTgId(String tgId) {
        this.tgId = tgId;
    }

    public long getHotRank() {
        return hotRank;
    }

    public void setTgMode(String tgMode) {
        this.tgMode = tgMode;
    }

    public String getTgId() {
        return tgId;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getTgMode() {
        return tgMode;
    }

    public String getVersionCode() {
        return versionCode;
    }
}

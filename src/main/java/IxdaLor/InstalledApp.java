/*
 * Turns an installed package's PackageInfo into a plugin entry with a package name, label, icon
 * URL, apk path and three flags. fromPackageInfo reads the label from the apk's own resources, and
 * reads lock and enable state from PluginManager2 and feed membership from FeedHelper. Any failure
 * along the way makes it return null. Equality takes both package name and label into account.
 */
package IxdaLor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;
import c.l.a.model.SuperApk;
import c.l.a.presenters.FeedHelper;

public class InstalledApp {
    private String pkgName = "";
    private String downloadUrl = "";  // url to download apk file
    private String appLabel = "";  // application name
    private String iconUrl = "";
    private String md5 = "";
    private String apkPath = "";
    private boolean enabled = false; // is the plugin enabled
    private boolean locked = false;  // is the plugin locked
    private boolean inFeed = false;  // is the plugin in feed

    /**
     * The apk's resources are not loaded into the host, so a new AssetManager is created by
     * reflection and pointed at sourceDir with addAssetPath. A Resources object is then built from
     * it with the host's display metrics and configuration, so labelRes resolves against the apk's
     * own string table.
     */
    public static InstalledApp fromPackageInfo(PackageInfo pkg) {
        InstalledApp app = new InstalledApp();
        try {
            String pkgName = pkg.packageName;
            app.setPkgName(pkgName);

            Context mContext = AppBoxApplication.getHostContext();

            String pathClassName = "android.content.res.AssetManager";
            String pathPath = pkg.applicationInfo.sourceDir;

            // load the apk's resources through a private AssetManager to read its label
            Class mPathAssetMgr = Class.forName(pathClassName);
            Object mPathAssetManager = mPathAssetMgr.getConstructor((Class<?>[]) null).newInstance((Object[]) null);
            mPathAssetMgr.getDeclaredMethod("addAssetPath", String.class).invoke(mPathAssetManager, pathPath);

            Class<Resources> mPathRec = Resources.class;
            Resources mRec = mContext.getResources();
            Resources mPathResources = mPathRec.getConstructor(
                    mPathAssetManager.getClass(), mRec.getDisplayMetrics().getClass(), mRec.getConfiguration().getClass())
                    .newInstance(mPathAssetManager, mRec.getDisplayMetrics(), mRec.getConfiguration());

            // The label is chosen in order. A label resource id wins, then a nonLocalizedLabel,
            // and otherwise the package name, so every successful path sets a non-null label.
            String appLabel;
            if (pkg.applicationInfo.labelRes != 0 && mPathResources != null) {
                appLabel = mPathResources.getString(pkg.applicationInfo.labelRes);
            } else if (pkg.applicationInfo.nonLocalizedLabel != null) {
                appLabel = pkg.applicationInfo.nonLocalizedLabel.toString();
            } else {
                appLabel = pkg.applicationInfo.packageName;
            }
            ((AssetManager) mPathAssetManager).close();

            app.setAppLabel(appLabel);
            // The download URL is filled with the same pluginIconUrl value that getIconPath
            // returns. iconUrl and md5 are not set by this method and keep their empty defaults.
            app.setDownloadUrl(SuperApk.pluginIconUrl(pkgName));
            app.setLocked(PluginManager2.getInstance().isLocked(pkgName));
            app.setEnabled(PluginManager2.getInstance().isEnabled(pkgName));
            app.setApkPath(pkg.applicationInfo.publicSourceDir);
            // inFeed becomes true when FeedHelper has a preinstall order of 0 or more for the
            // package. An order of -1 or a missing entry leaves it false, except for the three
            // packages named next, which are always in the feed.
            boolean inFeed = false;
            if (FeedHelper.getPreinstallOrders().containsKey(pkgName)
                    && FeedHelper.getPreinstallOrders().get(pkgName) > -1) {
                inFeed = true;
            }
            if (TextUtils.equals("mixiaba.com.Browser", pkgName) ||
                    TextUtils.equals("com.tencent.mm", pkgName) ||
                    TextUtils.equals("com.tencent.mobileqq", pkgName)) {
                inFeed = true;
            }
            app.setInFeed(inFeed);
        } catch (Exception e) {
            return null;
        }
        return app;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Computed from pkgName on each call rather than read from the iconUrl field.
     */
    public String getIconPath() {
        return SuperApk.pluginIconUrl(pkgName);
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public boolean isInFeed() {
        return inFeed;
    }

    public void setInFeed(boolean inFeed) {
        this.inFeed = inFeed;
    }

    /**
     * Both pkgName and appLabel must match. The same package seen under two different labels
     * therefore counts as two entries.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        InstalledApp pkg = (InstalledApp) obj;
        if (!this.pkgName.equals(pkg.pkgName)) return false;
        return this.appLabel.equals(pkg.appLabel);
    }

    /**
     * Combines the same two fields as equals with the usual 31 multiplier. Equal objects therefore
     * hash equally.
     */
    @Override
    public int hashCode() {
        return this.pkgName.hashCode() * 31 + appLabel.hashCode();
    }
}

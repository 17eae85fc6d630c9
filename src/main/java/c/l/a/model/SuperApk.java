/*
 * Describes one app entry, built either from server JSON by fromJson or from a PackageInfo by
 * fromPackageInfo. For a PackageInfo, the label and icon are read from the APK file's own
 * resources, which loadResources opens through reflection on AssetManager. equals and hashCode use
 * only appName and packageName, so entries that share both count as the same in sets and maps,
 * whatever their other fields hold.
 */
package c.l.a.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;

import org.json.JSONObject;

public class SuperApk {

  public enum ApkState {
    //无，安装中，下载中，暂停，等待下载
    NONE, INSTALLING, DOWNLOADING, DOWNLOADING_PAUSE, WAITING
  }

  private String appName;
  private String iconUrl; //小程序头像网址
  /**
   * fromJson stores the versionCode value here, with "0" when that key is absent.
   */
  private String apkPath;
  private String apkUrl; //小程序下载地址

  private String packageName; //小程序packageName

  private String appType = "apk"; //小程序类型
  private String md5; //安装包的md5
  public double apkSize; //安装包的大小
  private String versionName; //安装包的versionName
  /**
   * Long.MAX_VALUE is the default both at construction and in fromJson for a missing key, so
   * unranked entries hold the largest long value.
   */
  private long colorRank = Long.MAX_VALUE;
  private long alphaRank = Long.MAX_VALUE;

  private long hotRank = Long.MAX_VALUE; //给热门列表排序
  private boolean highlight = false; //是否加高亮

  private Drawable icon;
  private String category;

  private String tgId = ""; //广告id
  private String tgMode = ""; //广告模式

  private String shortcutUrl;

  private String description;

  public int position = 0;

  /**
   * Only getState reads this, and nothing in this class changes it from NONE.
   */
  private SuperApk.ApkState state = ApkState.NONE;
  private PackageInfo packageInfo;

  /**
   * appName, iconUrl and apkUrl are required: getString throws for a missing one and the method
   * returns null. Every other key has a default. Example: {appName:"A",iconUrl:"",apkUrl:"u"}
   * gives appType "apk", versionName "0", ranks Long.MAX_VALUE and apkSize NaN.
   */
  public static SuperApk fromJson(JSONObject json) {
    if (json == null)
      return null;
    try {
      SuperApk apk = new SuperApk();
      apk.setAppName(json.getString("appName"));
      apk.setIconUrl(json.getString("iconUrl"));
      apk.setApkUrl(json.getString("apkUrl"));
      apk.setPackageName(json.optString("packageName"));
      apk.setMd5(json.optString("md5"));

      apk.setAppType(json.optString("appType", "apk"));
      apk.setVersionName(json.optString("versionName", "0"));

      apk.setApkPath(json.optString("versionCode", "0"));
      apk.setColorRank(json.optLong("colorRank", Long.MAX_VALUE));
      apk.setAlphaRank(json.optLong("alphaRank", Long.MAX_VALUE));
      apk.setHighlight(json.optBoolean("highlight", false));

      apk.setHotRank(json.optLong("hotRank", Long.MAX_VALUE));

      apk.setTgId(json.optString("tgId", ""));
      apk.setTgMode(json.optString("tgMode", ""));

      apk.setShortcutUrl(json.optString("shortcut_url", ""));

      apk.setDescription(json.optString("description", ""));

      // optDouble without a fallback yields NaN when apkSize is missing or not numeric.
      apk.setFileSize(json.optDouble("apkSize"));
      return apk;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Uses the host context's PackageManager and loads the APK at applicationInfo.sourceDir as
   * Resources. Any exception, including one from a null applicationInfo, is printed and turns the
   * result into null.
   */
  public static SuperApk fromPackageInfo(PackageInfo packageInfo) {
    if (packageInfo == null)
      return null;
    SuperApk apk = new SuperApk();
    PackageManager pm = AppBoxApplication.getHostContext().getPackageManager();
    try {
      Resources res = loadResources(AppBoxApplication.getHostContext(),
          packageInfo.applicationInfo.sourceDir);
      // Takes a non-zero labelRes from the APK's resources when they loaded, otherwise
      // nonLocalizedLabel, otherwise the package name from applicationInfo.
      CharSequence label = 0 != packageInfo.applicationInfo.labelRes && res != null
          ? res.getString(packageInfo.applicationInfo.labelRes)
          : (packageInfo.applicationInfo.nonLocalizedLabel != null ? packageInfo.applicationInfo.nonLocalizedLabel
              : packageInfo.applicationInfo.packageName);

      apk.setAppName(label.toString());

      // With no resources the default activity icon is used; otherwise the icon id is resolved in
      // the APK's resources, and an id that is not found throws into the catch below.
      Drawable icon = null == res ? pm.getDefaultActivityIcon()
          : res.getDrawable(packageInfo.applicationInfo.icon);

      apk.setIcon(icon);
      apk.setPackageName(packageInfo.packageName);
      // Entries built from a package get the fixed category "others" and an empty apkUrl, and both
      // ranks are set to Long.MAX_VALUE.
      apk.setCategory("others");
      apk.setVersionName(packageInfo.versionName);
      apk.setApkUrl("");
      apk.setColorRank(Long.MAX_VALUE);
      apk.setAlphaRank(Long.MAX_VALUE);
      apk.setPackageInfo(packageInfo);
      return apk;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Appends packageName and .webp to a fixed base address; a null packageName becomes the text
   * null in the URL.
   */
  public static String pluginIconUrl(String packageName) {
    return "http://apk.cdn.example/pluginapp/" + packageName + ".webp";
  }

  public String getAppName() {
    return appName;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  /**
   * Falls back to pluginIconUrl(packageName) when iconUrl is null or empty.
   */
  public String getIconUrlOrDefault() {
    if (TextUtils.isEmpty(iconUrl)) {
      return pluginIconUrl(packageName);
    }
    return iconUrl;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public String getPackageName() {
    return this.packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public String getAppType() {
    return appType;
  }

  public void setAppType(String appType) {
    this.appType = appType;
  }

  public String getMd5() {
    return md5;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }

  public String getApkUrl() {
    return apkUrl;
  }

  public void setApkUrl(String apkUrl) {
    this.apkUrl = apkUrl;
  }

  public void setColorRank(long colorRank) {
    this.colorRank = colorRank;
  }

  public void setAlphaRank(long alphaRank) {
    this.alphaRank = alphaRank;
  }

  public PackageInfo getPackageInfo() {
    return packageInfo;
  }

  public void setPackageInfo(PackageInfo packageInfo) {
    this.packageInfo = packageInfo;
  }

  public Drawable getIcon() {
    return icon;
  }

  public void setIcon(Drawable icon) {
    this.icon = icon;
  }

  public ApkState getState() {
    return state;
  }

  public void setHighlight(boolean highlight) {
    this.highlight = highlight;
  }

  public void setHotRank(long hotRank) {
    this.hotRank = hotRank;
  }


  public String getTgId() {
    return tgId;
  }

  public void setTgId(String tgId) {
    this.tgId = tgId;
  }

  public String getTgMode() {
    return tgMode;
  }

  public void setTgMode(String tgMode) {
    this.tgMode = tgMode;
  }

  public void setApkPath(String apkPath) {
    this.apkPath = apkPath;
  }


  public String getShortcutUrl() {
    return shortcutUrl;
  }

  public void setShortcutUrl(String shortcutUrl) {
    this.shortcutUrl = shortcutUrl;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public double getFileSize() {
    return apkSize;
  }

  public void setFileSize(double fileSize) {
    this.apkSize = fileSize;
  }

  /**
   * Creates a new AssetManager by reflection, adds apkFile to it through the hidden addAssetPath
   * method, and wraps it in a Resources that uses the context's display metrics and configuration,
   * so an APK file's resources can be looked up. Any reflection failure is thrown to the caller.
   */
  public static Resources loadResources(Context context, String apkFile) throws Exception {
    Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
    Object assetManager = assetManagerClass.getConstructor((Class[]) null).newInstance((Object[]) null);
    assetManagerClass.getDeclaredMethod("addAssetPath", String.class).invoke(assetManager, apkFile);
    Resources resources = context.getResources();
    return Resources.class
        .getConstructor(assetManager.getClass(), resources.getDisplayMetrics().getClass(),
            resources.getConfiguration().getClass())
        .newInstance(assetManager, resources.getDisplayMetrics(),
                resources.getConfiguration());
  }

  @Override
  public String toString() {
    return "SuperApk{" +
        "apkName='" + appName + '\'' +
        ", hotRank=" + hotRank +
        '}';
  }

  /**
   * Two entries are equal when they have the same class and equal appName and packageName, with
   * null matching only null. This agrees with hashCode, which combines the same two fields.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SuperApk superApk = (SuperApk) o;

    if (appName != null ? !appName.equals(superApk.appName) : superApk.appName != null) return false;
    return packageName != null ? packageName.equals(superApk.packageName)
        : superApk.packageName == null;
  }

  @Override
  public int hashCode() {
    // Example: appName null and packageName "p" give 31 * 0 + "p".hashCode().
    int result = appName != null ? appName.hashCode() : 0;
    result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
    return result;
  }
}

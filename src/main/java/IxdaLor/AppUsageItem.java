/*
 * Holds one app's usage record (package name, total time, display name, icon string and a
 * percentage) and converts it to and from a JSONObject. Identity is the package name alone, so two
 * records for the same package are equal whatever their times. The percentage is neither copied
 * nor serialized, so it must be set again after copy or fromJson.
 */
package IxdaLor;

import org.json.JSONObject;

/**
 * 各APP的使用记录
 */
public class AppUsageItem {
    private String pkgName = null;
    private long totalTime = 0;
    private String apkName = null;
    private String apkIcon = null;
    /**
     * Only settable through setPercent; copy, toJson and fromJson all leave it out.
     */
    private float percent = 0;//百分比

    public AppUsageItem() {
    }

    public AppUsageItem(String pkgName, long _useTime, String apkName, String apkIcon) {
        this.pkgName = pkgName;
        this.totalTime = _useTime;
        this.apkName = apkName;
        this.apkIcon=apkIcon;
    }

    /**
     * Copies the four constructor fields, so the copy's percent is 0. A null item throws
     * NullPointerException.
     */
    public static AppUsageItem copy(AppUsageItem item) {
        return new AppUsageItem(item.getPkgName(), item.getTotalTime(), item.getApkName(), item.getApkIcon());
    }


    /**
     * All four keys are required; a missing key, a wrong type or a null json throws inside the try
     * and yields null instead of a partly filled item.
     */
    public static AppUsageItem fromJson(JSONObject json) {
        AppUsageItem item = new AppUsageItem();
        try {
            item.setPkgName(json.getString("pkgName"));
            item.setTotalTime(json.getLong("totalTime"));
            item.setApkName(json.getString("apkName"));
            item.setApkIcon(json.getString("apkIcon"));

        } catch (Exception e) {
            item = null;
        }

        return item;
    }

    /**
     * Returns null if building the object throws. Android's JSONObject.put removes the key when
     * the value is null, so a record with a null field produces JSON that fromJson then rejects.
     */
    public static JSONObject toJson(AppUsageItem appHistory) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pkgName", appHistory.getPkgName());
            jsonObject.put("totalTime", appHistory.getTotalTime());
            jsonObject.put("apkName", appHistory.getApkName());
            jsonObject.put("apkIcon", appHistory.getApkIcon());
            return jsonObject;
        } catch (Exception e) {
        }
        return null;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppUsageItem that = (AppUsageItem) o;
        // Compares pkgName only and requires it to be non-null on this object; otherwise this
        // throws NullPointerException.
        return pkgName.equals(that.pkgName);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing pkgName alone, with the same non-null requirement.
        return pkgName.hashCode();
    }

    @Override
    public String toString() {
        return "ApkUseHistory{" +
                "pkgName='" + pkgName + '\'' +
                ", totalTime=" + totalTime +
                ", apkName='" + apkName + '\'' +
                ", apkIcon='" + apkIcon + '\'' +
                ", percent=" + percent +
                '}';
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }




    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkIcon(String apkIcon) {
        this.apkIcon = apkIcon;
    }

    public String getApkIcon() {
        return apkIcon;
    }

    public float getPercent() {
        return percent;
    }
}

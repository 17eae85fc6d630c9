/*
 * Holds one app's usage record: package name, accumulated time, display name and icon string, plus
 * a percent share that callers set separately. The static fromJson and toJson convert the four
 * persisted fields to and from org.json objects, and copy duplicates the same four. The equals and
 * hashCode methods key records on package name alone, so a hash-based collection keeps one record
 * per package.
 */
package IxdaLor;

import org.json.JSONObject;

public class ApkUseHistory {
    private String pkgName = null;
    private long totalTime = 0;

    private String apkName = null;
    private String apkIcon = null;

    /**
     * Starts at 0 and is filled only through setPercent. The constructors, copy, fromJson and
     * toJson all leave it out, so a copied or reloaded record reads 0 until it is set again.
     */
    private float percent = 0.f;

    public ApkUseHistory() {
    }

    public ApkUseHistory(String pkgName, long totalTime, String apkName, String apkIcon) {
        this.pkgName = pkgName;
        this.totalTime = totalTime;
        this.apkName = apkName;
        this.apkIcon = apkIcon;
    }

    /**
     * Rebuilds the record from its four persisted fields through the full constructor. Because of
     * that, the copy's percent is back at 0 whatever the source held.
     */
    public static ApkUseHistory copy(ApkUseHistory apkUseHistory) {
        return new ApkUseHistory(apkUseHistory.getPkgName(), apkUseHistory.getTotalTime(), apkUseHistory.getApkName(), apkUseHistory.getApkIcon());
    }

    /**
     * getString and getLong throw when a key is missing or has the wrong type. The catch turns any
     * such failure into a null result rather than a half-filled record, so callers must check for
     * null.
     */
    public static ApkUseHistory fromJson(JSONObject jo) {
        ApkUseHistory apkUseHistory = new ApkUseHistory();
        try {
            apkUseHistory.setPkgName(jo.getString("pkgName"));
            apkUseHistory.setTotalTime(jo.getLong("totalTime"));
            apkUseHistory.setApkName(jo.getString("apkName"));
            apkUseHistory.setApkIcon(jo.getString("apkIcon"));
            return apkUseHistory;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the same four keys that fromJson reads, so the two round-trip. Percent is not
     * written, and any exception from put yields null instead of a partial object.
     */
    public static JSONObject toJson(ApkUseHistory apkUseHistory) {
        try {
            JSONObject jo = new JSONObject();

            jo.put("pkgName", apkUseHistory.getPkgName());
            jo.put("totalTime", apkUseHistory.getTotalTime());
            jo.put("apkName", apkUseHistory.getApkName());
            jo.put("apkIcon", apkUseHistory.getApkIcon());
            return jo;
        } catch (Exception e) {
            return null;
        }
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getApkIcon() {
        return apkIcon;
    }

    public void setApkIcon(String apkIcon) {
        this.apkIcon = apkIcon;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    /**
     * Only pkgName is compared, so two records for the same package with different totalTime or
     * percent count as equal. hashCode below uses the same single field to keep the
     * equals/hashCode contract.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ApkUseHistory that = (ApkUseHistory) obj;
        return this.pkgName.equals(that.pkgName);
    }

    @Override
    public int hashCode() {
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
}

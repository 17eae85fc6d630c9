/*
 * Keeps one download-list entry: a package name, a label, the download task and a selected flag.
 * Several getters are aliases: getTask returns the same task as getApkInfo, getFrom returns the
 * label, getPackageName returns pkgName, and isTg returns the selected flag.
 */
package IxdaLor;

import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * Download list entry. Only selected changes after construction; the no-arg constructor leaves
 * label and pkgName empty and apkInfo null.
 */
public class DownloadTaskInfo {

    private String label = "";
    private String pkgName = "";
    private BaseDownloadTask apkInfo = null;
    private boolean selected;
    private boolean cancelled;

    public DownloadTaskInfo() {
    }

    /**
     * Arguments are stored as given, so a null label or pkgName here replaces the empty-string
     * defaults.
     */
    public DownloadTaskInfo(String pkgName, BaseDownloadTask apkInfo, String label, boolean selected) {
        this.apkInfo = apkInfo;
        this.pkgName = pkgName;
        this.label = label;
        this.selected = selected;
    }

    public BaseDownloadTask getApkInfo() {
        return apkInfo;
    }



    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public BaseDownloadTask getTask() {
        return apkInfo;
    }

    public String getPackageName() {
        return pkgName;
    }

    public String getFrom() {
        return label;
    }

    /**
     * Reads the selected field, so setSelected also changes what isTg reports.
     */
    public boolean isTg() {
        return selected;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}

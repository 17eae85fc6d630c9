package IxdaLor;

/**
 * Download list entry. Only selected changes after construction; the no-arg constructor leaves
 * label and pkgName empty and apkInfo null.
 */
public class DownloadTaskInfo {

    private String label = "";
    private String pkgName = "";
    private RefreshHost apkInfo = null;
    private boolean selected;

    public DownloadTaskInfo() {
    }

    public DownloadTaskInfo(String pkgName, RefreshHost apkInfo, String label, boolean selected) {
        this.apkInfo = apkInfo;
        this.pkgName = pkgName;
        this.label = label;
        this.selected = selected;
    }

    public RefreshHost getApkInfo() {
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
}

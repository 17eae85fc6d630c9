package IxdaLor;

/**
 * 下载管理里的一条下载记录（安装包或普通文件）
 */
public class DownloadTask {
    /**
     * 安装包
     */
    public static final String TYPE_APK = "0";
    /**
     * 普通文件，下载后不安装
     */
    public static final String TYPE_FILE = "2";

    private int taskId;
    private String packageName;
    private String appName;
    private String iconUrl;
    private String url;
    private String fileName;
    private String filePath;
    private String type = TYPE_APK;
    private String timestamp;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 创建时间，毫秒数的十进制字符串
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "DownloadTask{taskId=" + taskId + ", packageName='" + packageName + "', filePath='" + filePath + "'}";
    }
}

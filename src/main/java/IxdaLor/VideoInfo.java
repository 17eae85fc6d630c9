/*
 * Plain data holder for one video: string fields for its id, names, titles, author, thumbnail,
 * source and several URL variants, plus a double duration, set and read through accessors. It also
 * has public playback fields currentPosition, maxPosition and status that callers read and write
 * directly. updatePosition is the only method with logic: it records the latest position and the
 * largest value ever passed as its second argument.
 */
package IxdaLor;

/**
 * 视频具体信息
 */

public class VideoInfo {
    /**
     * 视频id
     */
    private String id;
    /**
     * android url
     */
    private String androidUrl;
    /**
     * 优酷url
     */
    private String videoUrl;
    /**
     * 视频名称
     */
    private String name;
    /**
     * pkg name
     */
    private String packageName;
    /**
     * 视频图片
     */
    private String thumbnail;
    /**
     * 来源名称
     */
    private String sourceName;
    /**
     * videoTitle
     */
    private String videoTitle;
    /**
     * 作者
     */
    private String author;
    /**
     * 时长
     */
    private double duration;
    /**
     * 视频描述
     */
    private String title;
    /**
     * android url
     */
    private String lUrlAndroid;
    /**
     * 来源
     */
    private String fromType;
    /**
     * 当前播放位置
     */
    public long currentPosition = 0;
    /**
     * 播放过程中的最大位置
     */
    public long maxPosition = 0;
    /**
     * 视屏状态
     */
    public int status = 0;

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }

    public void setAndroidUrl(String androidUrl) {
        this.androidUrl = androidUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Kept apart from androidUrl; the detail screen fills the two from different response fields,
     * l_url_android and android_url.
     */
    public String getLUrlAndroid() {
        return lUrlAndroid;
    }

    public void setLUrlAndroid(String lUrlAndroid) {
        this.lUrlAndroid = lUrlAndroid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stored as the double received; the detail screen copies the server value through setDuration
     * unchanged.
     */
    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    /**
     * Stores the position as given, but maxPosition only moves up and takes the second argument,
     * not currentPosition. Starting at 0, updatePosition(10, 300) gives current 10 and max 300; a
     * later updatePosition(20, 200) gives current 20 and max still 300.
     */
    public void updatePosition(long currentPosition, long duration) {
        this.currentPosition = currentPosition;
        if (maxPosition < duration) {
            this.maxPosition = duration;
        }
    }
}

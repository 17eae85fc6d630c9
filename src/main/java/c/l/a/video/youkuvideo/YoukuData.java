package c.l.a.video.youkuvideo;

import java.io.Serializable;

/**
 * One video of a Youku list, as the server sends it (Gson fields), with the viewing state the
 * list keeps for its reports.
 */
public class YoukuData implements Serializable {

    private String vid;
    private String title;
    private String author;
    private String head;
    private String thumbnail;
    private String video_url;
    private String source;
    private String show_type;
    private double duration;
    private Show show;

    private transient boolean startPlay;
    public transient boolean mTvYoukuPositive;
    public transient long explosureTime;
    public transient boolean isExplosured;
    public transient int videoLeave;
    public transient long videoTime;
    public transient long viewTime;

    public static class Show implements Serializable {
        private String android_url;
        private String l_cover;
        private String l_title;
        private String l_url_android;
        private String package_name;

        public String getAndroid_url() {
            return android_url;
        }

        public String getL_cover() {
            return l_cover;
        }

        public String getL_title() {
            return l_title;
        }

        public String getL_url_android() {
            return l_url_android;
        }

        public String getPackage_name() {
            return package_name;
        }
    }

    /**
     * Keeps the video's length and the furthest point watched, both in milliseconds.
     */
    public void updateViewTime(long videoTime, long viewTime) {
        this.videoTime = videoTime;
        this.viewTime = Math.max(this.viewTime, viewTime);
    }

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getHead() {
        return head;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getSource() {
        return source;
    }

    public String getShow_type() {
        return show_type;
    }

    public double getDuration() {
        return duration;
    }

    public Show getShow() {
        return show;
    }

    public void setStartPlay(boolean startPlay) {
        this.startPlay = startPlay;
    }
}

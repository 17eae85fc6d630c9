package com.draralio.sdk.entity;

public class MediaInfo {

    private String video_id;
    private String log_id;
    private String referpage;
    private String prid;
    private transient boolean reported;

    public String getVideo_id() {
        return video_id;
    }

    public String getLog_id() {
        return log_id;
    }

    public String getReferpage() {
        return referpage;
    }

    public String getPrid() {
        return prid;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }
}

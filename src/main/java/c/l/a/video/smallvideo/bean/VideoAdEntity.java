package c.l.a.video.smallvideo.bean;

import com.lannevel.union.sdk.UnionDrawVideoAd;

import java.io.Serializable;

/**
 * A row of the small-video lists: a video, or a draw-video ad in its place.
 */
public class VideoAdEntity implements Serializable {
    public static final int SHORT_VIDEO_TYPE = 0;
    public static final int SHORT_VIDEO_AD_TYPE = 1;

    public SmallVideoEntity smallVideoEntity;
    public int type;
    public int poistion;
    public transient UnionDrawVideoAd videoAd;
    public long explosureTime;
    public boolean isExplosured;

    public VideoAdEntity(SmallVideoEntity smallVideoEntity, int type, UnionDrawVideoAd videoAd) {
        this.smallVideoEntity = smallVideoEntity;
        this.type = type;
        this.videoAd = videoAd;
    }

    /**
     * Names the row in exposure logs: the video's id, or "ad" for an ad row.
     */
    public String getExposureTag() {
        return smallVideoEntity != null ? smallVideoEntity.get_id() : "ad";
    }
}

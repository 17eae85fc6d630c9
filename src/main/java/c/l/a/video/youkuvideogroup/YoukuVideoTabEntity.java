package c.l.a.video.youkuvideogroup;

import java.util.List;

/**
 * The tab list of the Youku video groups; the field names are the JSON keys.
 */
public class YoukuVideoTabEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String video_title;
        private String video_type;

        public String getVideo_title() {
            return video_title;
        }

        public String getVideo_type() {
            return video_type;
        }
    }
}

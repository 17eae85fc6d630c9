package c.l.a.gson;

import java.util.List;

/**
 * A page of video topics; the field names are the JSON keys.
 */
public class VideoEntry {
    private List<VideoDataBean> data;

    public List<VideoDataBean> getData() {
        return data;
    }

    public static class VideoDataBean {
        private String topic_name;
        private boolean show_more;
        private String channel;
        private String show_mode;
        private List<VideoListBean> video_list;

        public String getTopic_name() {
            return topic_name;
        }

        public boolean isShow_more() {
            return show_more;
        }

        public String getChannel() {
            return channel;
        }

        public String getShow_mode() {
            return show_mode;
        }

        public List<VideoListBean> getVideo_list() {
            return video_list;
        }
    }
}

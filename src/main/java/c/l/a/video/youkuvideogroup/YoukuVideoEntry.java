package c.l.a.video.youkuvideogroup;

import java.util.List;

/**
 * One page of a Youku video group: topics, each with its videos.
 */
public class YoukuVideoEntry {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String topic_name;
        private String channel;
        private List<YouKuVideoDetailEntry.DataBean.RelatedBean> video_list;

        public String getTopic_name() {
            return topic_name;
        }

        public String getChannel() {
            return channel;
        }

        public List<YouKuVideoDetailEntry.DataBean.RelatedBean> getVideo_list() {
            return video_list;
        }
    }
}

package c.l.a.gson;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a video topic list: a topic header (view_type 1) or a row of videos (2 to 7).
 */
public class VideoListItem {
    public int view_type;
    public String title;
    public boolean show_more;
    public String channel;
    public String tabName;
    public String topicName;
    public int position;
    private List<VideoListBean> data = new ArrayList<>();
    private List<?> youKuData = new ArrayList<>();

    public List<VideoListBean> getData() {
        return data;
    }

    public void setData(List<VideoListBean> data) {
        this.data = data;
    }

    public void setOneData(VideoListBean video) {
        data = new ArrayList<>();
        data.add(video);
    }

    public List<?> getYouKuData() {
        return youKuData;
    }

    public void setYouKuData(List<?> youKuData) {
        this.youKuData = youKuData;
    }
}

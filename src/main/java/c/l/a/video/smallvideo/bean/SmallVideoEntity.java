package c.l.a.video.smallvideo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One small video as the video list returns it; the field names are the JSON keys.
 */
public class SmallVideoEntity implements Serializable {
    private String _id;
    private String title;
    private String text;
    private String cover_img;
    private String head;
    private String nick;
    private List<String> video_url;
    private int like_count;
    private boolean is_like;
    private int admire_cost;
    private int admire_cost_id;
    private String info_type;
    private String red_text;
    private String tab_option;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCover_img() {
        return cover_img;
    }

    public String getHead() {
        return head;
    }

    public String getNick() {
        return nick;
    }

    public List<String> getVideo_url() {
        return video_url;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public boolean isIs_like() {
        return is_like;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }

    public int getAdmire_cost() {
        return admire_cost;
    }

    public int getAdmire_cost_id() {
        return admire_cost_id;
    }

    public String getInfo_type() {
        return info_type;
    }

    public void setInfo_type(String info_type) {
        this.info_type = info_type;
    }

    public String getRed_text() {
        return red_text;
    }

    public void setRed_text(String red_text) {
        this.red_text = red_text;
    }

    public void setTab_option(String tab_option) {
        this.tab_option = tab_option;
    }
}

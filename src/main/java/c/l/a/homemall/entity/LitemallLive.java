package c.l.a.homemall.entity;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * A live room of the mall: its cover, host, pull url and the audience it has now.
 */
public class LitemallLive {

    private int _id;
    private String name;
    private String type;
    private String cover_image;
    private String corner_icon_url;
    private String avatar_image;
    private String nick_name;
    private int broad_cast_room_id;
    private String broad_cast_url;
    private String mark;
    private String rr_sid;
    private String rec_trace_id;
    private String flash_amount;
    private String status_desc;
    private String online_count;
    private int has_more;
    private AreaClassify area_classify;

    /**
     * Null when the object can't be read as a live room.
     */
    public static LitemallLive fromJSON(JSONObject object) {
        try {
            return new Gson().fromJson(object.toString(), LitemallLive.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCover_image() {
        return cover_image;
    }

    public String getCorner_icon_url() {
        return corner_icon_url;
    }

    public String getAvatar_image() {
        return avatar_image;
    }

    public String getNick_name() {
        return nick_name;
    }

    public int getBroad_cast_room_id() {
        return broad_cast_room_id;
    }

    public String getBroad_cast_url() {
        return broad_cast_url;
    }

    public String getMark() {
        return mark;
    }

    public String getRr_sid() {
        return rr_sid;
    }

    public String getRec_trace_id() {
        return rec_trace_id;
    }

    public String getFlash_amount() {
        return flash_amount;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public String getOnline_count() {
        return online_count;
    }

    public int getHas_more() {
        return has_more;
    }

    public AreaClassify getAreaClassify() {
        return area_classify;
    }
}

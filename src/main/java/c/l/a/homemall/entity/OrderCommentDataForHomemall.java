package c.l.a.homemall.entity;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A comment on an order of the mall: who wrote it and when, what was paid, its text and pictures,
 * and the goods it is about.
 */
public class OrderCommentDataForHomemall {

    public transient int position;

    private String nick_name;
    private String avatar_image;
    private String dt;
    private double order_amount;
    private String comment_status_desc;
    private String content;
    private ArrayList<String> img_list;
    private String goods_thumbnail_url;
    private String goods_name;
    private double price;

    /**
     * Null when the object can't be read as a comment.
     */
    public static OrderCommentDataForHomemall fromJSON(JSONObject object) {
        try {
            return new Gson().fromJson(object.toString(), OrderCommentDataForHomemall.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getAvatar_image() {
        return avatar_image;
    }

    public String getDt() {
        return dt;
    }

    public double getOrder_amount() {
        return order_amount;
    }

    public String getComment_status_desc() {
        return comment_status_desc;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getImg_list() {
        return img_list;
    }

    public String getGoods_thumbnail_url() {
        return goods_thumbnail_url;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public double getPrice() {
        return price;
    }
}

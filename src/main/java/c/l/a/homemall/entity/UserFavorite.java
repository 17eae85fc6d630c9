package c.l.a.homemall.entity;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Goods the user put in favourites: name, picture, price, rebate (-1 when none) and the seconds
 * left of its offer.
 */
public class UserFavorite {

    public transient int position;

    private String id;
    private String name;
    private String price;
    private String goods_image_url;
    private double rebate_count;
    private double pdd_coupon_discount;
    private int remaining_time;
    private String remaining_time_desc;

    /**
     * Null when the object can't be read as favourite goods.
     */
    public static UserFavorite fromJSON(JSONObject object) {
        try {
            return new Gson().fromJson(object.toString(), UserFavorite.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getGoods_image_url() {
        return goods_image_url;
    }

    public double getRebate_count() {
        return rebate_count;
    }

    public double getPdd_coupon_discount() {
        return pdd_coupon_discount;
    }

    public int getRemaining_time() {
        return remaining_time;
    }

    public String getRemaining_time_desc() {
        return remaining_time_desc;
    }
}

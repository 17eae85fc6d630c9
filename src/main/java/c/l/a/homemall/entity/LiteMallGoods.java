package c.l.a.homemall.entity;

import java.io.Serializable;

/**
 * Goods of the mall: name, picture, the shop's original price, the group price, its coupon and
 * the rebate a comment earns.
 */
public class LiteMallGoods implements Serializable {

    private String id;
    private String name;
    private String picUrl;
    private double counterPrice;
    private double pdd_min_group_price;
    private double pdd_coupon_discount;
    private double rebate_count;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public double getCounterPrice() {
        return counterPrice;
    }

    public double getPdd_min_group_price() {
        return pdd_min_group_price;
    }

    public double getPdd_coupon_discount() {
        return pdd_coupon_discount;
    }

    public double getRebate_count() {
        return rebate_count;
    }
}

package c.l.a.homemall.entity;

/**
 * An order of the mall: the goods, how many at what price, the order amount, the rebate a comment
 * earns and whether the order can be or has been commented on (0 or 1).
 */
public class HomeLitemallOrderItem {

    private String order_id;
    private String goods_name;
    private String goods_thumbnail_url;
    private double price;
    private int count;
    private double order_amount;
    private double rebate_count;
    private int can_comment;
    private int has_comment;

    public String getOrder_id() {
        return order_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_thumbnail_url() {
        return goods_thumbnail_url;
    }

    public double getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public double getOrder_amount() {
        return order_amount;
    }

    public double getRebate_count() {
        return rebate_count;
    }

    public int getCan_comment() {
        return can_comment;
    }

    public int getHas_comment() {
        return has_comment;
    }
}

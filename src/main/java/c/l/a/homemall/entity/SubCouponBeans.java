package c.l.a.homemall.entity;

/**
 * A coupon of the mall: its amount and description, the days it is valid, the goods it is for and
 * whether this user has claimed it (has_obtained 0 or 1).
 */
public class SubCouponBeans {

    private int _id;
    private String goods_id;
    private double amount;
    private String desc;
    private String start_time;
    private String end_time;
    private int used;
    private int has_obtained;

    public int get_id() {
        return _id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public double getAmount() {
        return amount;
    }

    public String getDesc() {
        return desc;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getUsed() {
        return used;
    }

    public int getHas_obtained() {
        return has_obtained;
    }

    public void setHas_obtained(int has_obtained) {
        this.has_obtained = has_obtained;
    }
}

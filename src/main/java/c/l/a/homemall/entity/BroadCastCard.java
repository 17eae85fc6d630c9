package c.l.a.homemall.entity;

import java.util.HashMap;

/**
 * A broadcast card of the mall home: a picture with the flash coins it awards, opening a business
 * area (target_type "native") or a web page ("h5").
 */
public class BroadCastCard {

    private int _id;
    private String name;
    private String type;
    private String cover_image;
    private String flash_amount;
    private String award_desc;
    private String target;
    private String target_type;
    private String product_name;
    private HashMap<String, Object> extra_info;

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

    public String getFlash_amount() {
        return flash_amount;
    }

    public String getAward_desc() {
        return award_desc;
    }

    public String getTarget() {
        return target;
    }

    public String getTarget_type() {
        return target_type;
    }

    public String getProduct_name() {
        return product_name;
    }

    public HashMap<String, Object> getExtra_info() {
        return extra_info;
    }
}

package c.l.a.homemall.entity;

/**
 * An area of the mall (a classify entry, or the "more" of a live room): its name and icon, and
 * where a tap goes (target_type "native" or "h5", with its target).
 */
public class AreaClassify {

    private String name;
    private String icon_url;
    private String target;
    private String target_type;
    private String corner_desc;
    private String product_name;

    public String getName() {
        return name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getTarget() {
        return target;
    }

    public String getTarget_type() {
        return target_type;
    }

    public String getCorner_desc() {
        return corner_desc;
    }

    public void setCorner_desc(String corner_desc) {
        this.corner_desc = corner_desc;
    }

    public String getProduct_name() {
        return product_name;
    }
}

package c.l.a.homemall.entity;

import java.util.HashMap;

/**
 * One banner of the live home: its picture and where a tap goes (target_type "h5" or "native",
 * with the target and its extra_info).
 */
public class LiteMallRecyclerViewDataBanner {

    private String url;
    private String target;
    private String target_type;
    private String trace_id;
    private String product_name;
    private HashMap<String, Object> extra_info;

    public String getUrl() {
        return url;
    }

    public String getTarget() {
        return target;
    }

    public String getTarget_type() {
        return target_type;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public HashMap<String, Object> getExtra_info() {
        return extra_info;
    }
}

package IxdaLor;

/**
 * One entry of the ad exchange's mini-program list.
 */
public class AdxItem {
    private String id;
    private String url;
    private String desc;

    public AdxItem(String id, String url, String desc) {
        this.id = id;
        this.url = url;
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }
}

/*
 * Parses one reward entry from JSON into plain fields, using opt accessors for every key, so
 * missing keys produce defaults instead of failure. The result is null only for null input or if a
 * setter throws. Apart from the getters, the fields are filled only by fromJson; rank is public
 * and is not touched by parsing.
 */
package IxdaLor;

import org.json.JSONObject;

public class RedPacketItem {

    /**
     * Public and not read from JSON, so it stays 0 unless set directly.
     */
    public int rank;
    private String id;
    private String expireTime;
    private long needChargeTime = 0;
    private String name;
    private String type;
    private String status;
    private String display;
    private long extractCrit;
    private boolean goChoiceOtherApp;
    private String description;
    /**
     * -1 applies only to instances not built by fromJson, which falls back to 0 when buff is
     * missing.
     */
    private double buff = -1;
    private String buffStatus = "";

    public static RedPacketItem fromJson(JSONObject json) {
        RedPacketItem redPacketEntry = null;
        if (json != null) {
            redPacketEntry = new RedPacketItem();
            try {
                // Android's optString with no fallback returns "" for a missing key, so the string
                // fields read this way are never null after parsing.
                redPacketEntry.setId(json.optString("_id"));
                redPacketEntry.setExpireTime(json.optString("expire_time"));
                redPacketEntry.setType(json.optString("type",""));
                redPacketEntry.setStatus(json.optString("status"));
                // optLong also accepts a numeric string, so "30" becomes 30, while a missing key
                // or a non-numeric value gives 0.
                redPacketEntry.setNeedChargeTime(json.optLong("need_charge_time"));
                redPacketEntry.setDescription(json.optString("description"));
                redPacketEntry.setName(json.optString("name"));
                redPacketEntry.setExtractCrit(json.optLong("extract_crit"));
                redPacketEntry.setGoChoiceOtherApp(json.optBoolean("go_choice_other_app",false));
                // A missing buff gives 0 here, not the field default of -1.
                redPacketEntry.setBuff(json.optDouble("buff", 0));
                redPacketEntry.setDisplay(json.optString("display"));
                redPacketEntry.setBuffStatus(json.optString("buff_status",""));
            } catch (Exception e) {
                redPacketEntry = null;
            }
        }
        return redPacketEntry;
    }

    public String getName() {
        return name;
    }

    public void setBuff(double buff) {
        this.buff = buff;
    }

    public void setNeedChargeTime(long needChargeTime) {
        this.needChargeTime = needChargeTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGoChoiceOtherApp(boolean goChoiceOtherApp) {
        this.goChoiceOtherApp = goChoiceOtherApp;
    }

    public String getDescription() {
        return description;
    }

    public void setExtractCrit(long extractCrit) {
        this.extractCrit = extractCrit;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getNeedChargeTime() {
        return needChargeTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getExtractCrit() {
        return extractCrit;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setBuffStatus(String buffStatus) {
        this.buffStatus = buffStatus;
    }

    public boolean isGoChoiceOtherApp() {
        return goChoiceOtherApp;
    }

    public double getBuff() {
        return buff;
    }

    public String getDisplay() {
        return display;
    }

    public String getBuffStatus() {
        return buffStatus;
    }
}

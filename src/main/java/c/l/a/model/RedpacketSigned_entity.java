/*
 * Turns one day's reward JSON into a Serializable, mutable value object. fromJson1 and fromJson2
 * read the amount, currency type and status, and map the type text to currency_light or
 * currency_gold. Both factories also mark the entry as today's when the caller's day_index matches
 * the entry's day_num. The two factories differ only in the received flag they pass to the
 * constructor, and everything else is plain getters and setters.
 */
package c.l.a.model;

import IxdaLor.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reward entry keyed by day_num. currency_type is 1 (currency_light) or 2 (currency_gold).
 */
public class RedpacketSigned_entity implements Serializable {
    //1代表闪币福利，2代表金币现金币福利
    public static final int currency_gold = 2;
    public static final int currency_light = 1;
    /**
     * Reward amount, taken from the JSON "reward" field by both factories.
     */
    private int num;
    private boolean ifhasReceive=false;
    private int currency_type;
    private int day_num;
    /**
     * The constructor never sets this, so it stays false until a factory or setIfIsToday assigns
     * it.
     */
    private boolean ifIsToday;
    private String status;
    /**
     * Returns the same literal as the matching constant; keep the two in step.
     */
    public static int getCurrency_gold() {
        return 2;
    }

    public static int getCurrency_light() {
        return 1;
    }


    /**
     * Leaves ifIsToday at false; callers that need the today flag must set it afterwards, as both
     * factories do.
     */
    public RedpacketSigned_entity(int num, boolean ifhasReceive, int currency_type, int day_num, String status) {
        this.num = num;
        this.ifhasReceive = ifhasReceive;
        this.currency_type = currency_type;
        this.day_num = day_num;
        this.status=status;
    }

    /**
     * "reward", "type" and "status" are required; if any is missing, the stack trace is printed
     * and null is returned. The entry is marked received and ifIsToday is set when day_index
     * equals day_num.
     */
    public static RedpacketSigned_entity fromJson1(JSONObject json, int day_num,int day_index) {
        try {
            // getInt throws JSONException for a missing or non-numeric "reward", which sends
            // control to the catch and makes the method return null.
            int num = json.getInt("reward");
            String type = json.getString("type");
            String status = json.getString("status");
            // Only a type that StringUtils.isEqual matches to "flash_coin" yields currency_light
            // (1); every other value yields currency_gold (2).
            int currency_type = StringUtils.isEqual("flash_coin", type) ? currency_light : currency_gold;
            //生成实例传出
            RedpacketSigned_entity item =new RedpacketSigned_entity(num, true,currency_type, day_num,status);
            // For example, day_index 3 with day_num 3 gives a today entry, while day_num 4 with
            // the same index does not.
            if(day_index==day_num){
                item.setIfIsToday(true);
            }else {
                item.setIfIsToday(false);
            }
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as fromJson1, except that the entry is marked not received.
     */
    public static RedpacketSigned_entity fromJson2(JSONObject json, int day_num,int day_index) {
        try {
            int num = json.getInt("reward");
            String type = json.getString("type");
            String status = json.getString("status");
            // Same mapping as fromJson1, so a change to the type rule must be made in both
            // factories.
            int currency_type = StringUtils.isEqual("flash_coin", type) ? currency_light : currency_gold;
            //生成实例传出
            RedpacketSigned_entity item =new RedpacketSigned_entity(num, false,currency_type, day_num,status);
            // Day numbers and indexes are compared as given, so both must use the same base.
            if(day_index==day_num){
                item.setIfIsToday(true);
            }else {
                item.setIfIsToday(false);
            }
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isIfhasReceive() {
        return ifhasReceive;
    }

    public void setIfhasReceive(boolean ifhasReceive) {
        this.ifhasReceive = ifhasReceive;
    }

    public int getCurrency_type() {
        return currency_type;
    }

    public void setCurrency_type(int currency_type) {
        this.currency_type = currency_type;
    }

    public int getDay_num() {
        return day_num;
    }

    public void setDay_num(int day_num) {
        this.day_num = day_num;
    }

    public boolean isIfIsToday() {
        return ifIsToday;
    }

    public void setIfIsToday(boolean ifIsToday) {
        this.ifIsToday = ifIsToday;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Leaves out status and ifIsToday.
     */
    @Override
    public String toString() {
        return "RedpacketSigned_entity{" +
                "num=" + num +
                ", ifhasReceive=" + ifhasReceive +
                ", currency_type=" + currency_type +
                ", day_num=" + day_num +
                '}';
    }
}

/*
 * Turns a JSON response into a serializable holder of cash, ticket, diamond and rule-text fields,
 * all read from the object under "data". fromJson fills the whole object in one pass. It returns
 * null on empty input or on any exception thrown while parsing. toString prints part of the fields
 * for logging, and CashInfoCallback hands a parsed result to a caller.
 */
package IxdaLor;

import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResult implements Serializable {
    public String diamondCopy;
    public float cashBalance;
    public int cashTicket;
    public int vipCashTicket;
    public int diamondBalance;
    public String extractDetail;
    public float maxExtractCash;
    /**
     * Stays null, not an empty list, when the array is missing or has no elements; extractCashCopy
     * follows the same rule.
     */
    public List<String> flashCoinCopy;
    public List<String> extractCashCopy;
    public String extractCashRule;
    public String normalRule;
    public String vipRule;

    public interface CashInfoCallback{
        void call(ApiResult result);
    }

    /**
     * Returns null for a null or empty string without parsing.
     */
    public static ApiResult fromJson(String json){
        ApiResult user = null;
        if (!TextUtils.isEmpty(json)){
            try {
                user = new ApiResult();
                // If "data" is absent, jo is null and the next call throws NullPointerException,
                // which is caught below so the method returns null.
                JSONObject jo = new JSONObject(json).optJSONObject("data");
                JSONArray dataList = jo.optJSONArray("flash_coin_copy");
                if (dataList != null) {
                    int jsonLength = dataList.length();
                    if (jsonLength > 0) {
                        user.flashCoinCopy = new ArrayList<String>();
                        for (int i = 0; i < jsonLength; i++) {
                            // optString gives the text form of non-string elements, so a number 5
                            // is stored as "5".
                            String flashCoinCopy = dataList.optString(i);
                            user.flashCoinCopy.add(flashCoinCopy);
                        }
                    }
                }
                JSONArray dataList1 = jo.optJSONArray("extract_cash_copy");
                if (dataList1 != null) {
                    int jsonLength1 = dataList1.length();
                    if (jsonLength1 > 0) {
                        user.extractCashCopy = new ArrayList<String>();
                        for (int i = 0; i < jsonLength1; i++) {
                            String extractCashCopy = dataList1.optString(i);
                            user.extractCashCopy.add(extractCashCopy);
                        }
                    }
                }
                // optString yields "" for a missing key, so the string fields are never null after
                // a successful parse.
                user.extractCashRule = jo.optString("extract_cash_rule");
                user.diamondCopy = jo.optString("diamond_copy");
                if (jo.has("cash_balance")) {
                    // Goes through BigDecimal.valueOf, which uses the double's shortest decimal
                    // form, before narrowing; 12.34 becomes 12.34f. A non-numeric value gives NaN,
                    // which makes BigDecimal throw and the whole result null.
                    user.cashBalance = BigDecimal.valueOf(jo.optDouble("cash_balance")).floatValue();
                }
                // optInt yields 0 when the key is missing or not numeric.
                user.cashTicket = jo.optInt("cash_ticket");
                user.vipCashTicket = jo.optInt("vip_cash_ticket");
                user.diamondBalance = jo.optInt("diamond_balance");
                user.extractDetail = jo.optString("extract_detail");
                if (jo.has("max_extract_cash")) {
                    user.maxExtractCash = BigDecimal.valueOf(jo.optDouble("max_extract_cash")).floatValue();
                }
                user.normalRule = jo.optString("normal_rule");
                user.vipRule = jo.optString("vip_rule");
            }catch (Exception e){
                e.printStackTrace();
                // Discards the partly filled object so callers never see half-parsed data.
                user = null;
            }
        }
        return user;
    }

    @Override
    public String toString() {
        // Leaves out both lists and all three rule fields.
        return "diamond_copy=" + diamondCopy +
                "\ncash_balance=" + cashBalance +
                "\ncash_ticket=" + cashTicket +
                "\nvip_cash_ticket="+ vipCashTicket +
                "\ndiamond_balance="+ diamondBalance +
                "\nextract_detail="+ extractDetail +
                "\nmax_extract_cash="+ maxExtractCash;
    }
}

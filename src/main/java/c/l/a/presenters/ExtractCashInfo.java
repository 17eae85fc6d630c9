/*
 * Holds cash, ticket, diamond and rule values taken from a JSON response, for display or for
 * passing to an ExtractCashCallback. The static parse method reads every field from the response's
 * "data" object into a fresh instance. toString prints only a subset of the fields.
 */
package c.l.a.presenters;

import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtractCashInfo
  implements Serializable
{
  public float cash_balance;
  public int cash_ticket;
  public int diamond_balance;
  public String diamond_copy;
  public List<String> extract_cash_copy;
  public String extract_cash_rule;
  public String extract_detail;
  public List<String> flash_coin_copy;
  public float max_extract_cash;
  public String normal_rule;
  public int vip_cash_ticket;
  public String vip_rule;
  
  /**
   * Returns null for a null or empty response and for any parse failure. This includes a response
   * without a "data" object: optJSONObject gives null, the next call throws a
   * NullPointerException, and the catch absorbs it.
   */
  public static ExtractCashInfo parse(String response)
  {
    if (!TextUtils.isEmpty(response)) {
      try
      {
        ExtractCashInfo info = new ExtractCashInfo();
        JSONObject data = new JSONObject(response).optJSONObject("data");
        JSONArray array = data.optJSONArray("flash_coin_copy");
        // Each list stays null, not empty, when its key is missing or its array has no elements.
        if ((array != null) && (array.length() > 0))
        {
          int count = array.length();
          info.flash_coin_copy = new ArrayList();
          int i = 0;
          while (i < count)
          {
            info.flash_coin_copy.add(array.optString(i));
            i += 1;
          }
        }
        array = data.optJSONArray("extract_cash_copy");
        if ((array != null) && (array.length() > 0))
        {
          int count = array.length();
          info.extract_cash_copy = new ArrayList();
          int j = 0;
          while (j < count)
          {
            info.extract_cash_copy.add(array.optString(j));
            j += 1;
          }
        }
        info.extract_cash_rule = data.optString("extract_cash_rule");
        info.diamond_copy = data.optString("diamond_copy");
        // The two decimal fields are set only when their key exists, otherwise they stay 0. A
        // non-numeric value makes optDouble return NaN, BigDecimal.valueOf rejects NaN with an
        // exception, and the whole parse then returns null.
        if (data.has("cash_balance")) {
          info.cash_balance = BigDecimal.valueOf(data.optDouble("cash_balance")).floatValue();
        }
        // Integer fields fall back to 0 and string fields to "" when their key is absent.
        info.cash_ticket = data.optInt("cash_ticket");
        info.vip_cash_ticket = data.optInt("vip_cash_ticket");
        info.diamond_balance = data.optInt("diamond_balance");
        info.extract_detail = data.optString("extract_detail");
        if (data.has("max_extract_cash")) {
          info.max_extract_cash = BigDecimal.valueOf(data.optDouble("max_extract_cash")).floatValue();
        }
        info.normal_rule = data.optString("normal_rule");
        info.vip_rule = data.optString("vip_rule");
        return info;
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }
    return null;
  }
  
  public String toString()
  {
    return "diamond_copy=" + this.diamond_copy + "\n" + "cash_balance=" + this.cash_balance + "\n" + "cash_ticket=" + this.cash_ticket + "\n" + "vip_cash_ticket=" + this.vip_cash_ticket + "\n" + "diamond_balance=" + this.diamond_balance + "\n" + "extract_detail=" + this.extract_detail + "\n" + "max_extract_cash=" + this.max_extract_cash;
  }
  
  public static abstract interface ExtractCashCallback
  {
    public abstract void call(ExtractCashInfo extractCashInfo);
  }
}

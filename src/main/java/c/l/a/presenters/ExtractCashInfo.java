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
   * Returns null for an empty string and for any parse error. A missing "data" object also gives
   * null, because the next call on it throws and is caught.
   */
  public static ExtractCashInfo parse(String paramString)
  {
    if (!TextUtils.isEmpty(paramString)) {
      try
      {
        ExtractCashInfo localExtractCashInfo = new ExtractCashInfo();
        JSONObject localObject = new JSONObject(paramString).optJSONObject("data");
        JSONArray localJSONArray = localObject.optJSONArray("flash_coin_copy");
        // Each list stays null when its array is absent or empty, never an empty list.
        if ((localJSONArray != null) && (localJSONArray.length() > 0))
        {
          int count = localJSONArray.length();
          localExtractCashInfo.flash_coin_copy = new ArrayList();
          int i = 0;
          while (i < count)
          {
            localExtractCashInfo.flash_coin_copy.add(localJSONArray.optString(i));
            i += 1;
          }
        }
        localJSONArray = localObject.optJSONArray("extract_cash_copy");
        if ((localJSONArray != null) && (localJSONArray.length() > 0))
        {
          int count = localJSONArray.length();
          localExtractCashInfo.extract_cash_copy = new ArrayList();
          int j = 0;
          while (j < count)
          {
            localExtractCashInfo.extract_cash_copy.add(localJSONArray.optString(j));
            j += 1;
          }
        }
        localExtractCashInfo.extract_cash_rule = localObject.optString("extract_cash_rule");
        localExtractCashInfo.diamond_copy = localObject.optString("diamond_copy");
        // The has() check leaves 0 when the key is absent. A present but non-numeric value gives
        // NaN from optDouble, BigDecimal.valueOf then throws, and the whole parse returns null.
        if (localObject.has("cash_balance")) {
          localExtractCashInfo.cash_balance = BigDecimal.valueOf(localObject.optDouble("cash_balance")).floatValue();
        }
        // optInt gives 0 for a missing or unparsable value, and optString gives "" for a missing
        // key, so these never fail the parse.
        localExtractCashInfo.cash_ticket = localObject.optInt("cash_ticket");
        localExtractCashInfo.vip_cash_ticket = localObject.optInt("vip_cash_ticket");
        localExtractCashInfo.diamond_balance = localObject.optInt("diamond_balance");
        localExtractCashInfo.extract_detail = localObject.optString("extract_detail");
        if (localObject.has("max_extract_cash")) {
          localExtractCashInfo.max_extract_cash = BigDecimal.valueOf(localObject.optDouble("max_extract_cash")).floatValue();
        }
        localExtractCashInfo.normal_rule = localObject.optString("normal_rule");
        localExtractCashInfo.vip_rule = localObject.optString("vip_rule");
        return localExtractCashInfo;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    return null;
  }
  
  public String toString()
  {
    // Omits both copy lists and the three rule texts.
    return "diamond_copy=" + this.diamond_copy + "\n" + "cash_balance=" + this.cash_balance + "\n" + "cash_ticket=" + this.cash_ticket + "\n" + "vip_cash_ticket=" + this.vip_cash_ticket + "\n" + "diamond_balance=" + this.diamond_balance + "\n" + "extract_detail=" + this.extract_detail + "\n" + "max_extract_cash=" + this.max_extract_cash;
  }
  
  public static abstract interface ExtractCashCallback
  {
    public abstract void call(ExtractCashInfo paramExtractCashInfo);
  }
}

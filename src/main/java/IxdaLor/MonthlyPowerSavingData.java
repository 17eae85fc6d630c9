/*
 * Stores a last-update timestamp and a list of used package names, serialized as a JSON string
 * with keys lastUpdateTime and usedApkPkgName. fromJson never returns null: any failure gives a
 * fresh instance with time 0 and an empty list. toJson returns an empty string when serialization
 * throws.
 */
package IxdaLor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlyPowerSavingData {
    private long lastUpdateTime = 0l;// 上一次更新时间
    private List<String> usedApkPkgNames = new ArrayList<>();

    /**
     * All or nothing: if lastUpdateTime parses but usedApkPkgName is missing, the whole result is
     * replaced by the empty default, and a null or malformed string ends the same way.
     */
    public static MonthlyPowerSavingData fromJson(String string) {
        MonthlyPowerSavingData data = null;
        try {
            JSONObject json = new JSONObject(string);

            data = new MonthlyPowerSavingData();
            data.setLastUpdateTime(json.getLong("lastUpdateTime"));
            // The key is singular here and must match the name that toJson writes.
            JSONArray jsonArray = json.getJSONArray("usedApkPkgName");
            List<String> useHistories = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                useHistories.add(jsonArray.getString(i));
            }
            data.setUsedApkPkgNames(useHistories);
        } catch (Exception e) {
            data = new MonthlyPowerSavingData();
        }
        return data;
    }

    /**
     * Returns "" on failure, including a null data argument, so callers should treat an empty
     * string as "nothing saved".
     */
    public static String toJson(MonthlyPowerSavingData data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lastUpdateTime", data.getLastUpdateTime());
            jsonObject.put("usedApkPkgName", new JSONArray(data.getUsedApkPkgNames()));
            return jsonObject.toString();
        } catch (Exception e) {
        }
        return "";
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setUsedApkPkgNames(List<String> usedApkPkgNames) {
        this.usedApkPkgNames = usedApkPkgNames;
    }

    public List<String> getUsedApkPkgNames() {
        return usedApkPkgNames;
    }
}

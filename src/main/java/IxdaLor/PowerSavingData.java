/*
 * Stores one log record: a date string, three integer mode durations and a list of ApkUseHistory
 * entries, serialized as a JSON string. Parsing never returns null; any top-level failure yields a
 * record dated "00000000" with zero durations and an empty list, the same date createDefault uses.
 * History entries are converted one by one through ApkUseHistory.fromJson and toJson, and an entry
 * that converts to null is dropped while the rest are kept.
 */
package IxdaLor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//几种模式 log储存的数据类
public class PowerSavingData {
    /**
     * Null for a plain new instance; createDefault and the fromJson fallback set the placeholder
     * "00000000".
     */
    private String date = null;
    private int saveMode1Time = 0;
    private int saveMode2Time = 0;
    private int saveMode3Time = 0;
    private List<ApkUseHistory> useHistoryList = new ArrayList<>();

    public static PowerSavingData createDefault() {
        PowerSavingData data = new PowerSavingData();
        data.setDate("00000000");
        return data;
    }


    /**
     * A missing date, mode time or useHistoryList, or malformed input, replaces everything with
     * the default record. An array element that is not an object makes getJSONObject throw, which
     * also discards the whole record rather than only that entry.
     */
    public static PowerSavingData fromJson(String string) {
        PowerSavingData data = null;
        try {
            JSONObject json = new JSONObject(string);

            data = new PowerSavingData();
            data.setDate(json.getString("date"));
            data.setSaveMode1Time(json.getInt("saveMode1Time"));
            data.setSaveMode2Time(json.getInt("saveMode2Time"));
            data.setSaveMode3Time(json.getInt("saveMode3Time"));
            List<ApkUseHistory> useHistories = new ArrayList<>();
            JSONArray jsonArray = json.getJSONArray("useHistoryList");
            for (int i = 0; i < jsonArray.length(); i++) {
                ApkUseHistory appHistory = ApkUseHistory.fromJson(jsonArray.getJSONObject(i));
                // Only entries that ApkUseHistory.fromJson could build are kept; the others are
                // skipped silently.
                if (appHistory != null) {
                    useHistories.add(appHistory);
                }
            }
            data.setUseHistoryList(useHistories);
        } catch (Exception e) {
            data = new PowerSavingData();
            data.setDate("00000000");
        }
        return data;
    }


    /**
     * Returns "" if anything throws, including a null data argument or a null history list.
     * Entries whose ApkUseHistory.toJson returns null are left out of the array, so a round trip
     * can shrink the list.
     */
    public static String toJson(PowerSavingData data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("date", data.getDate());
            jsonObject.put("saveMode1Time", data.getSaveMode1Time());
            jsonObject.put("saveMode2Time", data.getSaveMode2Time());
            jsonObject.put("saveMode3Time", data.getSaveMode3Time());

            JSONArray jsonArray = new JSONArray();
            List<ApkUseHistory> useHistories = data.getUseHistoryList();
            for (int i = 0; i < useHistories.size(); i++) {
                JSONObject json = ApkUseHistory.toJson(useHistories.get(i));
                if (json != null) {
                    jsonArray.put(json);
                }
            }

            jsonObject.put("useHistoryList", jsonArray);
            return jsonObject.toString();
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public String toString() {
        return "PowerSavingEntry{" +
                "date='" + date + '\'' +
                ", saveMode1Time=" + saveMode1Time +
                ", saveMode2Time=" + saveMode2Time +
                ", saveMode3Time=" + saveMode3Time +
                ", useHistoryList=" + useHistoryList +
                '}';
    }

    public void setSaveMode1Time(int saveMode1Time) {
        this.saveMode1Time = saveMode1Time;
    }

    public void setUseHistoryList(List<ApkUseHistory> useHistoryList) {
        this.useHistoryList = useHistoryList;
    }

    public String getDate() {
        return date;
    }

    public void setSaveMode2Time(int saveMode2Time) {
        this.saveMode2Time = saveMode2Time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSaveMode1Time() {
        return saveMode1Time;
    }

    public void setSaveMode3Time(int saveMode3Time) {
        this.saveMode3Time = saveMode3Time;
    }

    public int getSaveMode2Time() {
        return saveMode2Time;
    }

    public int getSaveMode3Time() {
        return saveMode3Time;
    }

    public List<ApkUseHistory> getUseHistoryList() {
        return useHistoryList;
    }
}

/*
 * Turns a JSON array of game entries into HomeGamesItem objects, one per JSON object element, each
 * tagged with the caller's category. parseList then appends one sentinel item whose infoType is
 * "back" and which copies the first parsed item's platformUrl, so a non-null result always ends
 * with that sentinel.
 */
package IxdaLor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HomeGamesItem {

    public String category;
    public String gameId;
    public String url;
    public String desc;
    public String cover;
    public String openType;
    public String name;
    public String platformUrl;
    public int number;
    public String infoType;
    public String redText;
    public String text;

    public static List<HomeGamesItem> parseList(JSONArray jsonArray, String category) {
        // Null or empty input yields null rather than an empty list, so callers must check for
        // null.
        if ((jsonArray == null) || (jsonArray.length() == 0)) return null;
        List<HomeGamesItem> dataList = null;
        try {
            dataList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Elements that are not JSON objects are skipped, so the result can hold fewer
                // parsed entries than the array has.
                if (jsonArray.optJSONObject(i) == null) continue;
                HomeGamesItem item = new HomeGamesItem();
                item.category = category;
                item.gameId = jsonArray.optJSONObject(i).optString("game_id");
                item.desc = jsonArray.optJSONObject(i).optString("desc");
                item.openType = jsonArray.optJSONObject(i).optString("open_type");
                item.cover = jsonArray.optJSONObject(i).optString("cover");
                item.name = jsonArray.optJSONObject(i).optString("name");
                item.url = jsonArray.optJSONObject(i).optString("url");
                item.platformUrl = jsonArray.optJSONObject(i).optString("game_platform_url");
                item.number = jsonArray.optJSONObject(i).optInt("number");
                item.text = jsonArray.optJSONObject(i).optString("text");
                item.infoType = jsonArray.optJSONObject(i).optString("info_type");
                item.redText = jsonArray.optJSONObject(i).optString("red_text");
                dataList.add(item);
            }
            HomeGamesItem item = new HomeGamesItem();
            item.infoType = "back";
            // If every element was skipped, dataList is empty here, get(0) throws, and the catch
            // makes the whole call return null.
            item.platformUrl = dataList.get(0).platformUrl;
            dataList.add(item);
        } catch (Exception e) {
            return null;
        }
        return dataList;
    }
}

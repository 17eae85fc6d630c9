/*
 * Parses a JSON array of entries into HomeGuangItem objects, reading counts, texts, image URLs and
 * an optional nested owner_info object into OwnerInfo. Each JSON object element becomes one item,
 * and parseList then appends a sentinel whose kind is "back". The result is null for null or empty
 * input or if anything in the loop throws; otherwise it holds at least the sentinel, even when
 * every element was skipped.
 */
package IxdaLor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeGuangItem {
    public int auditStatus;
    public String awardDesc;
    public int awardFlashAmount;
    public String broadcastUrl;
    public int flashAmount;
    public String cornerIconUrl;
    public String coverImage;
    public String id;
    public String name;
    public OwnerInfo ownerInfo;
    public int sortNum;
    public int onlineCount;
    public int status;
    public String statusDesc;
    public String type;
    public String kind;
    public String productName;
    public String redText;
    public String infoType;
    public String text;



    /**
     * Carries the avatar image URL and nickname from owner_info; an item whose entry lacks that
     * object keeps ownerInfo null.
     */
    public static class OwnerInfo {
        public String avatarImage;
        public String nickName;
    }

    public static List<HomeGuangItem> parseList(JSONArray jsonArray) {
        String string =  "HomeGuangItem parserData:";
        string = string + jsonArray;
        if (jsonArray != null) {
            jsonArray.toString();
        }

        if ((jsonArray == null) || (jsonArray.length() == 0)) return null;
        List<HomeGuangItem> list = null;
        try {
            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                HomeGuangItem item = new HomeGuangItem();
                // The item created above is dropped when the element is not a JSON object, so
                // skipped elements leave no gap in the list.
                if (jsonArray.optJSONObject(i) == null) continue;
                item.id = jsonArray.optJSONObject(i).optString("_id");
                item.auditStatus = jsonArray.optJSONObject(i).optInt("audit_status");
                item.awardDesc = jsonArray.optJSONObject(i).optString("award_desc");
                item.awardFlashAmount = jsonArray.optJSONObject(i).optInt("award_flash_amount");
                item.flashAmount = jsonArray.optJSONObject(i).optInt("flash_amount");
                item.awardFlashAmount = jsonArray.optJSONObject(i).optInt("award_flash_amount");
                // kind and infoType are both read from info_type, so for parsed items they hold
                // the same string; only the sentinel differs.
                item.kind = jsonArray.optJSONObject(i).optString("info_type");
                item.text = jsonArray.optJSONObject(i).optString("text");
                item.redText = jsonArray.optJSONObject(i).optString("red_text");
                item.cornerIconUrl = jsonArray.optJSONObject(i).optString("corner_icon_url");
                item.coverImage = jsonArray.optJSONObject(i).optString("cover_image");
                item.statusDesc = jsonArray.optJSONObject(i).optString("status_desc");
                item.infoType = jsonArray.optJSONObject(i).optString("info_type");
                item.status = jsonArray.optJSONObject(i).optInt("status");
                item.name = jsonArray.optJSONObject(i).optString("name");
                item.type = jsonArray.optJSONObject(i).optString("type");
                item.broadcastUrl = jsonArray.optJSONObject(i).optString("broad_cast_url");
                item.productName = jsonArray.optJSONObject(i).optString("product_name");
                item.sortNum = jsonArray.optJSONObject(i).optInt("sort_num");
                item.onlineCount = jsonArray.optJSONObject(i).optInt("online_count");
                // Missing keys give empty strings from optString and 0 from optInt, so of the
                // parsed members only ownerInfo can end up null.
                JSONObject ownerJsonObj = jsonArray.optJSONObject(i).optJSONObject("owner_info");
                if (ownerJsonObj != null) {
                    item.ownerInfo = new OwnerInfo();
                    item.ownerInfo.avatarImage = ownerJsonObj.optString("avatar_image");
                    item.ownerInfo.nickName = ownerJsonObj.optString("nick_name");
                }
                list.add(item);
            }
            HomeGuangItem item = new HomeGuangItem();
            // The sentinel sets only kind, so code telling it apart from parsed items must test
            // kind, since its infoType stays null.
            item.kind = "back";


            list.add(item);
            String size =  "homeGuangItemList.size=" ;
            size = size + list.size();
        } catch (Exception e) {
            String error =  "HomeGuangItem parserData error:";
            error = error + e.getMessage();
            return null;
        }
        return list;
    }

}

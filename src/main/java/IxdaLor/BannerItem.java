package IxdaLor;

import org.json.JSONObject;

/**
 * One banner of a page: its picture, what a tap does (type: "h5", "image", "activity", ...) with
 * the action's target, and whether that action needs a signed-in user.
 */
public class BannerItem {
    private String type;
    private String action;
    private String imgUrl;
    private String title;
    private boolean actionNeedLogin;

    /**
     * Null for a banner without picture.
     */
    public static BannerItem fromJson(JSONObject object) {
        BannerItem item = new BannerItem();
        item.imgUrl = object.optString("img_url");
        if (item.imgUrl.isEmpty()) {
            return null;
        }
        item.type = object.optString("type");
        item.action = object.optString("action", object.optString("url"));
        item.title = object.optString("title");
        item.actionNeedLogin = object.optBoolean("action_need_login");
        return item;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return action;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImageUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActionNeedLogin() {
        return actionNeedLogin;
    }

    @Override
    public String toString() {
        return "BannerItem{type=" + type + ", action=" + action + ", imgUrl=" + imgUrl + "}";
    }
}

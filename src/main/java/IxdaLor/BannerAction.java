/*
 * Holds a banner entry parsed from JSON: a type, an action string, an image URL and whether the
 * action needs a login. fromJson returns null when the json is null or when type, action or
 * img_url is missing, while actionNeedLogin is optional and defaults to true.
 */
package IxdaLor;

import org.json.JSONObject;

public class BannerAction {
    private String type = "";
    private String imgUrl = "";
    private String action = "";
    /**
     * Same default as the fromJson fallback, so a missing key and a default-built banner agree.
     */
    private boolean actionNeedLogin = true;// 该操作是否需要登录


    public static BannerAction fromJson(JSONObject json) {
        BannerAction action = new BannerAction();
        try {
            action.setType(json.getString("type"));
            action.setAction(json.getString("action"));
            // The JSON key is img_url, unlike the camelCase field name.
            action.setImgUrl(json.getString("img_url"));
            action.setActionNeedLogin(json.optBoolean("actionNeedLogin", true));
        } catch (Exception e) {
            action = null;
        }

        return action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setActionNeedLogin(boolean actionNeedLogin) {
        this.actionNeedLogin = actionNeedLogin;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isActionNeedLogin() {
        return actionNeedLogin;
    }

}

/*
 * Maps one banner JSON object (type, action, image URL and a login requirement) onto a bean
 * through the static fromJson.
 */
package IxdaLor;

import org.json.JSONObject;

public class BannerEntry {
    private String type = "";
    private String imgUrl = "";
    private String action = "";
    /**
     * Defaults to true both here and in fromJson when the key is absent.
     */
    private boolean actionNeedLogin = true;

    /**
     * type, action and img_url are read with getString and must be present. If any is missing the
     * catch returns null instead of a banner with empty fields.
     */
    public static BannerEntry fromJson(JSONObject jsonObject) {
        BannerEntry banner = new BannerEntry();
        try {
            banner.setType(jsonObject.getString("type"));
            banner.setAction(jsonObject.getString("action"));
            banner.setImgUrl(jsonObject.getString("img_url"));
            banner.setActionNeedLogin(jsonObject.optBoolean("actionNeedLogin", true));
            return banner;
        } catch (Exception e) {
            return null;
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public void setActionNeedLogin(boolean actionNeedLogin) {
        this.actionNeedLogin = actionNeedLogin;
    }

    @Override
    public String toString() {
        return "BannerEntry{" +
                "type='" + type + '\'' +
                ", image_url='" + imgUrl + '\'' +
                ", action='" + action + '\'' +
                ", actionNeedLogin=" + actionNeedLogin +
                '}';
    }
}

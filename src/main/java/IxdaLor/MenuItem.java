package IxdaLor;

import org.json.JSONObject;

/**
 * One entry of the "me" page lists: a native page id or an h5 url, its title, hint and icon.
 */
public class MenuItem {
    public String id;
    public String title;
    public boolean show;
    public boolean needLogin;
    public String type;
    public String target;
    public String hint;
    public String iconUrl;
    public int iconRes;

    public MenuItem(String id, String title, boolean show, boolean needLogin, String type, String target, String hint, String iconUrl, int iconRes) {
        this.id = id;
        this.title = title;
        this.show = show;
        this.needLogin = needLogin;
        this.type = type;
        this.target = target;
        this.hint = hint;
        this.iconUrl = iconUrl;
        this.iconRes = iconRes;
    }

    /**
     * Null when the entry has no title or no target.
     */
    public static MenuItem parse(JSONObject json) {
        String title = json.optString("title");
        String target = json.optString("target");
        if (StringUtils.isBlank(title) || StringUtils.isBlank(target)) {
            return null;
        }
        return new MenuItem(json.optString("id"), title, json.optBoolean("show", true), json.optBoolean("need_login", false),
                json.optString("type", "native"), target, json.optString("hint"), json.optString("icon"), 0);
    }
}

package c.l.a.views;

import org.json.JSONObject;

/**
 * One prize of the lucky wheel: its id (the server's draw result names it), its name and icon.
 */
public class LuckyRewardListData {
    private int id;
    private String name = "";
    private String icon = "";

    public void fromJson(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        icon = json.optString("icon");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

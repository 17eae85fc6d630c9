/*
 * Describes one area of an app listing, parsed from a JSON object into an id, name, image, layout
 * limits, an editable flag and the list of apps shown in it. fromJson is the entry point from
 * server data and builds the app list with SuperApk.fromJson. copy and clone produce a new object
 * whose list is a fresh container holding the same SuperApk elements.
 */
package IxdaLor;

import c.l.a.model.SuperApk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSubarea {
    private String subareaId = "";           // "_id",              string, 子区域ID
    private boolean editable = false;        // "editable",         boolean
    private int maxRanks = -1;               // "maxRanks",         int
    private int maxLines = -1;               // "maxLines",         int
    private String imgUrl = "";              // "image",            string, 子区域图片url
    private String name = "";                // "name",             string, 子区域名称
    private ArrayList<SuperApk> appList = new ArrayList<>(); // "app_list", JSONArray, 子区域内应用列表

    public AppSubarea() {
    }

    public AppSubarea(String subareaId, boolean editable, int maxRanks, int maxLines, String imgUrl, String name, ArrayList<SuperApk> appList) {
        this.subareaId = subareaId;
        this.editable = editable;
        this.maxRanks = maxRanks;
        this.maxLines = maxLines;
        this.imgUrl = imgUrl;
        this.name = name;
        // A null list keeps the empty default instead of storing null. Otherwise ArrayList.clone
        // gives a shallow copy, so adding to or removing from the caller's list later does not
        // change this area.
        if (appList != null) {
            this.appList = (ArrayList<SuperApk>) appList.clone();
        }
    }

    /**
     * Goes through the constructor, so the new area gets its own cloned list while sharing the
     * SuperApk instances with this one.
     */
    public AppSubarea copy() {
        return new AppSubarea(subareaId, editable, maxRanks, maxLines, imgUrl, name, appList);
    }

    /**
     * Delegates to copy and never actually throws the declared exception.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public String toString() {
        return "AppSubareaEntry{" +
                "subareaID='" + subareaId + '\'' +
                ", subareaEditable=" + editable +
                ", maxRanks=" + maxRanks +
                ", maxLines=" + maxLines +
                ", subareaImgUrl='" + imgUrl + '\'' +
                ", subareaName='" + name + '\'' +
                ", subareaAppList=" + appList +
                '}';
    }

    /**
     * The keys _id, name and image are required, and a missing one makes the whole result null.
     * maxRanks and maxLines default to -1 and editable to false when absent.
     */
    public static AppSubarea fromJson(JSONObject jb) {
        if (jb == null) return null;

        AppSubarea subarea = new AppSubarea();

        try {
            String subareaId = jb.getString("_id");
            subarea.setSubareaId(subareaId);

            subarea.setName(jb.getString("name"));
            subarea.setImgUrl(jb.getString("image"));

            subarea.setMaxRanks(jb.optInt("maxRanks", -1));
            subarea.setMaxLines(jb.optInt("maxLines", -1));
            subarea.setEditable(jb.optBoolean("editable", false));

            // For the id suggest_app_list the app_list key is not read at all and the list stays
            // empty; presumably it is filled elsewhere. For every other id app_list is required.
            // Entries that SuperApk.fromJson rejects with null are skipped, so three entries with
            // one bad one give a list of two.
            if (!StringUtils.isEqual(subareaId, "suggest_app_list")) {
                JSONArray ja = jb.getJSONArray("app_list");
                ArrayList<SuperApk> appList = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    SuperApk app = SuperApk.fromJson(jo);
                    if (app != null) {
                        appList.add(app);
                    }
                }
                subarea.setAppList(appList);
            }
            return subarea;
        } catch (Exception e) {
            return null;
        }
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getMaxRanks() {
        return maxRanks;
    }

    public void setMaxRanks(int maxRanks) {
        this.maxRanks = maxRanks;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getSubareaId() {
        return subareaId;
    }

    public void setSubareaId(String subareaId) {
        this.subareaId = subareaId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<SuperApk> getAppList() {
        return appList;
    }

    /**
     * Stores the given list itself with no clone, unlike the constructor, so later changes by the
     * caller show up here.
     */
    public void setAppList(ArrayList<SuperApk> appList) {
        this.appList = appList;
    }
}

/*
 * Parses a named list of app entries from a JSON object, turning each applet_data element into a
 * SuperApk.
 */
package c.l.a.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class secondLevelMinApkContainer implements Serializable {
  private String name;
  /**
   * Starts as an empty list, so an instance that was never parsed returns an empty list rather
   * than null, unless setMinApkList is given null.
   */
  private ArrayList<SuperApk> minApkList = new ArrayList<>();

  /**
   * applet_data is required: if it is missing, or if an element is not an object, JSONException
   * makes the method return null. Entries that SuperApk.fromJson rejects are skipped, and a
   * missing name gives an empty string.
   */
  public static secondLevelMinApkContainer fromJson(JSONObject json) {

    if (json == null)
      return null;
    try {
      ArrayList<SuperApk> arrayList = new ArrayList<>();
      secondLevelMinApkContainer secondLevelMinApkContainer = new secondLevelMinApkContainer();
      secondLevelMinApkContainer.setName(json.optString("name"));
      JSONArray array = json.getJSONArray("applet_data");
      for (int i = 0; i < array.length(); i++) {
        JSONObject object = array.getJSONObject(i);
        SuperApk superApk = SuperApk.fromJson(object);
        if (superApk != null) {
          arrayList.add(superApk);
        }
      }
      secondLevelMinApkContainer.setMinApkList(arrayList);
      return secondLevelMinApkContainer;
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public ArrayList<SuperApk> getMinApkList() {
    return minApkList;
  }

  public void setMinApkList(ArrayList<SuperApk> minApkList) {
    this.minApkList = minApkList;
  }
}

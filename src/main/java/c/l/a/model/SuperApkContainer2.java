/*
 * Groups named second-level containers parsed from a JSON object and is Parcelable. A Parcel
 * carries only name: secondLevelList is neither written nor read, so an instance rebuilt from a
 * Parcel has a null list.
 */
package c.l.a.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperApkContainer2 implements Parcelable {
  private String name;
  private ArrayList<secondLevelMinApkContainer> secondLevelList;

  public SuperApkContainer2() {
  }


  /**
   * name is required, and a missing one throws JSONException, which makes the method return null.
   * second_data is optional and gives an empty list, not null, when absent. Elements that
   * secondLevelMinApkContainer.fromJson rejects are dropped, but a non-object element fails the
   * whole parse.
   */
  public static SuperApkContainer2 fromJson(JSONObject json) {
    if (json == null)
      return null;
    try {
      SuperApkContainer2 superApkContainer = new SuperApkContainer2();
      superApkContainer.setName(json.getString("name"));
      JSONArray second_data_array = json.optJSONArray("second_data");
      ArrayList<secondLevelMinApkContainer> secondLevelArray = new ArrayList<>();
      if (second_data_array != null) {
        for (int i = 0; i < second_data_array.length(); i++) {
          JSONObject object = second_data_array.getJSONObject(i);
          secondLevelMinApkContainer superApk = secondLevelMinApkContainer.fromJson(object);
          if (superApk != null) {
            secondLevelArray.add(superApk);
          }
        }
      }
      superApkContainer.setSecondLevelList(secondLevelArray);

      return superApkContainer;
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
  }


  public void setName(String name) {
    this.name = name;
  }

  public ArrayList<secondLevelMinApkContainer> getSecondLevelList() {
    return secondLevelList;
  }

  public void setSecondLevelList(ArrayList<secondLevelMinApkContainer> secondLevelList) {
    this.secondLevelList = secondLevelList;
  }

  /**
   * Reads fields in the order writeToParcel writes them, so the two must change together.
   */
  protected SuperApkContainer2(Parcel in) {
    name = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);

  }

  /**
   * Rebuilds instances through the Parcel constructor, so only name survives the trip.
   */
  public static final Creator<SuperApkContainer2> CREATOR = new Creator<SuperApkContainer2>() {
    @Override
    public SuperApkContainer2 createFromParcel(Parcel in) {
      return new SuperApkContainer2(in);
    }

    @Override
    public SuperApkContainer2[] newArray(int size) {
      return new SuperApkContainer2[size];
    }
  };
}

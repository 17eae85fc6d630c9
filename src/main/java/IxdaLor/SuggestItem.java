/*
 * Holds a suggestion title and turns a JSON suggestion response into a list of items.
 */
package IxdaLor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestItem {
	
	public String title;
	
	public static List<SuggestItem> parseTitles(String response){
		// Null or empty input returns null without parsing.
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		
		
		try {
			JSONObject jsonObject = new JSONObject(response);
			String msg = jsonObject.optString("code");
			// A list comes back only when code is "success" and title_list is an array. An empty
			// array gives an empty list rather than null.
			if ("success".equals(msg)) {
				JSONArray jsonArray = jsonObject.optJSONArray("title_list");
				if (jsonArray != null) {
					List<SuggestItem> items = new ArrayList<>();
					
					for (int i = 0; i < jsonArray.length(); i++) {
						String title = jsonArray.optString(i);
						SuggestItem item = new SuggestItem();
						item.title = title;
						items.add(item);
					}
					return items;
				}
			}
		} catch (Exception e) {
			// Malformed JSON is logged and falls through to return null.
			e.printStackTrace();
		}
		
		return null;
	}
}

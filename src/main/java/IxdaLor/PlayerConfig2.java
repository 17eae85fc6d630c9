/*
 * Holds the settings of one video player and builds them from a JSON object, optionally on top of
 * a previous config. fromJson copies each key present in data. Most missing keys fall back to the
 * previous value, or to a fixed default when there is no previous config. danmuList is rebuilt
 * from its array through DanmuEntry.parse.
 */
package IxdaLor;

import android.graphics.Color;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerConfig2 {

	public static class DanmuEntry {
		public CharSequence text;
		public int color;
		public int time;

		/**
		 * A null object gives null. A missing time becomes 0 and missing text becomes empty. Any
		 * color that Color.parseColor cannot read, including an empty one, becomes white.
		 */
		public static DanmuEntry parse(JSONObject jsonObject) {
			if (jsonObject == null) {
				return null;
			}
			DanmuEntry entry = new DanmuEntry();
			entry.time = jsonObject.optInt("time", 0);
			entry.text = jsonObject.optString("text", "");
			String color = jsonObject.optString("color", "");
			try {
				entry.color = Color.parseColor(color);
			} catch (Exception e) {
				entry.color = Color.WHITE;
			}
			return entry;
		}
	}

	public String objectFit;
	public String filePath;
	public String poster;
	public boolean showFullScreenBtn;
	public String data;
	public boolean needEvent;
	public ArrayList<DanmuEntry> danmuList;
	public boolean muted;
	public int direction;
	public int videoPlayerId;
	public boolean showPlayBtn;
	public boolean showCenterPlayBtn;
	public boolean showDanmuBtn;
	public boolean showLiveBtn;
	public boolean live;
	public boolean showBasicControls;
	public boolean enableDanmu;
	public boolean loop;
	public boolean showProgress;
	public boolean enableProgressGesture;
	public boolean pageGesture;
	public int initialTime;
	public boolean autoplay;
	
	public static PlayerConfig2 fromJson(JSONObject data, PlayerConfig2 old) {
		PlayerConfig2 newConfig = new PlayerConfig2();
		// With no old config, direction defaults to 90 and strings to empty text. Keys tested with
		// old != null && default to false, and those tested with old == null || default to true.
		newConfig.filePath = data.optString("filePath", old != null ? old.filePath : "");
     	newConfig.direction = data.optInt("direction", old == null ? 90 : old.direction);
		newConfig.data = data.optString("data", old != null ? old.data : "");
		newConfig.needEvent = data.optBoolean("needEvent", old != null && old.needEvent);
		newConfig.enableDanmu = data.optBoolean("enableDanmu", old != null && old.enableDanmu);
		newConfig.showDanmuBtn = data.optBoolean("showDanmuBtn", old == null || old.showDanmuBtn);
		newConfig.showBasicControls = data.optBoolean("showBasicControls", old == null || old.showBasicControls);
		// objectFit, initialTime, videoPlayerId and danmuList never fall back to old: a missing
		// objectFit becomes empty text, the two numbers become 0, and the list becomes null.
		newConfig.objectFit = data.optString("objectFit");
		newConfig.autoplay = data.optBoolean("autoplay", old != null && old.autoplay);
		newConfig.muted = data.optBoolean("muted", old != null && old.muted);
		newConfig.loop = data.optBoolean("loop", old != null && old.loop);
		newConfig.pageGesture = data.optBoolean("pageGesture", old != null && old.pageGesture);
		newConfig.initialTime = data.optInt("initialTime", 0);
		newConfig.showProgress = data.optBoolean("showProgress", old == null || old.showProgress);
	    	newConfig.showLiveBtn = data.optBoolean("showLiveBtn",old == null || old.showLiveBtn);
	    	newConfig.live = data.optBoolean("live",old == null || old.live);
		newConfig.showPlayBtn = data.optBoolean("showPlayBtn", old == null || old.showPlayBtn);
		newConfig.showCenterPlayBtn = data.optBoolean("showCenterPlayBtn", old == null || old.showCenterPlayBtn);
		newConfig.showFullScreenBtn = data.optBoolean("showFullScreenBtn", old == null || old.showFullScreenBtn);
		newConfig.enableProgressGesture = data.optBoolean("enableProgressGesture", old == null || old.enableProgressGesture);
		newConfig.poster = data.optString("poster", old == null ? "" : old.poster);
		
		JSONArray danmuItems = data.optJSONArray("danmuList");
		ArrayList<DanmuEntry> items;
		if (danmuItems == null) {
			items = null;
		} else {
			// Elements that are not JSON objects give null from optJSONObject and are skipped, so
			// [{"text":"a"}, 5, {"text":"b"}] yields two entries.
			items = new ArrayList<PlayerConfig2.DanmuEntry>(danmuItems.length());
			for (int i=0; i<danmuItems.length(); ++i) {
				DanmuEntry entry = DanmuEntry.parse(danmuItems.optJSONObject(i));
				if (entry != null) {
					items.add(entry);
				}
			}
		}
		newConfig.danmuList = items;
		newConfig.videoPlayerId = data.optInt("videoPlayerId", 0);
		return newConfig;
	}

}

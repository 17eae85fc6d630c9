/*
 * Lazily created singleton holding the ordered video types, each pairing a request key with a
 * localized label. Positions index this list, and the pager uses it for its page count, keys and
 * titles.
 */
package IxdaLor;

import android.content.res.Resources;
import android.util.Pair;

import c.l.a.AppBoxApplication;
import c.l.a.R;

import java.util.ArrayList;
import java.util.List;

public class VideoTypeManager {
	
	/**
	 * volatile lets other threads see a fully built instance after the unlocked null check in
	 * getInstance.
	 */
	public static volatile VideoTypeManager instance = null;
	
	private static final byte[] lockBytes = new byte[0];
	
	private List<Pair<String, String>> typeList;
	
	/**
	 * Insertion order fixes the tab order, so position 0 is "all" and position 7 is "fmradio". The
	 * labels are read once, on the first getInstance call.
	 */
	private VideoTypeManager(){
		typeList = new ArrayList<>();
		Resources resources = AppBoxApplication.getAppContext().getResources();
		typeList.add(new Pair("all",  resources.getString(R.string.all)));
		typeList.add(new Pair("tv",   resources.getString(R.string.feed_tv)));
		typeList.add(new Pair("movie",resources.getString(R.string.feed_movie)));
		typeList.add(new Pair("show", resources.getString(R.string.feed_variety)));
		typeList.add(new Pair("cartoon", resources.getString(R.string.cartoon)));
		typeList.add(new Pair("comic", resources.getString(R.string.comic)));
		typeList.add(new Pair("novel", resources.getString(R.string.novel)));
		typeList.add(new Pair("fmradio", resources.getString(R.string.fmradio)));
	}
	
	public static VideoTypeManager getInstance(){
		if (instance == null) {
			synchronized (lockBytes){
				if (instance == null) {
					instance = new VideoTypeManager();
				}
			}
		}
		return instance;
	}
	
	
	public int getCount(){
		return typeList.size();
	}
	
	public String getTypeName(int position) {
		return typeList.get(position).second; // name
	}
	
	public String getTypeKey(int position) {
		return typeList.get(position).first; //key
	}
	
	/**
	 * Linear search returning the first matching index, or -1. For example, "movie" gives 2, and
	 * null or an unknown key gives -1.
	 */
	public int indexOfType(String key){
		int size = typeList.size();
		for (int i = 0; i < size; i++) {
			if(typeList.get(i).first.equals(key)){
				return i;
			}
		}
		return -1;
	}
}

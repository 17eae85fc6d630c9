/*
 * Supplies one SearchResultFragment page for each VideoTypeManager type, taking page titles from
 * the same list. Each new page gets the current search word, source and channel type in its
 * arguments. fragments records the latest page created at each position. setPrimaryItem tracks the
 * shown page so a visibility hint can be forwarded to it.
 */
package IxdaLor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class VideoTypePagerAdapter extends FragmentStatePagerAdapter {
	
	private List<SearchResultFragment> fragments;
	
	private String searchWord = "";
	public String searchFrom;
	private Context context;
	
	private String channelType;
	
	private Fragment currentFragment;
	
	public VideoTypePagerAdapter(Context context, FragmentManager manager, String channelType) {
		super(manager);
		this.context = context;
		this.channelType = channelType;
	}
	
	/**
	 * Only getItem reads channelType, so pages already created keep the channel stored in their
	 * arguments.
	 */
	public void setChannelType(String channelType) {
		this.channelType = channelType;
		notifyDataSetChanged();
	}
	
	/**
	 * Null until the first page is created, and it holds null at positions whose pages were never
	 * created.
	 */
	public List<SearchResultFragment> getFragments() {
		return fragments;
	}
	
	/**
	 * Only pages created afterwards see the new word.
	 */
	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// object is the fragment that instantiateItem produced for the current position.
		currentFragment = (Fragment) object;
	}
	
	public void setCurrentUserVisibleHint(boolean isVisibleToUser) {
		if (currentFragment != null) {
			currentFragment.setUserVisibleHint(isVisibleToUser);
		}
	}
	
	@Override
	public Fragment getItem(int position) {
		SearchResultFragment fragment = new SearchResultFragment();
		Bundle bundle = new Bundle();
		
		// The position maps to the type key, e.g. position 2 gives "movie". Position 0 gives
		// "all", which the fragment turns into an empty type.
		bundle.putString("key_video_type", VideoTypeManager.getInstance().getTypeKey(position));
		bundle.putString("key_search_word", searchWord);
		bundle.putString("key_search_from", searchFrom);
		
		bundle.putString("key_channel_type", channelType);
		fragment.setArguments(bundle);
		
		if (fragments == null) {
			fragments = new ArrayList<>();
		}
		
		// Stores at the page position, replacing a page created there before, so list indexes match pages.
		while (fragments.size() <= position) {
			fragments.add(null);
		}
		fragments.set(position, fragment);
		return fragment;
	}
	
	@Override
	public int getCount() {
		return VideoTypeManager.getInstance().getCount();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return VideoTypeManager.getInstance().getTypeName(position);
	}
}

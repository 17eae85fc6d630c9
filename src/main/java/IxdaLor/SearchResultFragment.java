/*
 * Shows paged, vertically scrolling video search results for one video type. onCreate reads the
 * type, word, source and channel from the arguments. onCreateDataLoader builds the
 * SearchDataLoader that the adapter from onCreateAdapter reads items from. Each page request sends
 * the word, the type and a start-index cursor supplied by the server, and the JSON reply is parsed
 * into VideoListBean items. setSearchWord and resetData let the host change the query or empty the
 * list.
 */
package IxdaLor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.gson.VideoListBean;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import retrofit2.Call;
import com.google.gson.reflect.TypeToken;

public class SearchResultFragment extends BaseListFragment {
	
	private String videoType = "";
	private String searchWord;
	private String searchFrom;
	private String channelType;
	private SearchDataLoader dataLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getArguments() != null) {
			videoType = getArguments().getString("key_video_type");
			searchWord = getArguments().getString("key_search_word");
			searchFrom = getArguments().getString("key_search_from");
			channelType = getArguments().getString("key_channel_type");
		}
		
		// The "all" tab is sent as an empty type string in search requests.
		if ("all".equals(videoType)) {
			videoType = "";
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public BaseRecyclerAdapter getAdapter() {
		return mAdapter;
	}
	
	@Override
	public BaseView getBottomLoadingView() {
		return null;
	}
	
	@Override
	public void onRecyclerViewCreated(RecyclerView recyclerView) {
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
	}
	
	public class SearchResultAdapter extends BaseRecyclerAdapter<BaseViewHolder> {
		public SearchResultAdapter(Context context, BaseListLoader baseCommonDataLoader) {
			super(context, baseCommonDataLoader);
		}
		
		@Override
		public BaseViewHolder coverViewHolder(ViewGroup parent, int viewTyp) {
			
			// coverGetItemViewType gives 1 for "fmradio" items, which use the square-image layout.
			// Other items use the standard row, and both get the same holder type and fields.
			if (1 == viewTyp) {
				View v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.video_type_search_square_img_type, parent, false);
				return new VideoSearchViewHolder(v, videoType, searchFrom, channelType);
			} else {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_type_search_type,
						parent, false);
				return new VideoSearchViewHolder(v, videoType, searchFrom, channelType);
			}
			
		}
		
		
		@Override
		public void coverOnBindViewHolder(BaseViewHolder holder, int position) {
			
			// Binding is skipped when there is no loader or the entry is not a VideoListBean, so
			// such a row keeps whatever the holder showed before.
			if (mBaseCommonDataLoader != null) {
				VideoListBean listBean = getVideoBean(position);
				if (listBean != null) {
					holder.setUpView(listBean, position, this);
				}
			}
			
		}
		
		@Override
		public int coverGetItemViewType(int position) {
			VideoListBean listBean = getVideoBean(position);
			
			if (listBean != null && "fmradio".equals(listBean.getVideo_channel())) {
				return 1;
			}
			
			return 0;
		}
		
		public VideoListBean getVideoBean(int position) {
			if (mBaseCommonDataLoader == null) {
				return null;
			}
			// Null entries and entries of other types both give null, which makes
			// coverGetItemViewType return 0 for them.
			if (mBaseCommonDataLoader.getData().get(position) != null &&
					mBaseCommonDataLoader.getData().get(position) instanceof VideoListBean) {
				return (VideoListBean) mBaseCommonDataLoader.getData().get(position);
			} else {
				return null;
			}
			
		}
		
		@Override
		public Object getItem(int position) {
			return getVideoBean(position);
		}
	}
	
	@Override
	public View getNoDataView() {
		return LayoutInflater.from(getActivity()).inflate(R.layout.video_search_no_result, null);
	}
	
	@Override
	public boolean supportLoadMore() {
		return true;
	}
	
	@Override
	public BaseRecyclerAdapter onCreateAdapter() {
		return new SearchResultAdapter(getActivity(), dataLoader);
	}
	
	@Override
	public BaseListLoader onCreateDataLoader() {
		// Passes 20 as pageCount, the count later handed to getResponseBodyCall.
		dataLoader = new SearchDataLoader(false, true, 20);
		return dataLoader;
	}
	
	@Override
	public String getPageId() {
		return null;
	}
	
	class SearchDataLoader extends PagedListLoader<VideoListBean> {
		
		/**
		 * Server-supplied cursor sent with each page request. It starts at 0, each response
		 * carrying next_start_index updates it, and reloadData resets it.
		 */
		private int nextStartIndex;
		
		public SearchDataLoader(boolean useCache, boolean savePage, int pageCount) {
			super(useCache, savePage, pageCount);
		}
		
		@Override
		public List<VideoListBean> parseData(JSONObject response) {
			try {
				String code = response.optString("code");
				boolean hasMore = response.optBoolean("has_more");
				
				// This is read before the code check, so every response that carries the field
				// overwrites the cursor. A missing field keeps the current cursor.
				nextStartIndex = response.optInt("next_start_index", nextStartIndex);
				
				if ("success".equals(code)) {
					List<VideoListBean> videoList = (List<VideoListBean>)
							JsonUtils.fromJson(response.getString("data"), new TypeToken<List<VideoListBean>>() {}
							.getType());
					
					// The count of items already loaded is passed together with the new page
					// before that page is added.
					VideoListUtils.setPositions(getDataCount(), videoList);
					
					// Only an empty page together with has_more false ends the list. For example,
					// has_more false with data [] shows "no more" and returns null, while has_more
					// true with [] returns the empty list.
					if (!hasMore && (videoList == null || videoList.size() == 0)) {
						SearchResultFragment.this.showNoMoreData();
						
						return null;
					}
					
					return videoList;
				}
			} catch (Exception e) {
			}
			
			// Reached for any code other than "success" and for any parse exception, which is
			// swallowed.
			return null;
		}
		
		
		@Override
		public void onFailureData(int statusCode, String message) {
			// A failure toast appears only when the network is down and some results are already
			// shown. A failure on an empty list shows nothing here. The toast is posted through
			// handler rather than shown directly.
			if (!NetworkUtils.isNetworkAvailable(AppBoxApplication.getHostContext()) && getDataCount() != 0) {
				(handler).post(new Runnable() {
					@Override
					public void run() {
						ToastUtils.show(getActivity(), getString(R.string.no_errow_network), Toast.LENGTH_SHORT);
					}
				});
				
			}
		}
		
		@Override
		public Call<ResponseBody> getResponseBodyCall(int page, int count) {
			
			// The JSON body comes from VideoListUtils.getPluginInfo. Page, count, type, cursor and
			// search word all go as string parameters.
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
					VideoListUtils.getPluginInfo());
			return ApiClient.getInstance().api.searchVideos(requestBody, UserManager.getUserInfo().getUserId(),
					page + "", count + "", videoType, nextStartIndex + "", searchWord);
		}
		
		@Override
		public void refreshUI(int pageIndex, int pageCount, int totalPage) {
			mAdapter.notifyDataSetChanged();
			
		}
		
		public void reloadData() {
			// The cursor is cleared before loading so that a new query starts from the beginning
			// rather than from the previous query's position.
			nextStartIndex = 0;
			loadData("video_search");
		}
	}
	
	/**
	 * Always stores the word. A reload happens only when the loader exists and reload is true;
	 * otherwise the next page request picks up the new word.
	 */
	public void setSearchWord(String mSearchWord, boolean reload) {
		this.searchWord = mSearchWord;
		if (dataLoader != null && reload) {
			dataLoader.reloadData();
		}
	}
	
	/**
	 * Does nothing until the loader and its data exist. Otherwise it empties the loaded items,
	 * sets load state 1, flags the next refresh as the first and redraws.
	 */
	public void resetData() {
		if (dataLoader != null && dataLoader.getData() != null) {
			dataLoader.getData().clear();
			dataLoader.setLoadState(1);
			isFristRefresh = true;
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}

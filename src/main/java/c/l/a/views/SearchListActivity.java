/*
 * Builds a search screen that opens keyword searches in a web view. A keyword can come from three
 * places: typed text (or the hint when the box is blank), a tapped hot word from HotSearchManager,
 * or a tapped history entry. Every search goes through saveData, which moves the keyword to the
 * front of history_entities and persists the first six; getData reloads that list from
 * SharedPrefs. The is_edit flag is set by the text watcher and reset by each search path, and it
 * decides whether the event is tagged input_search or hot_search. Hot words load asynchronously;
 * setHotData builds the grid adapter once and then only updates it, while onResume refreshes
 * history, hint and hot words on every return after the first.
 */
package c.l.a.views;

import IxdaLor.AppConfig2;
import IxdaLor.EventTracker;
import IxdaLor.HotSearchAdapter;
import IxdaLor.HotSearchManager;
import IxdaLor.HotSearchManager.HotSearchEntity;
import IxdaLor.SharedPrefs;
import IxdaLor.StringUtils;
import IxdaLor.ToastUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.x5webkit.SearchWebViewActivity;
import c.l.a.views.x5webkit.X5WebViewActivity;

import com.zhy.view.flowlayout.FlowLayout;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListActivity extends AppBoxBaseActivity implements View.OnClickListener {

	/**
	 * Used as the entry name inside the "key_search_data" store by both saveData and getData, so
	 * the two calls must keep the same pair.
	 */
	public static final String key = "search_data_history";
	private ImageView img_clear_input;
	private EditText et_search;
	private GridView gridView_hot;
	private HotSearchAdapter hotSearchAdapter;

	/**
	 * Holds the newest keyword first. saveData can let it grow past six in memory, but only six
	 * are written, and getData trims it back when it reloads.
	 */
	private List<HotSearchEntity> history_entities;

	private FlowLayout list_history;

	/**
	 * Lets onResume skip its refresh on the first call, since onCreate has just loaded history and
	 * hot words itself.
	 */
	private boolean isFirst = true;

	private LinearLayout lay_history;
	private String title;
	/**
	 * True means the next search is reported as input_search; false means hot_search.
	 */
	private boolean is_edit = false;
	private TextView tv_del;
	private View view_line3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.title = getIntent().getStringExtra("title");
		history_entities = new ArrayList<>();
		// Fills history_entities from storage before the views exist; initData renders it later,
		// once lay_history and the other views have been found.
		getData();
		setContentView(R.layout.activity_search_list);
		et_search = this.findViewById(R.id.et_search);
		if (StringUtils.isNotBlank(title)) {
			et_search.setHint(title);
		}
		img_clear_input = this.findViewById(R.id.img_clear_input);
		img_clear_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				et_search.setText("");
			}
		});
		lay_history = this.findViewById(R.id.lay_history);
		gridView_hot = this.findViewById(R.id.gridView_hot);
		gridView_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (hotSearchAdapter != null) {
					final HotSearchEntity hotSearchEntity = (HotSearchEntity) hotSearchAdapter.getItem(i);
					String hot_search = hotSearchEntity.getKeyword() + "  " + hotSearchEntity.getUrl();
					// A hot word with a URL opens that URL directly, tagged hot_search with its
					// type. A hot word without one falls back to the keyword search URL through
					// getSearchData, with is_edit cleared so it is still tagged hot_search.
					if (StringUtils.isNotBlank(hotSearchEntity.getUrl())) {
						saveData(hotSearchEntity.getKeyword());
						clickMulitProcessBoxTracker(TYPE_HOT_SEARCH, hotSearchEntity.getType(), hotSearchEntity.getKeyword());
						SearchWebViewActivity.startWebViewActivity(SearchListActivity.this, hotSearchEntity.getUrl(), new X5WebViewActivity.StartPreCall() {
							@Override
							public void callIntent(Intent intent) {
								intent.putExtra("from", TYPE_HOT_SEARCH);
								intent.putExtra("type", hotSearchEntity.getType());
								intent.putExtra("search_title", hotSearchEntity.getKeyword());

							}
						});
					} else {
						is_edit = false;
						getSearchData(hotSearchEntity.getKeyword());
					}

				}
			}
		});
		list_history = this.findViewById(R.id.list_history);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		findViewById(R.id.img_change_hot).setOnClickListener(this);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Every text change sets this, including the setText("") calls made by the code.
				// Each search path sets it again from the source of its keyword.
				is_edit = true;
				if (charSequence.length() > 0) {
					img_clear_input.setVisibility(View.VISIBLE);
				} else {
					img_clear_input.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		tv_del = this.findViewById(R.id.img_del_history);
		tv_del.setOnClickListener(this);
		view_line3 = this.findViewById(R.id.view_line3);
		initData();
	}

	private void initData() {
		// With no cached hot words, the grid and the show_hot_word_list event wait for the load,
		// but history is rendered at once either way.
		if (HotSearchManager.getInstance().isEmpty()) {
			HotSearchManager.getInstance().loadHotSearch(new HotSearchManager.HotSearchCallback() {
				@Override
				public void onSuccess() {
					setHotData();
					clickMulitProcessBoxTracker();
				}

				@Override
				public void onFailed() {

				}
			});
			setHistoryData();
		} else {
			clickMulitProcessBoxTracker();
			setHotData();
			setHistoryData();

		}
	}

	public static final String TYPE_HOT_SEARCH = "hot_search";
	public static final String TYPE_INPUT_SEARCH = "input_search";

	/**
	 * Reports the current hot word list as one JSON array string; for example, keywords a and b
	 * become ["a","b"] under hotWordList.
	 */
	private void clickMulitProcessBoxTracker() {
		HashMap<String, String> metaMap = new HashMap<>();
		List<HotSearchEntity> hotSearchEntityList = HotSearchManager.getInstance().getResults();
		JSONArray jsonArray = new JSONArray();
		for (HotSearchEntity hotSearchEntity : hotSearchEntityList) {
			jsonArray.put(hotSearchEntity.getKeyword());
		}
		metaMap.put("hotWordList", jsonArray.toString());
		EventTracker.onEvent("show_hot_word_list", metaMap);
	}

	private void clickMulitProcessBoxTracker(String search_type, String category, String search_title) {
		HashMap<String, String> metaMap = new HashMap<>();
		metaMap.put("search_type", search_type);
		// hot_code_category is added only for hot searches. getSearchData passes an empty
		// category, so its hot_search events carry an empty value.
		if (search_type.equals(TYPE_HOT_SEARCH)) {
			metaMap.put("hot_code_category", category);
		}
		EventTracker.onEvent("u_click_search_list", metaMap);
	}

	public static void startActivity(Context context, String title) {
		Intent intent = new Intent(context, SearchListActivity.class);
		// A non-Activity context has no task to join, so Android requires FLAG_ACTIVITY_NEW_TASK
		// there.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// onCreate shows a non-blank title as the input hint.
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_search:
				String input_str = et_search.getText().toString();
				// A blank box searches the current hint instead, and because is_edit is then false
				// the search is reported as hot_search; for example, a blank box with hint x
				// searches x as a hot search.
				is_edit = StringUtils.isNotBlank(input_str);
				getSearchData(StringUtils.isBlank(input_str) ? et_search.getHint().toString() : input_str);
				break;
			case R.id.img_del_history:
				history_entities.clear();
				list_history.removeAllViews();
				// A blank value skips insertion, and with the list now empty saveData stores null,
				// which wipes the persisted history; setHistoryData then hides the section.
				saveData("");
				setHistoryData();
				break;
			case R.id.img_change_hot:
				// Requests a fresh batch of hot words; this is the only load path that tells the
				// user when it fails.
				HotSearchManager.getInstance().loadHotSearch(new HotSearchManager.HotSearchCallback() {
					@Override
					public void onSuccess() {
						setHotData();
						clickMulitProcessBoxTracker();
					}

					@Override
					public void onFailed() {
						ToastUtils.show(AppBoxApplication.getAppContext(), R.string.no_errow_network, Toast.LENGTH_SHORT);
					}
				});
				break;
			case R.id.back:
				finish();
				break;
		}
	}

	private void getSearchData(String search_data) {
		try {
			// The keyword is URL-encoded as UTF-8 and put in place of the {keyword} placeholder,
			// so "a b", for example, becomes "a+b" in the URL.
			String data_encode = URLEncoder.encode(search_data, "UTF-8");
			String url = AppConfig2.searchUrl.replace("{keyword}", data_encode);
			String s = search_data + "  " + data_encode + "  " + url + "   " + URLDecoder.decode(url, "UTF-8");
			// Recorded before the web view opens, so the keyword is already first in history when
			// onResume reloads it.
			saveData(search_data);
			// Decided once here; the anonymous callback below reuses the same value, which it can
			// only capture because it is effectively final.
			String type = is_edit ? TYPE_INPUT_SEARCH : TYPE_HOT_SEARCH;
			clickMulitProcessBoxTracker(type, "", search_data);
			SearchWebViewActivity.startWebViewActivity(this, url, new X5WebViewActivity.StartPreCall() {
				@Override
				public void callIntent(Intent intent) {
					intent.putExtra("from", type);
					intent.putExtra("search_title", search_data);
				}
			});


		} catch (Exception e) {
			// Any exception from encoding, saving or starting the page is printed, and the search
			// ends there.
			e.printStackTrace();
		}
	}

	private void setHotData() {
		// The adapter is built once over the manager's results; later calls just hand it the
		// current results.
		if (hotSearchAdapter == null) {
			if (!HotSearchManager.getInstance().isEmpty()) {
				hotSearchAdapter = new HotSearchAdapter(HotSearchManager.getInstance().getResults(), this);
				gridView_hot.setAdapter(hotSearchAdapter);
			} else {
				// If nothing is cached yet, this loads first and builds the adapter in the
				// callback; a failed load leaves the grid empty.
				HotSearchManager.getInstance().loadHotSearch(new HotSearchManager.HotSearchCallback() {
					@Override
					public void onSuccess() {
						hotSearchAdapter = new HotSearchAdapter(HotSearchManager.getInstance().getResults(), SearchListActivity.this);
						gridView_hot.setAdapter(hotSearchAdapter);
					}

					@Override
					public void onFailed() {

					}
				});
			}
		} else {
			hotSearchAdapter.updateData(HotSearchManager.getInstance().getResults());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isFirst) {
			// pick a random hot word at an even index (0..6) as the input hint
			if (HotSearchManager.getInstance().getResults().size() > 8) {
				int index = (int) (Math.random() * 4) * 2;
				String hint = HotSearchManager.getInstance().getResults().get(index).getKeyword();
				et_search.setHint(hint);
			}
			// Clearing the text also fires onTextChanged, which sets is_edit and hides the clear
			// icon.
			et_search.setText("");
			// Reloads history from storage, which also trims the in-memory list to the six
			// persisted entries.
			getData();
			setHistoryData();
			// Hot words are reloaded on every return; on success the grid is refreshed and another
			// random hint is picked from the new list.
			HotSearchManager.getInstance().loadHotSearch(new HotSearchManager.HotSearchCallback() {
				@Override
				public void onSuccess() {
					setHotData();
					if (HotSearchManager.getInstance().getResults().size() > 8) {
						int index = (int) (Math.random() * 4) * 2;
						String hint = HotSearchManager.getInstance().getResults().get(index).getKeyword();
						et_search.setHint(hint);
					}
				}

				@Override
				public void onFailed() {

				}
			});
		} else {
			isFirst = false;
		}


	}

	private void setHistoryData() {
		// With no history, the section, its delete button and its divider are hidden and nothing
		// is inflated.
		if (history_entities == null || history_entities.size() == 0) {
			lay_history.setVisibility(View.GONE);
			tv_del.setVisibility(View.GONE);
			view_line3.setVisibility(View.GONE);
			return;
		} else {
			lay_history.setVisibility(View.VISIBLE);
			tv_del.setVisibility(View.VISIBLE);
			view_line3.setVisibility(View.VISIBLE);
		}
		// The list is rebuilt from scratch each time, so repeated calls do not duplicate entries.
		list_history.removeAllViews();
		for (HotSearchEntity entity : history_entities) {
			View view = LayoutInflater.from(this).inflate(R.layout.adapter_history_search, null);
			TextView textView = view.findViewById(R.id.tv_title);
			textView.setText(entity.getKeyword());
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// History taps are reported as hot_search, and searching the entry moves it
					// back to the front.
					is_edit = false;
					getSearchData(((TextView) view).getText().toString());
				}
			});
			list_history.addView(view);
		}
	}

	/**
	 * Moves value to the front of history after removing any earlier copy, then writes the first
	 * six keywords; for example, history b, a plus a gives a, b. A blank value only rewrites the
	 * current list.
	 */
	public void saveData(String value) {
		if (StringUtils.isNotBlank(value)) {
			HotSearchEntity entity = new HotSearchEntity();
			entity.setKeyword(value);
			entity.setUrl("");
			for (int i = 0; i < history_entities.size(); i++) {
				if (history_entities.get(i).getKeyword().equals(value)) {
					history_entities.remove(i);
					break;
				}
			}
			history_entities.add(0, entity);


		}

		try {
			// only the six most recent keywords are persisted
			JSONArray jsonArray = new JSONArray();
			if (history_entities.size() > 6) {
				for (int i = 0; i < 6; i++) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("kwd", history_entities.get(i).getKeyword());
					jsonArray.put(jsonObject);
				}
			} else {
				for (HotSearchEntity entity : history_entities) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("kwd", entity.getKeyword());
					jsonArray.put(jsonObject);
				}
			}

			// An empty list is stored as null rather than as an empty JSON array.
			IxdaLor.SharedPrefs.putString("key_search_data", key, (jsonArray.length() > 0) ? jsonArray.toString() : null);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	public void getData() {
		// Replaces the whole in-memory list, so calling it discards any entries not yet written.
		history_entities.clear();
		String strJson = SharedPrefs.getString2("key_search_data", key, "");
		if (StringUtils.isNotBlank(strJson)) {
			try {
				JSONArray jsonArray = new JSONArray(strJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Entries written by saveData have only kwd, so url defaults to empty and the
					// entry acts as a plain keyword.
					String url = jsonObject.optString("url", "");
					String kwd = jsonObject.optString("kwd");
					HotSearchEntity entity = new HotSearchEntity();
					entity.setUrl(url);
					entity.setKeyword(kwd);
					history_entities.add(entity);
					history_entities.toString();
				}

			} catch (JSONException e) {
				// Malformed JSON is printed, and any entries parsed before the error stay in the
				// list.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected String getPageId() {
		return "p_search_list";
	}

}

/*
 * Shows a pull-to-refresh list of games fetched with one JSON POST, made of banner rows, game rows
 * and a closing end row. GameDataLoader builds the request and turns the response into GameInfo
 * items. GameAdapter maps each item's type to a view type and binds it with GameViewHolder or
 * BannerViewHolder. Tapping a game's button or cover either opens the H5 game page or, for
 * "native" entries, launches the installed plugin through a proxy intent or starts its APK
 * download, then closes this screen. onCreate builds the adapter only after super.onCreate,
 * because it needs the fields set in createContentView and createDataLoader.
 */
package c.l.a.saisai.activity;

import IxdaLor.AdFlags;
import IxdaLor.ApiClient;
import IxdaLor.DownloadManager;
import IxdaLor.BaseListLoader;
import IxdaLor.BaseLoaderActivity;
import IxdaLor.BaseRecyclerAdapter;
import IxdaLor.BaseViewHolder;
import IxdaLor.EventTracker;
import IxdaLor.ImageLoader2;
import IxdaLor.PagedListLoader;
import IxdaLor.PluginActivityUtils;
import IxdaLor.PluginBaseInfoManager;
import IxdaLor.PluginManager2;
import IxdaLor.ProviderCaller;
import IxdaLor.RewardSessionManager;
import IxdaLor.StatisticsReporter;
import IxdaLor.StringUtils;
import IxdaLor.UserManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.baseclass.ui.VSwipeRefreshLayout;
import c.l.a.contentprovider.CoreContentProvider;
import c.l.a.saisai.entry.ChooseGameInfo;
import c.l.a.views.ApkDownloadManagerActivity;
import c.l.a.views.customviews.ProportionImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class RedPacketNewGameActivity extends BaseLoaderActivity{
	private RecyclerView recyclerView;
	private VSwipeRefreshLayout refreshLayout;
	/**
	 * Typed handle on the loader returned from createDataLoader; the adapter reads the game list
	 * straight from it when binding.
	 */
	private GameDataLoader dataLoader2;
	/**
	 * Weak handle on this activity, handed to RewardSessionManager.startSession when a plugin is
	 * launched.
	 */
	private WeakReference<Activity> activityRef;
	/**
	 * Source tag taken from the launch intent; putExtraInfo joins it with the page id.
	 */
	private String localClickFrom;
	
	/**
	 * Calls finish on the main thread. The cover click schedules it with a 1 ms delay, and
	 * onDestroy drops any message still pending.
	 */
	private Handler finishHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			finish();
		}
	};
	
	public static boolean sLaunchedFlag;
	
	/**
	 * NEW_TASK lets callers start this screen from a non-Activity context such as the application
	 * context.
	 */
	public static void start(Context ctx , String from , String localClickFrom){
		Intent intent = new Intent(ctx, RedPacketNewGameActivity.class);
		intent.putExtra("key_from", from);
		intent.putExtra("local_click_from",localClickFrom);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = "红包新游戏";
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent!=null) {
			mFrom = intent.getStringExtra("key_from");
			localClickFrom = intent.getStringExtra("local_click_from");
		}
		// Needs recyclerView from createContentView and dataLoader2 from createDataLoader to be
		// set by this point; a null recyclerView here throws.
		adapter= new GameAdapter(this,dataLoader2);
		recyclerView.setAdapter(adapter);
		activityRef = new WeakReference<>(this);
		if (titleBar!=null){
			titleBar.reportTitleDisplay("red_game_page");
		}
	}

	@Override
	public BaseListLoader createDataLoader() {
		dataLoader2 = new GameDataLoader(false,true);
		return dataLoader2;
	}

	@Override
	public View createContentView() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.layout_refresh, null);
		refreshLayout = contentView.findViewById(R.id.swiperefreshlayout);
		// A pull shows the spinner and reloads from the start; refreshUI hides the spinner again
		// once data arrives.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshLayout.setRefreshing(true);
	            dataLoader.loadDataPullDown(null);
			}
		});
		recyclerView = contentView.findViewById(R.id.recyvlerview);
		LinearLayoutManager linerarLayoutManager = new LinearLayoutManager(this);
		linerarLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linerarLayoutManager);
		return contentView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears a delayed finish posted by a cover click, so it cannot reach an activity that is
		// already destroyed.
		finishHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Built with loadCache false and autoLoad true, so it does not load from cache and starts
	 * loading by itself.
	 */
	class GameDataLoader extends PagedListLoader<ChooseGameInfo.GameInfo> {
		public GameDataLoader(boolean loadCache, boolean autoLoad) {
			super(loadCache, autoLoad);
		}
		@Override
		public List<ChooseGameInfo.GameInfo> parseData(JSONObject json) {
			if (json == null)
				return null;
			try {
				String str = "parseData content="+json.toString();
				List<ChooseGameInfo.GameInfo> list = new ArrayList<ChooseGameInfo.GameInfo>();
				 // 获取code
            	int code = json.optInt("code");
            	if (code == 1) {
                    JSONArray data = json.optJSONArray("data");
                    for(int i=0;i<data.length();i++) {
                    	ChooseGameInfo.GameInfo gameInfo = new ChooseGameInfo.GameInfo();
                        JSONObject obj = data.getJSONObject(i);
						String type = obj.optString("type");
						// Banner entries keep only their type and "img", which is stored as the
						// cover; every other field stays unset.
						if(StringUtils.isNotBlank(type) && "banner".equals(type)){
							gameInfo.setType(type);
							gameInfo.setGame_cover(obj.optString("img"));
						}else{
							gameInfo.setDesc(obj.optString("desc"));
							gameInfo.setGame_cover(obj.optString("game_cover"));
							gameInfo.setGame_id(obj.optString("game_id"));
							gameInfo.setGame_name(obj.optString("game_name"));
							gameInfo.setGame_url(obj.optString("game_url"));
							gameInfo.setApk_name(obj.optString("apk_name"));
							gameInfo.setApk_img_url(obj.optString("apk_img_url"));
							gameInfo.setApk_url(obj.optString("apk_url"));
							//此处 默认给的值为 h5
							gameInfo.setIs_plugin(obj.optString("open_type","h5"));
							gameInfo.setPackage_name(obj.optString("package_name"));
							gameInfo.setMd5(obj.optString("md5"));
						}
                        list.add(gameInfo);
                    }
					// Added after every parsed response, so n entries give n+1 items. It maps to
					// view type 2 and is shown as the end view.
					ChooseGameInfo.GameInfo gameInfo = new ChooseGameInfo.GameInfo();
					gameInfo.setType("end_back");
					list.add(gameInfo);
                    return list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
			return null;
		}

		@Override
		public void onFailureData(int errorCode, String msg) {
		}
		@Override
		public Call<ResponseBody> getResponseBodyCall(int page, int count) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("yid", UserManager.getInstance().getYid());
				jsonObject.put("banner_show", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),jsonObject.toString());
			return ApiClient.getInstance().api.postJson(requestBody);
		}
		@Override
		public void refreshUI(int dataCount, int requestCount, int pageNo) {
			refreshLayout.setRefreshing(false);
			adapter.notifyDataSetChanged();
		}
		
	}
	
	class GameAdapter extends BaseRecyclerAdapter<GameViewHolder> {

		public GameAdapter(Context context,IxdaLor.BaseListLoader dataLoader) {
			super(context,dataLoader);
		}

		@Override
		public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
			if (1 == viewType) {
				View BannerView = LayoutInflater.from(RedPacketNewGameActivity.this).inflate(R.layout.saisai_choose_game_list_img, parent, false);
				return new BannerViewHolder(BannerView,viewType);
			} else if(2 == viewType){
				View BannerView = LayoutInflater.from(RedPacketNewGameActivity.this).inflate(R.layout.saisai_choose_game_list_img, parent, false);
				return new BannerViewHolder(BannerView,viewType);
			} else{
				View rootView = LayoutInflater.from(RedPacketNewGameActivity.this).inflate(R.layout.saisai_choose_game_new_list, parent, false);
				return new GameViewHolder(rootView);
			}
		}

		@Override
		public void coverOnBindViewHolder(BaseViewHolder holder, int position) {
			if(dataLoader2 != null){
				List<ChooseGameInfo.GameInfo> games = dataLoader2.getData();
				if(games != null){
					holder.setUpView(games.get(position),position,this);
				}
			}
		}

		@Override
		public int coverGetItemViewType(int position) {
			Object object = mBaseCommonDataLoader.getItem(position);
			if(object instanceof ChooseGameInfo.GameInfo){
				String type = ((ChooseGameInfo.GameInfo) object).getType();
				if("banner".equals(type)){
					return 1;
				}else if("end_back".equals(type)){
					return 2;
				}else{
					return 3;
				}
			}
			return 3;
		}

		@Override
		public int getItemCount() {
			// Counts through the base-class loader and reports 0 when there is none.
			return mBaseCommonDataLoader==null?0:mBaseCommonDataLoader.getDataCount();
		}
	}

	class GameViewHolder extends BaseViewHolder{
		private Button playButton;
		private TextView descText;
		private ProportionImageView coverImage;
		private TextView nameText;

		public GameViewHolder(View view) {
			super(view);
			playButton = view.findViewById(R.id.btn_play);
			descText = view.findViewById(R.id.tv_desc);
			coverImage = view.findViewById(R.id.img_back);
			nameText = view.findViewById(R.id.tv_name);
		}

		@Override
		public void setUpView(Object data, int currentPosition, RecyclerView.Adapter adapter) {
			bindGame((ChooseGameInfo.GameInfo)data,currentPosition,adapter);
		}

		/**
		 * Fills name, description and cover. It also attaches the same launch flow to both the
		 * play button and the cover. The two differ only in how they close the screen: the button
		 * calls finish directly, and the cover posts to finishHandler.
		 */
		public void bindGame(ChooseGameInfo.GameInfo game, int position, RecyclerView.Adapter adapter){
			nameText.setText(game.getGame_name());

			HashMap<String ,String> map = new HashMap<>();
			map.put("game_id",game.getGame_id());
			map.put("game_name",game.getGame_name());
			// Fires on every bind, so rows bound again after scrolling or after
			// notifyDataSetChanged log the show event again.
			EventTracker.onEvent("red_game_center_game_show" ,map);


			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String ,String> map = new HashMap<>();
					map.put("game_id",game.getGame_id());
					map.put("game_name",game.getGame_name());
					EventTracker.onEvent("red_game_center_game_click" ,map);

					// Only "native" takes the plugin path. Any other value, such as the default
					// "h5", opens PlayNewGameActivity with the game URL, the id and 400.
					if (game.getIs_plugin().equals("native")){
						RewardSessionManager.started = true;
						// The session flag and game history are recorded before it is known
						// whether the plugin is installed.
						RewardSessionManager.recordGameHistory(game.getPackage_name());
						try {
							HashMap<String ,String> pluginMap = new HashMap<>();
							pluginMap.put("plugin_package_name",game.getPackage_name());
							pluginMap.put("local_click_from","red_packet_center");
							EventTracker.onEvent("u_click_start_launch_plugin" ,pluginMap);

							// A null result means the plugin manager has no installed package by
							// this name, so the game is downloaded instead of launched.
							PackageInfo packageInfo = PluginManager2.getInstance().getInstalledPackage(game.getPackage_name(), 0);
							if (packageInfo == null) {
								RewardSessionManager.setGameId(game.getGame_id());
								// The APK file name is package name + md5 + ".apk". For example,
								// "com.x.game" with md5 "ab12" gives "com.x.gameab12.apk".
								String fileName = game.getPackage_name() + game.getMd5() + ".apk";
								// Each callback body is empty, so nothing in this class reacts to
								// the download or install finishing.
								DownloadManager.getInstance().downloadApk(game.getPackage_name(), game.getApk_name(),game.getApk_url(), fileName, false, false, 0, new DownloadManager.InstallCallback() {
									@Override
									public void onInstalled(String packageName) {
									}

									@Override
									public void onDownloaded(String packageName, String filePath) {
									}

									@Override
									public void onInstallFailed(String packageName, int resultCode) {

									}
								});
								// Opens the download manager screen with the application context
								// to show this package's progress.
								ApkDownloadManagerActivity.startDownalodActivity(AppBoxApplication.getAppContext(), false, game.getPackage_name() ,game.getApk_name(), game.getApk_img_url(), false,0.0);
							} else {
								HashMap<String, String> statMap = new HashMap<>();
								if (StringUtils.isNotBlank("redpacket_game")) {
									statMap.put("from", "redpacket_game");
								}
								RewardSessionManager.setGameId(game.getGame_id());
								// activityRef.get() is passed as it is, and it is null if the
								// activity has already been collected.
								RewardSessionManager.startSession(0, activityRef.get(),true);
								StatisticsReporter.onEvent("start_launch_plugin",game.getPackage_name(), "",statMap);
								Bundle data = new Bundle();
								data.putString("packageName",game.getPackage_name());
								data.putString("publicSrcDir",packageInfo.applicationInfo.publicSourceDir);
								// Registers a launch task through the core content provider, with
								// the package name and source directory, before the proxy activity
								// starts.
								ProviderCaller.call(RedPacketNewGameActivity.this.getContentResolver(), Uri.parse(CoreContentProvider.CONTENT_URI), "method_add_launch_task", null, data);

								// The proxy activity is matched by its action only, and the
								// plugin's package, source dir, icon and name travel as extras.
								Intent proxyIntent = new Intent();
								proxyIntent.setAction("c.l.a.core.proxyactivity");
								proxyIntent.putExtra("packageName", packageInfo.packageName);
								proxyIntent.putExtra("publicSourceDir", packageInfo.applicationInfo.publicSourceDir);
								proxyIntent.putExtra("img_url", game.getApk_img_url());
								proxyIntent.putExtra("appName", game.getApk_name());
								proxyIntent.putExtra("app_activities",PluginActivityUtils.isPluginRunning(RedPacketNewGameActivity.this, game.getPackage_name()));
								// adr_link is added only when the links map holds this package and
								// its base info shows a lastShowActivityTime above 0 that is older
								// than 24 h (86,400,000 ms). For example, last shown 25 h ago adds
								// the link, while 2 h ago does not.
								if (AdFlags.adrLinks != null && AdFlags.adrLinks.containsKey(game.getPackage_name())) {
									PluginBaseInfoManager.PluginBaseInfo pluginBaseInfo = PluginBaseInfoManager.getInstance().getBaseInfoByPackageName(game.getPackage_name());
									if (pluginBaseInfo != null && pluginBaseInfo.lastShowActivityTime > 0 && pluginBaseInfo.lastShowActivityTime < System.currentTimeMillis() - 24 * 60 * 60 * 1000) {
										proxyIntent.putExtra("adr_link", AdFlags.adrLinks.get(game.getPackage_name()));
									}
								}
								startActivity(proxyIntent);
							}
						}catch (RemoteException e) {
							e.printStackTrace();
						}finally {
							// Runs on every native outcome: launch, download or exception. The H5
							// branch leaves this screen open.
							finish();
						}
					}else{
						PlayNewGameActivity.start(RedPacketNewGameActivity.this,game.getGame_url(),game.getGame_id(), 400);
					}
				}
			});
			playButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			coverImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String ,String> map = new HashMap<>();
					map.put("game_id",game.getGame_id());
					map.put("game_name",game.getGame_name());
					EventTracker.onEvent("red_game_center_game_click" ,map);
					// Same flow as the play button. It differs only in the finally block, which
					// closes the screen through finishHandler.
					if (game.getIs_plugin().equals("native")){
						RewardSessionManager.started = true;
						RewardSessionManager.recordGameHistory(game.getPackage_name());
						try {
							HashMap<String ,String> pluginMap = new HashMap<>();
							pluginMap.put("plugin_package_name",game.getPackage_name());
							pluginMap.put("local_click_from","red_packet_center");
							EventTracker.onEvent("u_click_start_launch_plugin" ,pluginMap);

							PackageInfo packageInfo = PluginManager2.getInstance().getInstalledPackage(game.getPackage_name(), 0);
							if (packageInfo == null) {
								RewardSessionManager.setGameId(game.getGame_id());
								String fileName = game.getPackage_name() + game.getMd5() + ".apk";
								DownloadManager.getInstance().downloadApk(game.getPackage_name(), game.getApk_name(),game.getApk_url(), fileName, false, false, 0, new DownloadManager.InstallCallback() {
									@Override
									public void onInstalled(String packageName) {
									}

									@Override
									public void onDownloaded(String packageName, String filePath) {
									}

									@Override
									public void onInstallFailed(String packageName, int resultCode) {

									}
								});
								ApkDownloadManagerActivity.startDownalodActivity(AppBoxApplication.getAppContext(), false, game.getPackage_name() ,game.getApk_name(), game.getApk_img_url(), false,0.0);
							} else {
								HashMap<String, String> statMap = new HashMap<>();
								if (StringUtils.isNotBlank("redpacket_game")) {
									statMap.put("from", "redpacket_game");
								}
								RewardSessionManager.setGameId(game.getGame_id());
								RewardSessionManager.startSession(0, activityRef.get(),true);
								StatisticsReporter.onEvent("start_launch_plugin",game.getPackage_name(),"",statMap);
								Bundle data = new Bundle();
								data.putString("packageName",game.getPackage_name());
								data.putString("publicSrcDir",packageInfo.applicationInfo.publicSourceDir);
								ProviderCaller.call(RedPacketNewGameActivity.this.getContentResolver(), Uri.parse(CoreContentProvider.CONTENT_URI), "method_add_launch_task", null, data);

								Intent proxyIntent = new Intent();
								proxyIntent.setAction("c.l.a.core.proxyactivity");
								proxyIntent.putExtra("packageName", packageInfo.packageName);
								proxyIntent.putExtra("publicSourceDir", packageInfo.applicationInfo.publicSourceDir);
								proxyIntent.putExtra("img_url", game.getApk_img_url());
								proxyIntent.putExtra("appName", game.getApk_name());
								proxyIntent.putExtra("app_activities",PluginActivityUtils.isPluginRunning(RedPacketNewGameActivity.this, game.getPackage_name()));
								if (AdFlags.adrLinks != null && AdFlags.adrLinks.containsKey(game.getPackage_name())) {
									PluginBaseInfoManager.PluginBaseInfo pluginBaseInfo = PluginBaseInfoManager.getInstance().getBaseInfoByPackageName(game.getPackage_name());
									if (pluginBaseInfo != null && pluginBaseInfo.lastShowActivityTime > 0 && pluginBaseInfo.lastShowActivityTime < System.currentTimeMillis() - 24 * 60 * 60 * 1000) {
										proxyIntent.putExtra("adr_link", AdFlags.adrLinks.get(game.getPackage_name()));
									}
								}
								startActivity(proxyIntent);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}finally {
							// Finishes 1 ms later through the main-thread handler, not at once.
							// onDestroy removes this message if it is still pending.
							finishHandler.sendEmptyMessageDelayed(1,1);
						}
					}else{
						PlayNewGameActivity.start(RedPacketNewGameActivity.this,game.getGame_url(),game.getGame_id(), 400);
					}
				}
			});
			descText.setText(game.getDesc());
			// red_game_center_back is passed as the loader's default drawable for the cover.
			ImageLoader2.display(coverImage, game.getGame_cover(), R.drawable.red_game_center_back);
		}
	}

	/**
	 * Serves view types 1 and 2, keeping the type it was created with to choose which child is
	 * visible.
	 */
	class BannerViewHolder extends BaseViewHolder{
		private ImageView bannerImage;
		private View endBackView;
		private int viewType;
		public BannerViewHolder(View view,int viewType) {
			super(view);
			bannerImage = (ImageView)view.findViewById(R.id.banner_img);
			endBackView = view.findViewById(R.id.end_back);
			this.viewType = viewType;
		}

		@Override
		public void setUpView(Object data, int currentPosition, RecyclerView.Adapter adapter) {
			bindBanner((ChooseGameInfo.GameInfo) data,currentPosition,adapter);
		}

		public void bindBanner (ChooseGameInfo.GameInfo game, int position, RecyclerView.Adapter adapter){
			// Type 1 shows the banner image, loaded from game_cover, which parseData filled from
			// "img". Any other type hides it and shows the end view.
			if(1 == viewType){
				bannerImage.setVisibility(View.VISIBLE);
				endBackView.setVisibility(View.GONE);
				ImageLoader2.display(bannerImage, game.getGame_cover(), R.drawable.saisai_new_choose_img);
			}else{
				bannerImage.setVisibility(View.GONE);
				endBackView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void putExtraInfo(boolean isRefresh, HashMap<String, String> map) {
		if (map != null){
			if (!TextUtils.isEmpty(localClickFrom)){
				map.put("local_click_from",localClickFrom+","+getPageId());
			}
		}
	}

	@Override
	public String getPageId() {
		return "p_new_game_center";
	}

	@Override
	public View getNoDataView() {
		return null;
	}
}

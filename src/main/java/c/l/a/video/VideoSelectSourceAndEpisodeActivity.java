/*
 * Shows a dialog-style screen where the user picks a playback source for a video and then an
 * episode, and launches playback from that choice. onCreate reads the VideoListBean from the
 * intent, sorts and trims its sources, and calls selectSource(0). selectSource fills the episode
 * ViewPager and the MagicIndicator page tabs, with episodes split into pages of 20, and on the
 * first call fetches the user's last-watched episode. The chosen episode travels through the
 * static EpisodeSelectFragment.selectedTag. The confirm button reads it and starts a web page, an
 * X5 web view, an installed plugin or an APK download, depending on the episode's start protocol.
 * onDestroy clears that static tag and cancels any pending network calls.
 */
package c.l.a.video;

import IxdaLor.AppConfig;
import IxdaLor.AppConfig2;
import IxdaLor.EventTracker;
import IxdaLor.ApiClient;
import IxdaLor.BaseViewHolder;
import IxdaLor.ColorPagerTitleView;
import IxdaLor.CommonNavigator;
import IxdaLor.DensityUtils;
import IxdaLor.DownloadManager;
import IxdaLor.EpisodeSelectFragment;
import IxdaLor.ImageLoader2;
import IxdaLor.NavigatorAdapter;
import IxdaLor.PluginManager2;
import IxdaLor.PageTag;
import IxdaLor.PagerIndicator;
import IxdaLor.PagerTitleView;
import IxdaLor.PluginBrowserLauncher;
import IxdaLor.PluginLaunchManager;
import IxdaLor.RequestParams;
import IxdaLor.ResponseCallback;
import IxdaLor.SourcePagerAdapter;
import IxdaLor.StatParamsBuilder;
import IxdaLor.StringUtils;
import IxdaLor.ToastUtils;
import IxdaLor.UserManager;
import IxdaLor.VideoClickHelper;
import IxdaLor.VideoPlayTracker;
import IxdaLor.ViewPagerHelper;
import IxdaLor.WrapPagerIndicator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.gson.VideoListBean;
import c.l.a.model.SuperApk;
import c.l.a.views.ApkDownloadManagerActivity;
import c.l.a.views.AppBoxBaseActivity;
import c.l.a.views.x5webkit.X5WebViewActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import retrofit2.Call;

/**
 * Source tiles live in a horizontal RecyclerView driven by SourceAdapter, and episode pages live
 * in a ViewPager whose tabs come from EpisodeTitleAdapter; selectedSource ties the two together.
 */
public class VideoSelectSourceAndEpisodeActivity extends AppBoxBaseActivity implements View.OnClickListener {
    VideoListBean videoListBean;
    RecyclerView recyclerView;
    List<VideoListBean.SourceListBean> sourceList;
    /**
     * -1 means no source is chosen yet, so the first selectSource(0) call passes its early-return
     * check and builds the episode pager.
     */
    int selectedSource = -1;
    SourceAdapter adapter;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private SourcePagerAdapter pagerAdapter;
    private EpisodeTitleAdapter titleAdapter;
    private String channelType;
    private int position = -1;
    private Call<ResponseBody> lastWatchRequest;
    /**
     * True until the first selectSource finishes; while true, the starting tab comes from the
     * bean's watch_episode_num and a last-watch request is sent.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-blank channel type is handed to the base activity and turns on its floating read
        // window; it is also passed on to web views and PageTag when launching.
        channelType = getIntent().getStringExtra("channel_type");
        if (StringUtils.isNotBlank(channelType)) {
            setChannel_type(channelType);
            setShowReadFloatWindow(true);
        }
        setContentView(R.layout.video_select_source_andr_episode_layout);
        // Width fills the screen while height wraps the content, so the window sits like a panel
        // rather than a full-screen page.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        videoListBean = (VideoListBean) getIntent().getSerializableExtra("video_list_bean");
        position = getIntent().getIntExtra("position", -1);

        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);

        findViewById(R.id.root_view).setOnClickListener(this);

        recyclerView = findViewById(R.id.recyvlerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        findViewById(R.id.btn).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        TextView tv1 = (TextView) findViewById(R.id.title);

        // Everything below needs the bean; without it the screen shows only empty views and the
        // confirm button cannot resolve a source.
        if (videoListBean != null) {
            tv1.setText(videoListBean.getTitle());

            sourceList = videoListBean.getSource_list();
            int showSourceNum = videoListBean.getShow_source_num();

            // Sorts ascending by a rank that depends on availability: sources started over web or
            // already installed use sort_no, the others use uninstall_sort_no. Example: o1 is web
            // with sort_no 3 and o2 is uninstalled with uninstall_sort_no 1, so o2 comes first. A
            // failed install check counts as not installed.
            Collections.sort(sourceList, new Comparator<VideoListBean.SourceListBean>() {
                @Override
                public int compare(VideoListBean.SourceListBean o1, VideoListBean.SourceListBean o2) {
                    boolean installed1 = false;
                    boolean installed2 = false;
                    try {
                        installed1 = PluginManager2.getInstance().isInstalled(o1.getPackage_name());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        installed2 = PluginManager2.getInstance().isInstalled(o2.getPackage_name());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String st1 = o1.getStart_protocol();
                    String st2 = o2.getStart_protocol();

                    int sort1 = (st1.startsWith("web") || installed1) ? o1.getSort_no() : o1.getUninstall_sort_no();
                    int sort2 = (st2.startsWith("web") || installed2) ? o2.getSort_no() : o2.getUninstall_sort_no();

                    if (sort1 > sort2) {
                        return 1;
                    } else if (sort1 < sort2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            int size = sourceList.size();
            // Keeps only the first show_source_num sources after sorting; subList gives a view of
            // the sorted list, not a copy.
            sourceList = size > showSourceNum ? sourceList.subList(0, showSourceNum) : sourceList;

            // The value becomes SourceAdapter's view type: 0 puts one source per item when there
            // are at most 2 sources, 1 puts two sources in each item.
            int columns = 1;
            if (sourceList.size() <= 2) {//只有1行，2个数据
                columns = 0;
            }
            // Builds the episode pager for the top-ranked source before the tile adapter exists,
            // so the first bind already shows index 0 as selected.
            selectSource(0);
            recyclerView.setAdapter(adapter = new SourceAdapter(columns));
        }
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish() call, so each way of closing the screen plays the same exit
        // animation.
        overridePendingTransition(R.anim.video_select_source_in, R.anim.video_select_source_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the outer root view dismisses the screen just as the close button does.
            case R.id.root_view:
            case R.id.close:
                finish();
                break;
            case R.id.btn:
                // selectedTag is static state written by the episode fragments; empty means no
                // episode has been tapped yet.
                if (TextUtils.isEmpty(EpisodeSelectFragment.selectedTag)) {
                    ToastUtils.show(this, getString(R.string.video_select_play_episode), Toast.LENGTH_SHORT);
                } else {
                    final VideoListBean.SourceListBean bean = sourceList.get(selectedSource);
                    // The tag holds the 1-based episode number, so tag "3" maps to index 2 of the
                    // chosen source's episode_info.
                    int episodeNum = Integer.valueOf(EpisodeSelectFragment.selectedTag);//从1开始
                    final VideoListBean.EpisodeInfoBean info;
                    try {
                        info = bean.getEpisode_info().get(episodeNum - 1);//因为集数从第一集开始，所以需要减一才是正确的下标
                    } catch (Exception e) {
                        return;
                    }
                    String feedId = info.getFeed_id();

                    String startUri = info.getStart_uri();
                    String startProtocol = info.getStart_protocol();

                    // Each launch branch reports the click event with the same core fields and
                    // differs in the page id, the plugin package it names and the launcher it
                    // calls.
                    if ("web".equals(startProtocol)) {
                        HashMap<String, String> params = StatParamsBuilder.buildStatParams(
                                "m_feed_entertainment_source", "p_plugin",
                                null, "i_entertainment_confirm", null);
                        params.put("feed_id", videoListBean.getVideo_id());
                        params.put("section", videoListBean.getVideo_channel());
                        params.put("package_name", bean.getPackage_name());
                        params.put("episode_num", info.getEpisode_num());
                        params.put("plugin_package_name", "mixiaba.com.Browser");
                        params.put("source", TextUtils.isEmpty(bean.getFeed_id()) ? "video" : bean.getFeed_id());

                        params.put("local_click_from", RequestParams.buildFromTag(mFrom, videoListBean.getVideo_id(), feedId 
                                ,videoListBean.position));
                        EventTracker.onEvent("u_click_start_launch_plugin", params);

                        // The channel type is stored in the static PageTag before the launch; the
                        // installed-plugin branch below sets it too.
                        PageTag.currentType = channelType;
                        PluginBrowserLauncher.openPluginBrowser(this, startUri, null);

                        VideoPlayTracker.trackPlay(videoListBean.getVideo_id(), videoListBean.getVideo_channel(), feedId, bean.getPackage_name(),
                                startProtocol, info.getEpisode_num());
                        // After a successful launch the selector closes; the not-installed path
                        // below leaves it open.
                        finish();
                    } else if ("web_x5".equals(startProtocol)) {
                        HashMap<String, String> params = StatParamsBuilder.buildStatParams(
                                "m_feed_entertainment_source", "p_webview",
                                null, "i_entertainment_confirm", null);
                        params.put("feed_id", videoListBean.getVideo_id());
                        params.put("section", videoListBean.getVideo_channel());
                        params.put("package_name", bean.getPackage_name());
                        params.put("episode_num", info.getEpisode_num());
                        params.put("plugin_package_name", "c.l.a.webview");
                        params.put("source", TextUtils.isEmpty(bean.getFeed_id()) ? "video" : bean.getFeed_id());

                        params.put("local_click_from", RequestParams.buildFromTag(mFrom, videoListBean.getVideo_id(), feedId
                        ,videoListBean.position));
                        params.put("target_url", startUri);

                        EventTracker.onEvent("u_click_start_launch_plugin", params);

                        Map<String, String> extras = new HashMap<>();
                        // A blank episode feed id is replaced with "video", the same default the
                        // stat params use for the source's feed id.
                        extras.put("feed_id", TextUtils.isEmpty(feedId) ? "video" : feedId);
                        // The callback adds download, scheme-support, package, channel and from
                        // extras to the intent before the X5 web view activity starts.
                        X5WebViewActivity.startWebViewActivity(this, startUri, new X5WebViewActivity.StartPreCall() {
                            @Override
                            public void callIntent(Intent intent) {
                                intent.putExtra("downloadTag", AppConfig2.downloadTag);
                                intent.putExtra("schemeSupport", true);
                                intent.putExtra("packageName", bean.getPackage_name());
                                intent.putExtra("channel_type", channelType);
                                intent.putExtra("from", RequestParams.buildFromTag(mFrom, videoListBean.getVideo_id(), bean.getFeed_id(), videoListBean.position));

                                X5WebViewActivity.setFrom(intent, RequestParams.buildFromTag(mFrom, videoListBean.getVideo_id(), bean.getFeed_id(), videoListBean.position), extras);
                            }
                        });
                        VideoPlayTracker.trackPlay(videoListBean.getVideo_id(), videoListBean.getVideo_channel(), feedId, bean.getPackage_name(),
                                startProtocol, info.getEpisode_num());
                        finish();
                    } else {//其它插件区分是否安装，没安装的先下载
                        boolean installed = false;
                        try {
                            installed = PluginManager2.getInstance().isInstalled(bean.getPackage_name());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        PageTag.currentType = channelType;
                        // A RemoteException from the install check leaves installed false, which
                        // sends the user down the download path.
                        if (installed) {
                            HashMap<String, String> params = StatParamsBuilder.buildStatParams(
                                    "m_feed_entertainment_source", "p_plugin",
                                    null, "i_entertainment_confirm", null);
                            params.put("feed_id", videoListBean.getVideo_id());
                            params.put("section", videoListBean.getVideo_channel());
                            params.put("package_name", bean.getPackage_name());
                            params.put("episode_num", info.getEpisode_num());
                            params.put("plugin_package_name", bean.getPackage_name());
                            params.put("source", TextUtils.isEmpty(bean.getFeed_id()) ? "video" : bean.getFeed_id());
                            params.put("local_click_from", RequestParams.buildFromTag(mFrom, videoListBean.getVideo_id(), feedId
                            ,videoListBean.position));
                            EventTracker.onEvent("u_click_start_launch_plugin", params);

                            PluginLaunchManager.startByProtocol(this, startProtocol, startUri);
                            // Sets the static VideoClickHelper.enabled flag right after the plugin
                            // is started by protocol.
                            VideoClickHelper.enabled = true;

                            VideoPlayTracker.trackPlay(videoListBean.getVideo_id(), videoListBean.getVideo_channel(), feedId, bean.getPackage_name(),
                                    startProtocol, info.getEpisode_num());
                            finish();
                        } else {
                            final String pkg = bean.getPackage_name();
                            // The call is kept in apkRequest so onDestroy can cancel it if the
                            // screen closes before the reply.
                            apkRequest = ApiClient.getInstance().api.searchApkInfoByName(pkg, null, null);

                            apkRequest.enqueue(new ResponseCallback() {
                                @Override
                                public void OnSucceed(String result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        SuperApk apk = SuperApk.fromJson(jsonObject);
                                        if (apk != null) {
                                            String downloadUrl = apk.getApkUrl();
                                            String filename = apk.getPackageName() + ".apk";
                                            // The download is stored as "<packageName>.apk" using
                                            // the package name from the server reply, then the
                                            // download manager screen opens with the episode's
                                            // start URI.
                                            DownloadManager.getInstance().downloadFile(VideoSelectSourceAndEpisodeActivity.this, apk.getPackageName(), apk.getAppName(), downloadUrl, filename, false);
                                            ApkDownloadManagerActivity.startDownalodActivity(VideoSelectSourceAndEpisodeActivity.this, false, pkg, apk.getAppName(), apk.getIconUrlOrDefault(), false, 0.0, startUri);
                                        } else {
                                            // A null parse result, a JSON error and a network
                                            // failure all show the same failure toast; the
                                            // application context is used for each toast.
                                            ToastUtils.show(AppBoxApplication.getAppContext(), getString(R.string.get_apk_failed_notify), Toast.LENGTH_SHORT);
                                        }
                                    } catch (Exception e) {
                                        ToastUtils.show(AppBoxApplication.getAppContext(), getString(R.string.get_apk_failed_notify), Toast.LENGTH_SHORT);
                                    }
                                }

                                @Override
                                public void OnFailed(int errCode, String errMsg) {
                                    ToastUtils.show(AppBoxApplication.getAppContext(), getString(R.string.get_apk_failed_notify), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared static tag so the next selector opened does not inherit this screen's
        // episode choice.
        EpisodeSelectFragment.selectedTag = "";
        // Cancelling both pending calls stops their callbacks from touching this activity's views
        // after it is destroyed.
        if (apkRequest != null) {
            apkRequest.cancel();
        }
        if (lastWatchRequest != null) {
            lastWatchRequest.cancel();
        }
    }

    private Call<ResponseBody> apkRequest;

    /**
     * Uses a single view type per adapter instance, fixed at construction from the source count.
     */
    class SourceAdapter extends RecyclerView.Adapter {
        private int viewType = 0;

        public SourceAdapter(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((SourceViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public SourceViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (this.viewType == 0) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_select_source_item_type1, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_select_source_item_type2, parent, false);
            }
            return new SourceViewHolder(itemView);
        }

        /**
         * With view type 1, item n holds sources 2n and 2n+1. Example: 5 sources give items 0–2,
         * and item 2 binds source 4, while the missing source 5 throws and the second column is
         * hidden.
         */
        public void bindHolder(SourceViewHolder holder, int position) {
            if (viewType == 0) {
                holder.bindFirstColumn(sourceList.get(position), position, this);
            } else {
                int index = position * 2;
                holder.bindFirstColumn(sourceList.get(index), index, this);
                index++;
                try {
                    holder.bindSecondColumn(sourceList.get(index), index);
                } catch (Exception e) {
                    holder.hideSecondColumn();
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts items as rows of two when there are more than 2 sources, rounding up: 5
            // sources give 5/2 + 5%2 = 3 items. With 2 or fewer sources each source is its own
            // item.
            int size = sourceList.size();
            if (size > 2) {
                size = size / 2 + size % 2;
            }

            return size;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }
    }

    /**
     * Holds views for both a first and a second source column; view type 0 binds only the first.
     */
    class SourceViewHolder extends BaseViewHolder {
        TextView title, subTitle;
        ImageView icon, selectBtn;
        View contentView;

        TextView secondTitle, secondSubTitle;
        ImageView secondIcon, secondSelectBtn;
        View secondContentView;

        @Override
        public void setUpView(Object obj, int position, RecyclerView.Adapter adapter) {
            bindFirstColumn((VideoListBean.SourceListBean) obj, position, adapter);
        }

        SourceViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            subTitle = (TextView) itemView.findViewById(R.id.sub_title);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            selectBtn = (ImageView) itemView.findViewById(R.id.select_btn);
            contentView = itemView.findViewById(R.id.content_view);

            secondTitle = (TextView) itemView.findViewById(R.id.title1);
            secondSubTitle = (TextView) itemView.findViewById(R.id.sub_title1);
            secondIcon = (ImageView) itemView.findViewById(R.id.icon1);
            secondSelectBtn = (ImageView) itemView.findViewById(R.id.select_btn1);
            secondContentView = itemView.findViewById(R.id.content_view1);
        }

        /**
         * position is the index into sourceList, not the adapter position, so it is compared
         * directly with selectedSource.
         */
        public void bindFirstColumn(final VideoListBean.SourceListBean bean, final int position, final RecyclerView.Adapter adapter) {
            title.setText(bean.getApp_name());
            // Mobile-site sources show a local play icon; other sources load an icon URL built
            // from the package name, with a default image as placeholder.
            if (bean.isIs_msite()) {
                icon.setImageResource(R.drawable.vido_play);
            } else {
                ImageLoader2.display(icon, SuperApk.pluginIconUrl(bean.getPackage_name()), R.drawable.app_default_icon);
            }
            contentView.setSelected(selectedSource == position);
            selectBtn.setVisibility(selectedSource == position ? View.VISIBLE : View.GONE);

            boolean installed0 = false;
            try {
                installed0 = PluginManager2.getInstance().isInstalled(bean.getPackage_name());
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // The install-needed prefix is dropped for installed plugins and for web or web_x5
            // sources, since those open without an install.
            String prefix = (installed0 || "web".equals(bean.getStart_protocol()) || "web_x5".equals(bean.getStart_protocol()))?""
                        :"(需安装)";
            // Builds the subtitle as prefix + free_tag + "、" + skip_ad, for example "" + "Free" +
            // "、" + "No ads" → "Free、No ads"; with no free_tag it is just prefix + skip_ad.
            String free_tag;
            if (TextUtils.isEmpty(bean.getFree_tag())) {
                free_tag = prefix + bean.getSkip_ad();
            } else {
                free_tag = prefix + bean.getFree_tag();
                if (!TextUtils.isEmpty(bean.getSkip_ad())) {
                    free_tag = free_tag + "、" + bean.getSkip_ad();
                }
            }

            if (TextUtils.isEmpty(free_tag)) {
                subTitle.setVisibility(View.GONE);
            } else {
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setText(free_tag);
            }

            // selectSource rebuilds the episode pager for the tapped source, and the adapter
            // refresh moves the highlight to the new tile.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSource(position);
                    selectedSource = position;
                    VideoSelectSourceAndEpisodeActivity.this.adapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * INVISIBLE rather than GONE keeps the empty slot's space so an odd last item keeps the
         * same layout as full rows; the listener is cleared so the blank slot cannot change the
         * selection.
         */
        public void hideSecondColumn() {
            secondContentView.setVisibility(View.INVISIBLE);
            secondContentView.setOnClickListener(null);
        }

        /**
         * Does the same work as bindFirstColumn for the second slot, and makes the slot visible
         * again in case a reused holder had hidden it.
         */
        public void bindSecondColumn(final VideoListBean.SourceListBean bean, final int position) {
            secondContentView.setVisibility(View.VISIBLE);

            secondTitle.setText(bean.getApp_name());
            if (bean.isIs_msite()) {
                secondIcon.setImageResource(R.drawable.vido_play);
            } else {
                ImageLoader2.display(secondIcon, SuperApk.pluginIconUrl(bean.getPackage_name()), R.drawable.app_default_icon);
            }
            secondContentView.setSelected(selectedSource == position);
            secondSelectBtn.setVisibility(selectedSource == position ? View.VISIBLE : View.GONE);

            boolean installed1 = false;
            try {
                installed1 = PluginManager2.getInstance().isInstalled(bean.getPackage_name());
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            String prefix1 = (installed1 || "web".equals(bean.getStart_protocol()) || "web_x5".equals(bean.getStart_protocol()))?""
                    :"(需安装)";
            String free_tag2;
            if (TextUtils.isEmpty(bean.getFree_tag())) {
                free_tag2 = prefix1 + bean.getSkip_ad();
            } else {
                free_tag2 = prefix1 + bean.getFree_tag();
                if (!TextUtils.isEmpty(bean.getSkip_ad())) {
                    free_tag2 = free_tag2 + "、" + bean.getSkip_ad();
                }
            }

            if (TextUtils.isEmpty(free_tag2)) {
                secondSubTitle.setVisibility(View.GONE);
            } else {
                secondSubTitle.setVisibility(View.VISIBLE);
                secondSubTitle.setText(free_tag2);
            }

            secondContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSource(position);
                    selectedSource = position;
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void selectSource(int source) {
        // Tapping the source that is already selected does nothing, so the pager and tabs are not
        // rebuilt.
        if (source == selectedSource) {
            return;
        }
        selectedSource = source;

        int currentSelectTab = viewPager.getCurrentItem();
        VideoListBean.SourceListBean bean = sourceList.get(selectedSource);
        // A source with no episode list counts as 0 episodes, which still yields one page.
        final int episodes = bean.getEpisode_info() == null ? 0 : bean.getEpisode_info().size();
        if (currentSelectTab > getPageCount(episodes)) {
            currentSelectTab = 0;
        }
        String logMsg = "episodes=" + episodes + "  currentSelectTab=" + currentSelectTab + "  viewPager.getCurrentItem()=" + viewPager.getCurrentItem();

        // Keeps up to 5 pages on each side in memory so swiping across episode pages does not
        // recreate their fragments.
        viewPager.setOffscreenPageLimit(5);
        int currentItem;
        // On first load the tab comes from the bean's watch_episode_num, which is also stored as
        // the static playing tag. Later source switches try to keep the current pager index;
        // ViewPager clamps an index beyond the new page count.
        if (firstLoad) {
            currentItem = selectTabByLastWatchNum(episodes, videoListBean.getWatch_episode_num());
            EpisodeSelectFragment.playingTag = videoListBean.getWatch_episode_num();
        } else {
            currentItem = viewPager.getCurrentItem();
        }

        // The one pager adapter is reused and refilled with the new source's episodes; setting it
        // on the ViewPager again makes the pages rebuild from that data.
        if (pagerAdapter == null) {
            pagerAdapter = new SourcePagerAdapter(getSupportFragmentManager());
        }
        pagerAdapter.updateSelection(episodes, bean);

        viewPager.setAdapter(pagerAdapter);

        if (titleAdapter == null) {
            titleAdapter = new EpisodeTitleAdapter();
        }
        titleAdapter.setEpisodeCount(episodes);
        // A new navigator is built for every source change so the tab strip matches the new page
        // count, and it is then bound to the pager.
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setScrollPivotX(0.25F);

        navigator.setAdapter(titleAdapter);
        magicIndicator.setNavigator(navigator);

        ViewPagerHelper.bind(magicIndicator, viewPager);

        viewPager.setCurrentItem(currentItem);

        // The server's last-watch answer can move the tab again after the local guess above.
        if (firstLoad) {
            loadLastWatchEpisode(episodes, videoListBean.getVideo_id());
        }
        firstLoad = false;
    }

    /**
     * Finds the page whose range contains the episode number by parsing the "start-end" or single
     * "n" strings from getPageRange. Example: 45 episodes and num 33 give ranges "1-20", "21-40",
     * "41-45", so the result is 1. A number that is not numeric or lies in no range gives 0.
     */
    private static int selectTabByLastWatchNum(int episodes, String watch_episode_num) {
        try {
            int num = Integer.valueOf(watch_episode_num);
            int pageCount = getPageCount(episodes);
            for (int item = 0; item < pageCount; item++) {
                String pageRange = getPageRange(episodes, item);
                String[] split = pageRange.split("-");
                int start = Integer.valueOf(split[0]);
                int end = start;
                if (split.length > 1) {
                    end = Integer.valueOf(split[1]);
                }

                if (num >= start && num <= end) {
                    return item;
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Rounds episodes/20 up, with a minimum of one page: 40 → 2, 41 → 3, and 0 → 1.
     */
    public static int getPageCount(int episodes) {
        if (episodes <= 20) {
            return 1;
        } else {
            if (episodes % 20 == 0) {
                return episodes / 20;
            }

            return episodes / 20 + 1;
        }
    }

    /**
     * Labels use 1-based episode numbers. Example: 45 episodes, index 2 → start 41, end min(60,
     * 45) = 45 → "41-45". With 41 episodes the last page holds a single episode and is labelled
     * "41". With 20 or fewer episodes index is ignored, giving "1-n", or "1" when there is exactly
     * one.
     */
    public static String getPageRange(int episodes, int index) {
        if (episodes <= 20) {
            if (episodes == 1) {
                return "1";
            } else {
                return "1-" + episodes;
            }
        } else {
            int startIndex = index * 20;
            int startNum = startIndex + 1;
            if (startNum == episodes) {
                return "" + startNum;
            }

            int endIndex = startIndex + 20;
            if (endIndex > episodes) {
                endIndex = episodes;
            }

            return startNum + "-" + endIndex;
        }
    }

    /**
     * Returns the 0-based slice for page index, matching getPageRange: with 45 episodes, index 2 →
     * subList(40, 45). With 20 or fewer episodes the whole list is returned whatever the index. It
     * expects the list to hold at least episodes items, which holds when the count comes from the
     * list size as in selectSource.
     */
    public static List<VideoListBean.EpisodeInfoBean> getEpisodeSubList(VideoListBean.SourceListBean bean, int episodes, int index) {
        if (episodes <= 20) {
            if (episodes == 1) {
                return bean.getEpisode_info();
            } else {
                return bean.getEpisode_info();
            }
        } else {
            List<VideoListBean.EpisodeInfoBean> list = bean.getEpisode_info();
            int startIndex = index * 20;
            // A start equal to the episode count gives an empty tail slice rather than an
            // out-of-range error.
            if (startIndex == episodes) {
                return list.subList(startIndex, list.size());
            }

            int endIndex = startIndex + 20;
            if (endIndex > episodes) {
                endIndex = episodes;
            }


            return list.subList(startIndex, endIndex);
        }
    }

    /**
     * Supplies one tab per 20-episode page, labelled with its range; tapping a tab moves the
     * ViewPager to that page.
     */
    class EpisodeTitleAdapter extends NavigatorAdapter {
        private int episodeCount = 0;

        private EpisodeTitleAdapter() {
        }

        /**
         * Must be set before the navigator asks for its count; selectSource does this just before
         * attaching the adapter.
         */
        public void setEpisodeCount(int episodeCount) {
            this.episodeCount = episodeCount;
        }

        @Override
        public int getCount() {
            return getPageCount(episodeCount);
        }

        @Override
        public PagerTitleView getTitleView(final Context context, final int index) {
            ColorPagerTitleView titleView = new ColorPagerTitleView(context);
            titleView.setNormalColor(Color.parseColor("#202437"));
            titleView.setSelectedColor(Color.parseColor("#7363ff"));
            titleView.setText(getPageRange(episodeCount, index));
            // getDimension already returns pixels, so the size is applied in pixel units to avoid
            // scaling it twice.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoSelectSourceAndEpisodeActivity.this.getResources().getDimension(
                    R.dimen.font_size_14dp));
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            return titleView;
        }

        @Override
        public PagerIndicator getIndicator(Context context) {
            // The indicator is a filled background wrapped around the selected tab's text, padded
            // by 1dp vertically and 8dp horizontally.
            WrapPagerIndicator indicator = new WrapPagerIndicator(context);
            indicator.setVerticalPadding(DensityUtils.dip2px(context, 1.0));
            indicator.setHorizontalPadding(DensityUtils.dip2px(context, 8.0));
            indicator.setFillColor(Color.parseColor("#f6f6f6"));
            return indicator;
        }
    }

    /**
     * The episode count is captured when the first source is set up, so a reply that arrives after
     * a source switch still picks its tab using the first source's count.
     */
    private void loadLastWatchEpisode(final int episodes, String videoId) {
        lastWatchRequest = ApiClient.getInstance().api.requestLastWatch(UserManager.getInstance().getUserToken(), videoId);
        lastWatchRequest.enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {

                try {
                    JSONObject jo = new JSONObject(result);
                    String errcode = jo.optString("code");
                    String watch_episode_num = jo.optString("watch_episode_num");
                    
                    // Only a "success" code moves the tab; any other code, a parse error or a
                    // failed call keeps the tab chosen from the bean.
                    if ("success".equals(errcode)) {
                        int i = VideoSelectSourceAndEpisodeActivity.selectTabByLastWatchNum(episodes, watch_episode_num);
                        // The server's episode number replaces the bean's value in the static
                        // playing tag, and the pager adapter is refreshed after the tag changes.
                        EpisodeSelectFragment.playingTag = watch_episode_num;
                        if (viewPager != null) {
                            viewPager.setCurrentItem(i);
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int errCode, String errMsg) {
            }
        });
    }
}

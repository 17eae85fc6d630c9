/*
 * Shows a horizontal strip of video category tabs fetched from the network, with one video list
 * fragment per category below it. onCreate reads the channel type and calls loadTabs. On success,
 * loadTabs's callback builds tabs and the adapter, then either shows the first tab or, after
 * recreation, reattaches the fragments the fragment manager restored. Tapping a tab updates
 * selectedIndex, redraws the strip and calls showTab, which reuses or creates a fragment cached by
 * video type and swaps it in by hiding the current one. The callback, the adapter and the click
 * handlers all share tabs, fragmentCache and currentFragment.
 */
package c.l.a.video.youkuvideogroup;

import IxdaLor.ApiClient;
import IxdaLor.JsonUtils;
import IxdaLor.NetworkUtils;
import IxdaLor.ResponseCallback;
import IxdaLor.StringUtils;
import IxdaLor.TypeReference;
import IxdaLor.YoukuBaseActivity;
import IxdaLor.YoukuVideoListFragment2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YoukuVideoGroupActivity extends YoukuBaseActivity implements View.OnClickListener {
    public static void start(Context context, String videoType, String title,String channe_type) {
        Intent starter = new Intent(context, YoukuVideoGroupActivity.class);
        starter.putExtra("key_video_type", videoType);
        starter.putExtra("key_video_title", title);
        starter.putExtra("key_channel_type", channe_type);
        // An empty or null videoType falls back to hotMovie, so the tag becomes
        // "feed,feed_hotMovie".
        setFrom(starter,"feed,feed_" + (TextUtils.isEmpty(videoType) ? "hotMovie" : videoType),null);
        context.startActivity(starter);
    }
    /**
     * Keyed by video type; showTab uses the same string as the fragment manager tag, which is how
     * the restore path finds fragments again.
     */
    private HashMap<String, YoukuVideoListFragment2> fragmentCache = new HashMap<>();
    private RecyclerView tabRecyclerView;
    private RelativeLayout titleBar;
    private String channelType;
    private YoukuVideoTabEntity tabEntity;
    /**
     * Index into tabs of the highlighted tab; it starts at 0 to match the first tab shown on a
     * fresh start.
     */
    private int selectedIndex = 0;
    private List<VideoTab> tabs = new ArrayList<>();
    /**
     * Kept because the tabs arrive asynchronously; the success callback uses null here to choose
     * between a fresh start and restoring fragments.
     */
    private Bundle savedState;
    private YoukuVideoListFragment2 currentFragment;
    @Override
    public View createContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.video_youku_group_layout, null);
        tabRecyclerView = (RecyclerView) view.findViewById(R.id.centerView);
        titleBar = view.findViewById(R.id.title_bar);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null; it is passed into every fragment's arguments, and only a non-blank value
        // enables the float window and sets the channel type.
        channelType = getIntent().getStringExtra("key_channel_type");
        if (StringUtils.isNotBlank(channelType)) {
            setShowReadFloatWindow(true);
            setChannel_type(channelType);
        }
        // Assigned before loadTabs so the later callback sees it.
        savedState = savedInstanceState;
        loadTabs();
    }

    public void loadTabs() {
        ApiClient.getInstance().api.getTabList().enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                tabEntity = (YoukuVideoTabEntity) JsonUtils.fromJson(result, new TypeReference<YoukuVideoTabEntity>() {
                }.type);
                // A parse failure or missing data returns without changing the content state, and
                // an empty list also skips all setup.
                if (tabEntity == null || tabEntity.getData() == null) {
                    return;
                }
                if (tabEntity.getData().size() > 0) {
                    showContentOnly();
                    tabRecyclerView.setHasFixedSize(true);
                    tabRecyclerView.setLayoutManager(
                            new LinearLayoutManager(YoukuVideoGroupActivity.this, LinearLayoutManager.HORIZONTAL, false));
                    // Tabs follow the server order, and two entries with the same type would share
                    // one cached fragment.
                    for (int i = 0; i < tabEntity.getData().size(); i++) {
                       VideoTab video=new VideoTab(tabEntity.getData().get(i).getVideo_title(),tabEntity.getData().get(i).getVideo_type());
                        tabs.add(video);
                    }
                    tabRecyclerView.setAdapter(new TabAdapter());
                    // Any exception from this block is only printed, leaving the strip shown with
                    // whatever fragment state was reached.
                    try {
                        if (savedState == null) {
                            // 把第一个TAB页的视频列表页显示出来
                            showTab(tabs.get(0).type, tabs.get(0).title);
                        } else {
                            // Activity重建后，恢复现场，将之前的Fragment设置回去('隐藏'和'显示')
                            boolean hasShowLatest = false;
                            for (int i = 0; i < tabs.size(); i++) {
                                // Only tabs that had been added through showTab carry a fragment
                                // under their type tag, so the others yield null and are skipped.
                                YoukuVideoListFragment2 tabFragment = (YoukuVideoListFragment2) getSupportFragmentManager().findFragmentByTag(tabs.get(i).type);
                                if (tabFragment != null) {
                                    fragmentCache.put(tabs.get(i).type, tabFragment);
                                    // 第一个找到的视为当前的(这样处理不严谨严格，根本问题在于没有TAB栏的'当前'状态的持久化)
                                    if (!hasShowLatest) {
                                        hasShowLatest = true;
                                        currentFragment = tabFragment;
                                        getSupportFragmentManager().beginTransaction().show(tabFragment).commitAllowingStateLoss();
                                    } else {
                                        getSupportFragmentManager().beginTransaction().hide(tabFragment).commitAllowingStateLoss();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void OnFailed(int errCode, String result) {
                // A network lost while the tabs loaded shows the network error.
                networkConnected = NetworkUtils.isNetworkConnected(YoukuVideoGroupActivity.this);
                refreshContentState();
            }
        });
    }

    // 显示指定类型的视频列表页，Fragment按类型缓存复用
    private void showTab(String type, String title) {
        // A tab visited before gets back its same fragment instance instead of a new one.
        YoukuVideoListFragment2 fragment = fragmentCache.get(type);
        if (fragment == null) {
            fragment = new YoukuVideoListFragment2();
            Bundle args = new Bundle();
            args.putString("key_video_type", type);
            args.putString("key_video_title", title);
            args.putString("key_channel_type", channelType);
            fragment.setArguments(args);
            fragmentCache.put(type, fragment);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // First call: nothing is shown yet, so the fragment is just added. A different fragment
        // hides the current one and is added on its first visit or shown if already added. The
        // same fragment returns early, leaving the visibility hints alone.
        if (currentFragment == null) {
            transaction.add(R.id.fragment_container, fragment, type).commitAllowingStateLoss();
        } else if (currentFragment != fragment) {
            if (!fragment.isAdded()) {
                transaction.hide(currentFragment).add(R.id.fragment_container, fragment, type).commitAllowingStateLoss();
            } else {
                transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
            }
        } else {
            return;
        }
        // Hints are updated after committing, so the new fragment gets true and the one it
        // replaced gets false.
        fragment.setUserVisibleHint(true);
        if (currentFragment != null) {
            currentFragment.setUserVisibleHint(false);
        }
        currentFragment = fragment;
    }


    class TabViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        TabViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }

    }

    class VideoTab {

        public VideoTab(String title, String type) {
            this.title = title;
            this.type = type;
        }

        public String title;
        public String type;
    }

    /**
     * Renders one item per entry in tabs; every item reads selectedIndex to pick its styling.
     */
    class TabAdapter extends RecyclerView.Adapter {

        private TabAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTabHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTab((TabViewHolder) holder, position);
        }

        public TabViewHolder createTabHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(YoukuVideoGroupActivity.this).inflate(R.layout.item_text_index_for_video, parent, false);
            TabViewHolder holder = new TabViewHolder(view);
            return holder;
        }

        /**
         * The selected position gets larger text and its own color, and the other positions get
         * smaller text in a second color. The final position is captured by the click listener
         * below.
         */
        public void bindTab(TabViewHolder holder, final int position) {
            holder.nameView.setText(tabs.get(position).title);
            if (position == selectedIndex) {
                holder.nameView.setTextSize(20);
                holder.nameView.setTextColor(Color.parseColor("#7363FF"));
            } else {
                holder.nameView.setTextSize(16);
                holder.nameView.setTextColor(Color.parseColor("#999999"));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab that is already selected does nothing.
                    if (position == selectedIndex) {
                        return;
                    }
                    selectedIndex = position;
                    // Rebinding every item moves the highlight from the old tab to the new one
                    // before the fragment swaps.
                    notifyDataSetChanged();
                    showTab(tabs.get(position).type, tabs.get(position).title);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public HashMap<String, String> getParams_2() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Back finishes the activity, and a title bar tap scrolls the current list to position 0
        // if a fragment is shown.
        switch (v.getId()) {
            case R.id.back:

                finish();
                break;
            case R.id.title_bar:
                if (currentFragment != null) {
                    currentFragment.scrollTo(0);
                }
                break;
        }
    }
}

/*
 * Video tab page with a "recommend" page and, when the follow flag from AppConfigManager equals
 * "1", a second "attention" page in a view pager. Visibility hints and lifecycle callbacks start
 * or stop playback on the current page and drive ReadTimeManager's read timer and entry reports. A
 * config listener added in onCreateView rebuilds the tabs and adapter whenever it fires. A local
 * account-state receiver is registered on first resume and unregistered in onDestroyView.
 */
package IxdaLor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import c.l.a.R;
import c.l.a.feed.CustomViewPager;
import c.l.a.views.FloatWindowFragment;

import java.util.ArrayList;

public class SmallVideoTabFragment extends FloatWindowFragment {

    private CustomViewPager viewPager;
    private TabLayout tabLayout;

    private View rootView;
    private ArrayList<String> tabTitles;
    /**
     * True only when the follow flag is "1"; decides whether a second tab exists.
     */
    private boolean showAttention = false;
    private TabRefreshCallback refreshCallback;
    private VideoPagerAdapter pagerAdapter;
    private String sourceTag = "tab_bottom_video";
    /**
     * Ensures the "small_video" entry report from setUserVisibleHint fires only on the first
     * visible hint after creation.
     */
    private boolean firstVisit = true;
    private SmallVideoFragment recommendFragment;
    private AttentionVideoFragment attentionFragment;
    /**
     * Set only by setUserVisibleHint once the view exists; onResume resumes playback only when it
     * is true.
     */
    private boolean userVisible;
    private AccountStateReceiver accountReceiver;

    @Override
    public String getPageId() {
        return null;
    }

    /**
     * Until onCreateView has set rootView, hints are ignored and userVisible keeps its previous
     * value.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView == null) {
            return;
        }
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            // Later visible hints still resume playback but send no further entry report.
            if (firstVisit) {
                firstVisit = false;
                ReadTimeManager.reportEntry("small_video");
            }
            resumePlay();
        } else {
            pausePlay();
        }
    }

    /**
     * Resume restarts playback and reports entry only when the page is user-visible. The receiver
     * is created once, guarded by the null check, and stays registered across pauses.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            resumePlay();
            ReadTimeManager.reportEntry("small_video");
        }
        if (accountReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_refresh_account_state");
            accountReceiver = new AccountStateReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(accountReceiver, intentFilter);
        }
    }

    /**
     * Playback pauses and the read timer stops on every pause, whether or not the page was
     * visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlay();
        ReadTimeManager.stopReadTimer(true);
    }

    /*
     * 恢复视频播放
     */
    private void resumePlay() {
        // Any exception from starting playback or refreshing data is swallowed, so a failure here
        // does not interrupt the hint or lifecycle callback.
        try {
            startPlay();
            refreshVideoData();
        } catch (Exception e) {
        }
    }

    /**
     * Page 0 is the recommend fragment; any other index is the attention fragment. A fragment not
     * yet created by the adapter is skipped.
     */
    public void startPlay() {
        try {
            if (0 == viewPager.getCurrentItem()) {
                if (recommendFragment != null) {
                    recommendFragment.handlePlay();
                }
            } else {
                if (attentionFragment != null) {
                    attentionFragment.handlePlay();
                }
            }
        } catch (Exception e) {
            String error = "startPlay error:" + e.getMessage();
            Log.e("SmallVideoTabFragment", error, e);
        }
    }

    /**
     * Stops video and then notifies ReadTimeManager of the pause; exceptions are swallowed.
     */
    private void pausePlay() {
        try {
            stopPlay();
            ReadTimeManager.onActivityPaused();
        } catch (Exception e) {
        }
    }

    /*
     * 停止视频播放
     */
    private void stopPlay() {
        try {
            // All videos are released first; then the current page's snap view reference is
            // cleared.
            VideoConfig.releaseAllVideos();
            if (0 == viewPager.getCurrentItem()) {
                if (recommendFragment != null) {
                    recommendFragment.currentSnapView = null;
                }
            } else {
                if (attentionFragment != null) {
                    attentionFragment.currentSnapView = null;
                }
            }
        } catch (Exception e) {
            String error = "stopPlay error:" + e.getMessage();
            Log.e("SmallVideoTabFragment", error, e);
        }
    }


    @Override
    public void onDestroyView() {
        // When VideoConfig.backPress() returns true, only super.onDestroyView() runs and the
        // rest of the teardown below is skipped.
        if (VideoConfig.backPress()) {
            super.onDestroyView();
            return;
        }
        super.onDestroyView();
        // Removes the config listener so TabRefreshCallback cannot run against this view after it
        // is destroyed.
        AppConfigManager.removeListener(refreshCallback);
        if (accountReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(accountReceiver);
            accountReceiver = null;
        }
        VideoConfig.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReadTimeManager.stopReadTimer(true);
    }

    /**
     * Re-reads the follow flag and rebuilds titles, tab visibility and a new pager adapter. The
     * boolean argument is not used.
     */
    class TabRefreshCallback implements BooleanCallback {
        @Override
        public void call(boolean b) {
            // The same flag test as onCreateView, so turning the flag on or off adds or removes
            // the attention tab.
            showAttention = "1".equalsIgnoreCase(AppConfigManager.getInstance().getVideoFollowFlag());
            if (tabTitles == null) {
                tabTitles = new ArrayList<>();
            } else {
                tabTitles.clear();
            }
            tabLayout = rootView.findViewById(R.id.tabLayout);
            tabTitles.add(getString(R.string.small_video_recommend));
            // The tab bar is hidden first and shown again only when the attention tab is added.
            // With one title the bar stays hidden.
            tabLayout.setVisibility(View.GONE);
            if (showAttention) {
                tabTitles.add(getString(R.string.small_video_attention));
                tabLayout.setVisibility(View.VISIBLE);
            }
            viewPager = rootView.findViewById(R.id.vp_container);
            // Builds a fresh adapter over the current titles, so getCount reflects the new size.
            setupViewPager();
        }
    }

    class AccountStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.isEqual("action_refresh_account_state", intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                "reason_refresh_account_state".equalsIgnoreCase(reason);
            }
        }
    }

    /**
     * Only a logged-in user resumes the read timer and has its tick count reset; otherwise it
     * returns without touching ReadTimeManager.
     */
    private void refreshVideoData() {
        if (!UserManager.getInstance().isLoggedIn()) {
           return;
        }
        ReadTimeManager.onActivityResumed();
        ReadTimeManager.resetReadTickCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFloatWindowShow(true);
    }

    /**
     * Builds the initial titles: recommend always, attention only when the flag is "1".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_small_video_tab, container, false);
        showAttention = "1".equalsIgnoreCase(AppConfigManager.getInstance().getVideoFollowFlag());
        tabTitles = new ArrayList<>();
        tabLayout = rootView.findViewById(R.id.tabLayout);
        tabTitles.add(getString(R.string.small_video_recommend));
        if (showAttention) {
            tabTitles.add(getString(R.string.small_video_attention));
            tabLayout.setVisibility(View.VISIBLE);
        }
        viewPager = rootView.findViewById(R.id.vp_container);
        // The pager and tab layout must both be found before setupViewPager, which uses both.
        setupViewPager();
        // The listener is registered after the first setup, so a later config change rebuilds the
        // tabs.
        refreshCallback = new TabRefreshCallback();
        AppConfigManager.addListener(refreshCallback);
        return rootView;
    }

    /**
     * Creates a new adapter on the child fragment manager and binds the tab bar to the pager; this
     * replaces any earlier adapter.
     */
    private void setupViewPager() {
        pagerAdapter = new VideoPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The tab layout's first child is cast to LinearLayout so dividers can be drawn between
        // the tabs; the padding value is in pixels.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerPadding(55);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sp_exposure_select));
    }

    /**
     * Creates the page fragments and keeps references to them so startPlay and stopPlay can reach
     * the current page.
     */
    public class VideoPagerAdapter extends FragmentPagerAdapter {

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Index 0 yields a new recommend fragment and any other index a new attention fragment;
         * each call replaces the stored reference.
         */
        @Override
        public Fragment getItem(int i) {
            if (0 == i) {
                recommendFragment = SmallVideoFragment.newInstance(0, null, sourceTag);
                return recommendFragment;
            } else {
                attentionFragment = AttentionVideoFragment.newInstance(0, null, sourceTag);
                return attentionFragment;
            }
        }

        /**
         * Either 1 or 2, matching the titles built in onCreateView or TabRefreshCallback.
         */
        @Override
        public int getCount() {
            return tabTitles.size();         //长度
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

}

/*
 * Runs a full-screen short-video pager. It reads a video list, a start position and an optional
 * source tag from the launching Intent. Entries of type 1 are swapped for items cached in
 * SmallVideoListActivity.adEntityArray, and that cache is then cleared. A ViewPager always has a
 * recommend tab, plus a follow tab when the remote follow flag is "1". A RefreshListener
 * registered with AppConfigManager rebuilds the tabs and adapter whenever config refreshes, and
 * onDestroy unregisters it. Lifecycle callbacks forward resume, pause and destroy to
 * VideoPlayerView and ReadTimeManager.
 */
package c.l.a.video.smallvideo;

import IxdaLor.UserManager;
import IxdaLor.ReadTimeManager;
import IxdaLor.BooleanCallback;
import IxdaLor.AppConfigManager;
import IxdaLor.AttentionVideoFragment;
import IxdaLor.SmallVideoFragment;
import IxdaLor.VideoPlayerView;
import IxdaLor.StatusBarHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.feed.CustomViewPager;
import c.l.a.video.smallvideo.bean.VideoAdEntity;
import c.l.a.video.smallvideo.videolist.SmallVideoListActivity;
import c.l.a.views.AppBoxBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SmallVideoActivity extends AppBoxBaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Read from the "VideoList" extra and handed unchanged to whichever fragment a tab creates;
     * stays null when the extra is absent.
     */
    private List<VideoAdEntity> videoList;
    /**
     * Index of the video to open at; getInt returns 0 when the extra is missing.
     */
    private int initPosition;
    /**
     * Null unless the four-argument start was used; onBackPressed compares it with
     * "video_new_home_card".
     */
    private String source;

    private TabLayout tabLayout;
    private CustomViewPager viewPager;

    private ArrayList<String> tabTitles;
    private SmallVideoPagerAdapter pagerAdapter;

    private RefreshListener refreshListener;

    /**
     * True only when the follow flag equals "1", ignoring case; this decides whether the adapter
     * has one tab or two.
     */
    private boolean attentionEnabled = false;

    /**
     * 启动短视频
     *
     * @param context   上下文
     * @param position  视频位置
     * @param videoList 视频列表
     */
    public static void start(Context context, int position, ArrayList videoList) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SmallVideoActivity.class);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK makes
        // startActivity throw, so service or application contexts get the flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (videoList != null) {
            // The list is read back with getSerializable, so its elements must be Serializable.
            intent.putExtra("VideoList", videoList);
        }
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * 启动短视频，并带上来源
     *
     * @param context
     * @param position
     * @param videoList
     * @param source
     */
    public static void start(Context context, int position, ArrayList videoList, String source) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SmallVideoActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (videoList != null) {
            intent.putExtra("VideoList", videoList);
        }
        intent.putExtra("position", position);
        // Marks the launch source; only this exact string triggers the list-page relaunch in
        // onBackPressed.
        intent.putExtra("video_new_home_card", source);
        context.startActivity(intent);
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate so they are already in place when the base class's
        // onCreate runs.
        setChannel_type("small_video");
        setShowReadFloatWindow(true);
        super.onCreate(savedInstanceState);
        StatusBarHelper.with(this).transparentStatusBar().statusBarDarkFont(true).init();

        attentionEnabled = "1".equalsIgnoreCase(AppConfigManager.getInstance().getVideoFollowFlag());
        if (getIntent() != null && getIntent().getExtras() != null) {
            try {
                // If the extra is missing, videoList is null and videoList.size() below throws;
                // the catch swallows it after initPosition and source have already been read.
                videoList = (List<VideoAdEntity>) getIntent().getExtras().getSerializable("VideoList");
                initPosition = getIntent().getExtras().getInt("position");
                source = getIntent().getExtras().getString("video_new_home_card");
                // The size is read once; each replacement removes and re-inserts at the same
                // index, so the size and the loop bound stay the same.
                int videoListSize = videoList.size();
                for (int i = 0; i < videoListSize; i++) {
                    // 用列表页缓存的条目替换类型为 1 的条目
                    if (videoList.get(i).type == 1) {
                        videoList.remove(i);
                        // The cache index is offset by the start position: with initPosition 3 and
                        // i 2 it is 0+2=2, and with initPosition 12 and i 2 it is 7+2=9. An
                        // out-of-range index throws, which ends the remaining replacements and
                        // skips the clear below.
                        int adNewPosition = (initPosition < 10 ? 0 : initPosition - 5) + i;
                        videoList.add(i, SmallVideoListActivity.adEntityArray.get(adNewPosition));
                    }
                }
                // Clearing the shared cache here means a second launch cannot reuse stale entries;
                // this runs only when every replacement succeeded.
                SmallVideoListActivity.adEntityArray.clear();
            } catch (Exception e) {
            }
        }
        setContentView(R.layout.activity_small_video_tab);
        tabTitles = new ArrayList<>();
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabTitles.add(getString(R.string.small_video_recommend));
        // When the flag is off, the tab layout keeps the visibility it was inflated with.
        if (attentionEnabled) {
            tabTitles.add(getString(R.string.small_video_attention));
            tabLayout.setVisibility(View.VISIBLE);
        }
        viewPager = (CustomViewPager) findViewById(R.id.vp_container);
        viewPager.addOnPageChangeListener(this);
        setupViewPager();

        //设置端配动态刷新的监听器
        refreshListener = new RefreshListener();
        // The listener is kept in a field so this same instance can be removed in onDestroy.
        AppConfigManager.addListener(refreshListener);
        ReadTimeManager.reportEntry("small_video");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        StatusBarHelper.with(this).transparentStatusBar().statusBarDarkFont(true).init();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Ignores its boolean argument. Unlike onCreate, it first sets the tab layout to GONE, so
     * turning the flag off actually hides the tabs. The title list is cleared and refilled in
     * place, and a fresh adapter is installed through setupViewPager.
     */
    class RefreshListener implements BooleanCallback {

        private RefreshListener() {
        }

        @Override
        public void call(boolean b) {
            //重新设置关注入口的显示隐藏
            attentionEnabled = "1".equalsIgnoreCase(AppConfigManager.getInstance().getVideoFollowFlag());
            //重新构造tab标题列表
            if (tabTitles == null) {
                tabTitles = new ArrayList<String>();
            }
            tabTitles.clear();
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            tabTitles.add(getString(R.string.small_video_recommend));
            tabLayout.setVisibility(View.GONE);
            if (attentionEnabled) {
                tabTitles.add(getString(R.string.small_video_attention));
                tabLayout.setVisibility(View.VISIBLE);
            }
            viewPager = (CustomViewPager) findViewById(R.id.vp_container);
            //重新设置ViewPager数据
            setupViewPager();
        }
    }


    private void setupViewPager() {
        // A new adapter on each call makes the pager ask for its fragments again, using the
        // current videoList, initPosition and source.
        pagerAdapter = new SmallVideoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Tabs are created from the adapter's getPageTitle values, so their number follows
        // tabTitles.
        tabLayout.setupWithViewPager(viewPager);
        int space = 55;
        // The TabLayout's first child is the tab strip; dividers are drawn between tabs with 55 px
        // of padding.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerPadding(space);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(AppBoxApplication.getInstance(), R.drawable.sp_exposure_select));
    }


    public class SmallVideoPagerAdapter extends FragmentPagerAdapter {

        public SmallVideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is always the recommend list, and any other position is the follow list;
            // both receive the same list and start index.
            if (position == 0) {
                return SmallVideoFragment.newInstance(initPosition, videoList, source);
            } else {
                return AttentionVideoFragment.newInstance(initPosition, videoList, source);
            }
        }

        @Override
        public int getCount() {
            // 1 or 2, depending on attentionEnabled when the titles were last built.
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exceptions are swallowed so that resume always completes.
        try {
            VideoPlayerView.goOnPlayOnResume();
            // Read-time tracking resumes only for logged-in users, while onPause pauses it in
            // every case.
            if (UserManager.getInstance().isLoggedIn()) {
                ReadTimeManager.resetReadTickCount();
                ReadTimeManager.onActivityResumed();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            VideoPlayerView.goOnPlayOnPause();
            ReadTimeManager.onActivityPaused();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // The player's back handling runs before super.onDestroy, and every video is released
        // after it.
        VideoPlayerView.backPress();
        super.onDestroy();
        VideoPlayerView.releaseAllVideos();
        if (refreshListener != null) {
            // Without this, a later config refresh would call findViewById and setupViewPager on a
            // destroyed activity.
            AppConfigManager.removeListener(refreshListener);
        }
    }

    @Override
    public void onBackPressed() {
        // The list page is also opened only when the launch came from that source and the
        // new-short-video flag is "D"; this activity still finishes through super.
        if ("video_new_home_card".equals(source) && "D".equalsIgnoreCase(AppConfigManager.getInstance().getNewShortVideoFlag())) {
            SmallVideoListActivity.start(this);
        }
        super.onBackPressed();
    }

    /**
     * Left empty on purpose; the status bar is set through StatusBarHelper in onCreate and
     * onPageSelected instead.
     */
    @Override
    public void initImmersionBar() {
    }
}

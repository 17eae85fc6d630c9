package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import backend.Backend;

import c.l.a.R;
import c.l.a.video.youkuvideo.YoukuData;
import c.l.a.video.youkuvideogroup.YoukuVideoGroupActivity;
import c.l.a.views.ApkDownloadRewardActivity;
import c.l.a.views.FragmentApkGridNewTest;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Job 40: the Youku group screen loads its tabs from the server and lists the first tab's videos.
 * The full show (正片) plays in the player app: the Youku list (which no screen of this version
 * hosts; started as a host would) offers it on a playing row and downloads the app, after which a
 * video's detail opens the show in it.
 */
@RunWith(RobolectricTestRunner.class)
public class YoukuVideoGroupActivityTest {

    @BeforeClass
    public static void startBackend() {
        System.setProperty("java.vm.name", "Dalvik");
        Backend.install();
    }

    private static YoukuVideoListFragment2 shownList(YoukuVideoGroupActivity group) {
        for (Fragment f : group.getSupportFragmentManager().getFragments()) {
            if (f instanceof YoukuVideoListFragment2 && f.isVisible()) {
                return (YoukuVideoListFragment2) f;
            }
        }
        return null;
    }

    @Test
    public void groupShowsTheFirstTabsVideos() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        YoukuVideoGroupActivity.start(host, "tv", "电视剧", "tv");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(YoukuVideoGroupActivity.class.getName(), intent.getComponent().getClassName());

        YoukuVideoGroupActivity group = Robolectric.buildActivity(YoukuVideoGroupActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && (shownList(group) == null || shownList(group).recyclerView.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(shownList(group) != null && shownList(group).recyclerView.getAdapter().getItemCount() > 0);
    }

    /** Tabs that fail to load once the network has gone show the network error, not an empty page. */
    @Test
    public void tabsFailingWithTheNetworkGoneShowTheNetworkError() throws Exception {
        Backend.stop();
        ActivityController<YoukuVideoGroupActivity> opening = Robolectric.buildActivity(YoukuVideoGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YoukuVideoGroupActivity.class).putExtra("key_video_type", "tv")).create();
        YoukuVideoGroupActivity group = opening.get();
        shadowOf((ConnectivityManager) group.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        opening.start().resume().visible();
        View error = group.findViewById(R.id.net_error);
        for (int i = 0; i < 200 && error.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Backend.install();
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    /** A scroll that comes to rest plays the fully shown player, here the last of the rows shown. */
    @Test
    public void aScrollComingToRestPlaysTheFullyShownLastRow() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YoukuVideoListFragment list = new YoukuVideoListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        for (int i = 0; i < 200 && list.recyclerView.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(View.GONE, list.recyclerView.getChildAt(1).findViewById(R.id.tv_youku_positive).getVisibility());
        list.recyclerView.smoothScrollBy(0, 10);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(2, list.recyclerView.getChildCount());
        assertEquals(View.VISIBLE, list.recyclerView.getChildAt(1).findViewById(R.id.tv_youku_positive).getVisibility());
    }

    /** The detail's player and its related videos show minutes and two-digit seconds. */
    @Test
    public void detailShowsSecondsWithTwoDigits() throws Exception {
        SignedIn.login("13900004041");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        YoukuDetailActivity.startDetail(host, "life", "生活", "5003", "home");
        Intent open = shadowOf(host).getNextStartedActivity();
        YoukuDetailActivity detail = (YoukuDetailActivity) Robolectric.buildActivity(
                Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
        RecyclerView related = detail.findViewById(R.id.recyclerview);
        for (int i = 0; i < 200 && related.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("1:00", ((BaseVideoPlayer) detail.findViewById(R.id.JZVideoPlayerStandard)).totalTimeTextView.getText().toString());
        assertEquals("10:00", ((TextView) related.getChildAt(0).findViewById(R.id.time)).getText().toString());
    }

    /** A player that changes its source mid-play goes on from the position it was given. */
    @Test
    public void changedSourceGoesOnFromTheGivenPosition() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseVideoPlayer player = new BaseVideoPlayer(host);
        host.setContentView(player);
        player.setUp("http://video.example/5001.mp4", 0, "搞笑");
        player.startVideo();
        shadowOf(Looper.getMainLooper()).idle();
        player.onStatePreparingChangingUrl(0, 3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoConfig.CURRENT_STATE_PLAYING, player.currentState);
        assertTrue(player.getCurrentPositionWhenPlaying() >= 3000);
    }

    @Test
    public void fullShowDownloadsThePlayerAppThenPlaysInIt() throws Exception {
        SignedIn.login("13900004040");
        FragmentApkGridNewTest.bindDownloadService();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YoukuVideoListFragment list = new YoukuVideoListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        View positive = null;
        for (int i = 0; i < 200 && (positive == null || positive.getVisibility() != View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            positive = list.recyclerView.getChildCount() > 0 ? list.recyclerView.getChildAt(0).findViewById(R.id.tv_youku_positive) : null;
        }
        positive.performClick();
        Intent reward = shadowOf(host).getNextStartedActivity();
        assertEquals(ApkDownloadRewardActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals("com.sample.player", reward.getStringExtra("key_packageName"));
        DownloadTask task = TasksManager.SingletonHolder.getInstance().getTasks().get(0);
        assertEquals("http://apk.cdn.example/apk/player.apk", task.getUrl());
        FragmentApkGridNewTest.waitFor(() -> PluginManager2.getInstance().isPluginInstalled("com.sample.player"));

        YoukuDetailActivity.startDetail(host, "funny", "搞笑", "5001", "home");
        Intent open = shadowOf(host).getNextStartedActivity();
        YoukuDetailActivity detail = (YoukuDetailActivity) Robolectric.buildActivity(
                Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
        TextView name = detail.findViewById(R.id.video_title);
        for (int i = 0; i < 200 && name.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        detail.findViewById(R.id.click_positive).performClick();
        assertEquals("sampleplayer://play?id=5001", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    /** A Youku list row taken for another video, its full-show box still shown, opens the new video's show. */
    @Test
    public void recycledFullShowBoxOpensTheRowsOwnShow() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YoukuVideoAdapter adapter = new YoukuVideoAdapter(host, null);
        YoukuVideoAdapter.OutsideVideoViewHolder row = (YoukuVideoAdapter.OutsideVideoViewHolder) adapter.coverViewHolder(new FrameLayout(host), 2);
        for (String app : new String[] {"weather", "ledger"}) {
            YoukuData data = new Gson().fromJson("{vid:'" + app + "',show_type:'2',show:{android_url:'http://apk.cdn.example/apk/" + app
                    + ".apk',l_title:'" + app + "',package_name:'com.sample." + app + "'}}", YoukuData.class);
            data.mTvYoukuPositive = true;
            row.bindData(data, 1, adapter);
        }
        row.itemView.findViewById(R.id.yuoku_prompt_box).performClick();
        ArrayList<String> downloads = new ArrayList<>();
        for (DownloadTask task : TasksManager.SingletonHolder.getInstance().getTasks()) {
            downloads.add(task.getPackageName());
        }
        assertTrue(downloads.contains("com.sample.ledger") && !downloads.contains("com.sample.weather"));
    }
}

package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import c.l.a.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import c.l.a.R;
import c.l.a.gson.VideoListBean;
import c.l.a.video.VideoFilterActivity;
import c.l.a.video.VideoSelectSourceAndEpisodeActivity;
import c.l.a.video.VideoTopicActivitySub1;
import c.l.a.video.history.VideoHistoryActivity;
import c.l.a.video.search.VideoSearchActivity;
import c.l.a.views.ApkDownloadRewardActivity;
import c.l.a.views.customviews.CustomTitleView;
import c.l.a.views.x5webkit.X5WebViewActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "c.l.a.utils")
public class VideoClickHelperTest {

    private static VideoListBean bean(String sources, int showSourceNum) {
        return new Gson().fromJson("{\"video_id\":\"v1\",\"title\":\"t\",\"video_channel\":\"tv\",\"show_source_num\":"
                + showSourceNum + ",\"source_list\":" + sources + "}", VideoListBean.class);
    }

    @Test
    public void episodesOpenThePickerAndOthersOpenTheSourceDirectly() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoListBean withEpisodes = bean("[{\"package_name\":\"p\",\"start_protocol\":\"web_x5\","
                + "\"start_uri\":\"http://v.example/1\",\"episode_info\":[{\"episode_num\":\"1\"}]}]", 1);
        VideoClickHelper.onVideoClick(host, withEpisodes, "feed", null, "video");
        Intent picker = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoSelectSourceAndEpisodeActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(withEpisodes, picker.getSerializableExtra("video_list_bean"));

        VideoListBean single = bean("[{\"package_name\":\"p\",\"start_protocol\":\"web_x5\","
                + "\"start_uri\":\"http://v.example/2\"}]", 1);
        VideoClickHelper.onVideoClick(host, single, "feed", null, "video");
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://v.example/2", web.getStringExtra("url"));
    }

    @Test
    public void comicWithoutShowSourceNumOpensItsFirstSource() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoListBean comic = new Gson().fromJson("{\"video_id\":\"c1\",\"title\":\"t\",\"video_channel\":\"comic\","
                + "\"source_list\":[{\"package_name\":\"p\",\"start_protocol\":\"web_x5\",\"start_uri\":\"http://c.example/1\"}]}",
                VideoListBean.class);
        VideoClickHelper.onVideoClick(host, comic, "feed", null, "video");
        assertEquals("http://c.example/1", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
    }

    private static String episodes(String site) {
        return "[{\"episode_num\":\"1\",\"start_protocol\":\"web_x5\",\"start_uri\":\"http://" + site + "/1\"},"
                + "{\"episode_num\":\"2\",\"start_protocol\":\"web_x5\",\"start_uri\":\"http://" + site + "/2\"}]";
    }

    @Test
    public void chosenSourceAndEpisodeIsPlayed() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoClickHelper.onVideoClick(host, bean("[{\"app_name\":\"甲\",\"package_name\":\"p.a\",\"start_protocol\":\"web_x5\",\"episode_info\":"
                + episodes("a.example") + "},{\"app_name\":\"乙\",\"package_name\":\"p.b\",\"start_protocol\":\"web_x5\",\"episode_info\":"
                + episodes("b.example") + "}]", 2), "feed", null, "video");
        ActivityController<VideoSelectSourceAndEpisodeActivity> controller = Robolectric.buildActivity(VideoSelectSourceAndEpisodeActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        Activity picker = controller.get();
        RecyclerView sources = picker.findViewById(R.id.recyvlerview);
        sources.getChildAt(1).findViewById(R.id.content_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = picker.findViewById(R.id.view_pager);
        RecyclerView episodes = ((EpisodeSelectFragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.recyvlerview);
        episodes.measure(0, 0);
        episodes.layout(0, 0, 1080, 600);
        episodes.findViewWithTag("2").performClick();
        picker.findViewById(R.id.btn).performClick();
        Intent web = shadowOf(picker).getNextStartedActivity();
        // the picker finishes on play, which clears the static episode choice
        controller.destroy();
        assertEquals(X5WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://b.example/2", web.getStringExtra("url"));
    }

    /** An episode of a web source plays in the browser plugin, or in the web page where that fails to install. */
    @Test
    public void webEpisodeIsPlayed() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoClickHelper.onVideoClick(host, bean("[{\"app_name\":\"甲\",\"package_name\":\"p.a\",\"start_protocol\":\"web\",\"episode_info\":"
                + "[{\"episode_num\":\"1\",\"start_protocol\":\"web\",\"start_uri\":\"http://a.example/1\"}]}]", 1), "feed", null, "video");
        ActivityController<VideoSelectSourceAndEpisodeActivity> controller = Robolectric.buildActivity(VideoSelectSourceAndEpisodeActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        Activity picker = controller.get();
        ViewPager pager = picker.findViewById(R.id.view_pager);
        RecyclerView episodes = ((EpisodeSelectFragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.recyvlerview);
        episodes.measure(0, 0);
        episodes.layout(0, 0, 1080, 600);
        episodes.findViewWithTag("1").performClick();
        picker.findViewById(R.id.btn).performClick();
        Intent web = waitForStart(picker);
        controller.destroy();
        assertEquals("http://a.example/1", web.getStringExtra("url"));
    }

    @Test
    public void webSourcesRankBySortNoAndUninstalledOnesByUninstallSortNo() {
        VideoListBean sources = bean("[{\"package_name\":\"a.missing\",\"start_protocol\":\"deeplink\",\"sort_no\":1,"
                + "\"uninstall_sort_no\":5},{\"package_name\":\"b\",\"start_protocol\":\"web\",\"sort_no\":3},"
                + "{\"package_name\":\"c\",\"start_protocol\":\"web\",\"sort_no\":9}]", 2);
        List<VideoListBean.SourceListBean> visible = VideoClickHelper.getVisibleSources(sources);
        assertEquals(2, visible.size());
        assertEquals("b", visible.get(0).getPackage_name());
        assertEquals("a.missing", visible.get(1).getPackage_name());
    }

    /**
     * Job 41: the play history deletes the chosen video (删除), then all (全选, 删除: 清空), on the
     * server and on the screen.
     */
    @Test
    public void historyDeletesChosenThenAll() throws Exception {
        SignedIn.login("13900004142");
        // the player app records what was watched, the latest first
        ApiClient.getInstance().api.removeVideoHistory(RequestBody.create(MediaType.parse("application/json"),
                "[{\"video_id\":\"5001\"},{\"video_id\":\"5002\"}]"), UserManager.getInstance().getToken(), "add").execute();
        VideoHistoryActivity history = Robolectric.buildActivity(VideoHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        awaitCount(list, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        history.findViewById(R.id.btn_right).performClick();
        laidOut(list).getChildAt(0).performClick();
        history.findViewById(R.id.delete).performClick();
        awaitCount(list, 1);
        assertEquals("一分钟学会折纸鹤", ((TextView) laidOut(list).getChildAt(0).findViewById(R.id.title)).getText().toString());
        history.findViewById(R.id.btn_right).performClick();
        history.findViewById(R.id.select_all).performClick();
        history.findViewById(R.id.delete).performClick();
        awaitCount(list, 0);
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_tag).getVisibility());
    }

    /**
     * Job 41: a topic's 更多 opens all videos of its type under the topic's name, 精选 first; a tap
     * on an author lists theirs.
     */
    @Test
    public void topicMoreOpensTheFilteredList() throws Exception {
        SignedIn.login("13900004143");
        Intent start = new Intent().putExtra("key_video_type", "funny").putExtra("key_video_title", "搞笑");
        VideoTopicActivitySub1 topics = Robolectric.buildActivity(VideoTopicActivitySub1.class, start).setup().get();
        laidOut((RecyclerView) topics.findViewById(R.id.recyvlerview)).getChildAt(0).findViewById(R.id.more).performClick();
        Intent more = shadowOf(topics).getNextStartedActivity();
        assertEquals(VideoFilterActivity.class.getName(), more.getComponent().getClassName());
        VideoFilterActivity filter = Robolectric.buildActivity(VideoFilterActivity.class, more).setup().get();
        assertEquals("搞笑", ((TextView) filter.findViewById(R.id.title_text)).getText().toString());
        RecyclerView grid = filter.findViewById(R.id.recyvlerview);
        awaitCount(grid, 2);
        assertEquals("一分钟学会折纸鹤;街头篮球精彩瞬间;", titles(grid));
        // 精选 (all of the type), then the type's authors
        ViewGroup options = (ViewGroup) ((ViewGroup) filter.findViewById(R.id.filter_view)).getChildAt(0);
        assertEquals("精选", ((TextView) options.getChildAt(0)).getText().toString());
        assertEquals("球场", ((TextView) options.getChildAt(2)).getText().toString());
        options.getChildAt(2).performClick();
        awaitCount(grid, 1);
        assertEquals("街头篮球精彩瞬间;", titles(grid));
    }

    /** A topic page recreated, as on rotation, keeps one list. */
    @Test
    public void recreatedTopicPageKeepsOneList() {
        Intent start = new Intent().putExtra("key_video_type", "funny").putExtra("key_video_title", "搞笑");
        ActivityController<VideoTopicActivitySub1> controller = Robolectric.buildActivity(VideoTopicActivitySub1.class, start).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoTopicListFragment).count());
    }

    private static String titles(RecyclerView grid) {
        RecyclerView list = laidOut(grid);
        String titles = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            titles += ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText() + ";";
        }
        return titles;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static void awaitCount(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() != count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && (next = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return next;
    }

    /**
     * Job 41: the topic page lists the server's topics; a video opens the choice of its sources
     * and episodes; an episode of the web source plays in the web page, and one of an app that is
     * not installed downloads that app behind the download reward page (job 30). Its title bar
     * shows the video search and history entries, which open their pages (job 18).
     */
    @Test
    public void topicVideoOpensItsSourcesAndEpisodes() throws Exception {
        SignedIn.login("13900004141");
        Intent start = new Intent().putExtra("key_video_type", "funny").putExtra("key_video_title", "搞笑");
        VideoTopicActivitySub1 topics = Robolectric.buildActivity(VideoTopicActivitySub1.class, start).setup().get();
        CustomTitleView bar = topics.findViewById(R.id.title_bar);
        assertTrue(bar.video_search.isShown() && bar.video_history.isShown());
        bar.video_search.performClick();
        assertEquals(VideoSearchActivity.class.getName(), shadowOf(topics).getNextStartedActivity().getComponent().getClassName());
        bar.video_history.performClick();
        assertEquals(VideoHistoryActivity.class.getName(), shadowOf(topics).getNextStartedActivity().getComponent().getClassName());
        RecyclerView list = laidOut((RecyclerView) topics.findViewById(R.id.recyvlerview));
        assertEquals("搞笑", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        ViewGroup row = list.getChildAt(1).findViewById(R.id.row_container);
        assertEquals("街头篮球精彩瞬间", ((TextView) row.getChildAt(1).findViewById(R.id.title)).getText().toString());
        row.getChildAt(1).performClick();
        Intent pick = shadowOf(topics).getNextStartedActivity();
        assertEquals(VideoSelectSourceAndEpisodeActivity.class.getName(), pick.getComponent().getClassName());

        for (int source = 0; source < 2; source++) {
            ActivityController<VideoSelectSourceAndEpisodeActivity> controller = Robolectric.buildActivity(VideoSelectSourceAndEpisodeActivity.class, pick).setup();
            VideoSelectSourceAndEpisodeActivity picker = controller.get();
            View sourceRow = laidOut((RecyclerView) picker.findViewById(R.id.recyvlerview)).getChildAt(source);
            // the web source plays free; the app source, not installed, plays free without ads
            assertEquals(source == 0 ? "免费" : "(需安装)免费、免广告", ((TextView) sourceRow.findViewById(R.id.sub_title)).getText().toString());
            sourceRow.findViewById(R.id.content_view).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
                if (f instanceof EpisodeSelectFragment && f.getUserVisibleHint()) {
                    laidOut((RecyclerView) f.getView().findViewById(R.id.recyvlerview)).getChildAt(1).performClick();
                }
            }
            picker.findViewById(R.id.btn).performClick();
            Intent next = waitForStart(picker);
            if (source == 0) {
                // the second episode of the topic's series
                assertEquals(X5WebViewActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("http://video.cdn.example/v4002.mp4", next.getStringExtra("url"));
            } else {
                assertEquals(ApkDownloadRewardActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("com.sample.player", next.getStringExtra("key_packageName"));
            }
            controller.destroy();
        }
        Backend.stop();
    }
}

package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import c.l.a.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import c.l.a.gson.VideoListBean;
import c.l.a.video.VideoSelectSourceAndEpisodeActivity;
import c.l.a.views.x5webkit.X5WebViewActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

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
        Activity picker = Robolectric.buildActivity(VideoSelectSourceAndEpisodeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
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
        assertEquals(X5WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://b.example/2", web.getStringExtra("url"));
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
}

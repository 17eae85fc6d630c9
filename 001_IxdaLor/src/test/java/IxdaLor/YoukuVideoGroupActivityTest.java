package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import backend.Backend;

import c.l.a.R;
import c.l.a.video.youkuvideogroup.YoukuVideoGroupActivity;
import c.l.a.views.FragmentApkGridNewTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 40: the Youku group screen loads its tabs from the server and lists the first tab's videos;
 * a video's detail plays the full show (正片) in the player app, which it downloads first.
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

    @Test
    public void detailsFullShowDownloadsThePlayerApp() throws Exception {
        SignedIn.login("13900004040");
        FragmentApkGridNewTest.bindDownloadService();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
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
        for (int i = 0; i < 400 && !PluginManager2.getInstance().isPluginInstalled("com.sample.player"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue(PluginManager2.getInstance().isPluginInstalled("com.sample.player"));
    }
}

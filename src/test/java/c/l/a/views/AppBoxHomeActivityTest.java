package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import IxdaLor.AggregationTopFragment;
import IxdaLor.NewsFeedFragment;
import IxdaLor.TabConfig;

import backend.Backend;

import c.l.a.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Job 2, the home screen: each bottom tab shows its own page, on the first start (the bundled tab
 * config) and after the server's tab config is cached, and back (the title bar's 返回 too) from
 * another page returns to the first page instead of leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBoxHomeActivityTest {

    @Test
    public void tabsSwitchPagesAndBackReturnsToTheFirst() throws Exception {
        AppBoxHomeActivity home = start();
        assertPages(home);
        home.bottomNavigationView.getChildAt(home.bottomNavigationView.getIndexByKey(BottomNavigationView.key_red_packet)).performClick();
        // the title bar's 返回 does what the system back does: the first page, then 再按一次退出
        View back = home.titleView.findViewById(R.id.back);
        back.performClick();
        assertEquals(0, home.viewPager.getCurrentItem());
        back.performClick();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        Backend.install();
        TabConfig.requestTabSettings();
        for (int i = 0; i < 200 && !RuntimeEnvironment.getApplication().getFileStreamPath("TabIndexConfig.txt").exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertPages(start());
        Backend.stop();
    }

    private static AppBoxHomeActivity start() {
        AppBoxHomeActivity home = Robolectric.buildActivity(AppBoxHomeActivity.class).setup().get();
        // the pages' adapter is attached 500 ms after onCreate
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    private static void assertPages(AppBoxHomeActivity home) {
        assertEquals(NewsFeedFragment.class, pageOf(home, BottomNavigationView.key_feed_flow));
        assertEquals(AggregationTopFragment.class, pageOf(home, BottomNavigationView.key_first_page));
        assertEquals(FragmentRedPackets.class, pageOf(home, BottomNavigationView.key_red_packet));
        assertEquals(FragmentTab3.class, pageOf(home, BottomNavigationView.key_person_center));
    }

    private static Class<?> pageOf(AppBoxHomeActivity home, String key) {
        home.bottomNavigationView.getChildAt(home.bottomNavigationView.getIndexByKey(key)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) {
                return f.getClass();
            }
        }
        return null;
    }
}

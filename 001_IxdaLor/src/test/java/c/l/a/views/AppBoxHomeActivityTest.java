package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Job 2, the home screen: a bottom tab shows its page, and back from another page returns to the
 * first page instead of leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBoxHomeActivityTest {

    @Test
    public void tabsSwitchPagesAndBackReturnsToTheFirst() {
        AppBoxHomeActivity home = Robolectric.buildActivity(AppBoxHomeActivity.class).setup().get();
        // the pages' adapter is attached 500 ms after onCreate
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        int redPacket = home.bottomNavigationView.getIndexByKey(BottomNavigationView.key_red_packet);
        home.bottomNavigationView.getChildAt(redPacket).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(redPacket, home.viewPager.getCurrentItem());

        home.onBackPressed();
        assertEquals(0, home.viewPager.getCurrentItem());
        assertFalse(home.isFinishing());
    }
}

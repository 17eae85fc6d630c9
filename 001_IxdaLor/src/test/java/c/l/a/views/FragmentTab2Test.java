package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import c.l.a.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 26, the second tab: with no red packets in force it says so, and pulling it down asks the
 * server again and stops spinning once the server has answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class FragmentTab2Test {

    @BeforeClass
    public static void startBackend() {
        Backend.install();
    }

    @Test
    public void emptyTabSaysSoAndRefreshesFromTheServer() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentTab2 tab = FragmentTab2.newInstances(1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.empty_tag).getVisibility());
        assertEquals("当前没有生效中红包", ((TextView) tab.getView().findViewById(R.id.empty_tag_text)).getText().toString());

        SwipeRefreshLayout refresh = tab.getView().findViewById(R.id.refresh);
        tab.onRefresh();
        assertTrue(refresh.isRefreshing());
        for (int i = 0; i < 200 && refresh.isRefreshing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertFalse(refresh.isRefreshing());
    }
}

package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import backend.Backend;

import c.l.a.R;
import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.BottomNavigationView;
import c.l.a.views.FeedNewsActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 37: the home screen's first page shows the server's navigation entries, small ones in a row
 * and big ones in a grid, and its feed entry opens the news list. The aggregation page lists each app section as a title row and an app grid, with the usage
 * guide first while the reward has fewer than six uses.
 */
@RunWith(RobolectricTestRunner.class)
public class AggregationBottomFragmentTest {

    @After
    public void tearDown() {
        ReadTimeManager.rewardInfo = null;
    }

    private RecyclerView showPage() {
        AppItem app = new AppItem();
        app.setPackageName("com.sample.notes");
        AppListManager.getInstance().addToOtherCategory(app, "笔记");
        AppListManager.getInstance().rebuildSubareas(false);
        AggregationBottomFragment fragment = new AggregationBottomFragment();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void sectionsBecomeTitleAndGridRows() {
        RecyclerView list = showPage();
        RecyclerView.Adapter adapter = list.getAdapter();
        int sections = AppListManager.getInstance().getSubareaMap().size();
        assertEquals(sections * 2, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(1));
    }

    @Test
    public void usageGuideLeadsUntilSixUses() {
        ReadTimeManager.rewardInfo = new ReadTimeManager.RewardInfo();
        ReadTimeManager.rewardInfo.rewardId = "r1";
        ReadTimeManager.rewardInfo.useNumber = 2;
        RecyclerView list = showPage();
        assertEquals(6, list.getAdapter().getItemViewType(0));
        assertEquals(AppListManager.getInstance().getSubareaMap().size() * 2 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void firstPageShowsTheServedNavigationAndItsFeedEntryOpensTheNews() throws Exception {
        Backend.install();
        AppBoxHomeActivity home = Robolectric.buildActivity(AppBoxHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.bottomNavigationView.getChildAt(home.bottomNavigationView.getIndexByKey(BottomNavigationView.key_first_page)).performClick();
        Fragment page = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            page = f instanceof AggregationTopFragment ? f : page;
        }
        RecyclerView row = page.getView().findViewById(R.id.home_small_navigation_recycler);
        RecyclerView grid = page.getView().findViewById(R.id.home_aggregation_recycler);
        for (int i = 0; i < 800 && grid.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // data.json's navigation: three small entries and two big ones, the feed entry first
        assertEquals(3, row.getAdapter().getItemCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 400);
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertTrue(next != null && FeedNewsActivity.class.getName().equals(next.getComponent().getClassName()));
        Backend.stop();
    }
}

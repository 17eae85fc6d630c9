package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import c.l.a.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The aggregation page lists each app section as a title row and an app grid, with the usage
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
}

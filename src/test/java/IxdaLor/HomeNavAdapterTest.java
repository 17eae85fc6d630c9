package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.TextView;

import backend.Backend;

import c.l.a.R;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The home navigation: its on-the-hour red packet row waits until the small red packets are
 * loaded from the backend stand-in, then offers the ready packet; each page that shows the
 * navigation hears the server's entries.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNavAdapterTest {

    private interface Condition {
        boolean met();
    }

    private static void await(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.met());
    }

    /** No small packets loaded yet, as at the start: ConfigManager keeps them in static fields. */
    @Before
    public void noSmallPacketsYet() throws Exception {
        Field packs = ConfigManager.class.getDeclaredField("redPacks");
        packs.setAccessible(true);
        ((List<?>) packs.get(null)).clear();
        ConfigManager.remainingTime = 0;
    }

    @Test
    public void hourPacketRowWaitsThenOffersTheLoadedPacket() throws Exception {
        Backend.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedNavigationManager.NavigationItem item = new FeedNavigationManager.NavigationItem();
        item.type = "zhengdian_redpacket";
        HomeNavAdapter adapter = new HomeNavAdapter(Collections.singletonList(item), false);
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        final TextView text = (TextView) holder.itemView.findViewById(R.id.text);

        adapter.onBindViewHolder(holder, 0);
        assertEquals("整点红包", text.getText().toString());
        holder.itemView.performClick();
        assertEquals("整点红包还未开始，请稍候", ShadowToast.getTextOfLatestToast());

        await(() -> "领取".equals(text.getText().toString()));
        assertTrue(!text.isSelected());
    }

    /**
     * Job 37: 首页 (AggregationTopFragment) shows the server's three small entries on its first
     * visit, though the feed's header (AggregationTopView) registers for the navigation after it.
     */
    @Test
    public void firstPageHearsTheNavigationWithTheFeedHeader() throws Exception {
        Backend.install();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AggregationTopFragment page = new AggregationTopFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        LayoutInflater.from(activity).inflate(R.layout.feed_view_type_19_layout, null);
        final RecyclerView row = page.getView().findViewById(R.id.home_small_navigation_recycler);
        await(() -> row.getAdapter().getItemCount() == 3);
        // the 应用 entry opens the apps page the server names
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView name = row.getChildAt(i).findViewById(R.id.text);
            if (name != null && "应用".equals(name.getText().toString())) {
                row.getChildAt(i).performClick();
            }
        }
        assertEquals("http://static.appbox.example/apps.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }
}

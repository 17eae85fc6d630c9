package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 36: the favourites page lists the user's goods, with the rebate only where there is one and each offer counting down. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListFragmentTest {

    @Test
    public void listsFavouriteGoodsWithCountDown() throws Exception {
        SignedIn.login("13800000361");
        FavoriteListFragment page = new FavoriteListFragment();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        for (int i = 0; i < 200 && page.mAdapter.getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertEquals(3, page.mAdapter.getItemCount());
        RecyclerView list = page.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View first = list.getLayoutManager().findViewByPosition(0);
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("39.90", ((TextView) first.findViewById(R.id.favorite_price_tv)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.rebate_container).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.rebate_container).getVisibility());
        String left = ((TextView) first.findViewById(R.id.CounterInPinkBg)).getText().toString();
        assertTrue(left, left.matches("\\d\\d:[0-5]\\d:[0-5]\\d"));

        // rows that stay on screen through a pause and a report count again once tracking starts again
        ExposureTracker<RecyclerView.Adapter, Object> tracker = new ExposureTracker<>(list, list.getAdapter());
        tracker.start();
        Thread.sleep(600);
        tracker.pause();
        tracker.report();
        tracker.start();
        Thread.sleep(600);
        tracker.pause();
        assertEquals(3, tracker.exposureCount);
    }
}

package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import backend.Backend;

import c.l.a.R;
import c.l.a.views.AppBoxHomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Job 59: the feed puts the ad union's feed ad in its slot's row; its show and click are reported. */
@RunWith(RobolectricTestRunner.class)
public class FeedAdTest {

    @BeforeClass
    public static void startBackend() {
        System.setProperty("java.vm.name", "Dalvik");
        Backend.install();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    private static int adRow(NewsFeedFragment page) {
        for (int i = 0; i < page.dataLoader.getDataCount(); i++) {
            if (page.dataLoader.getData().get(i).viewType == 100) {
                return i;
            }
        }
        return -1;
    }

    private static int events(String name) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BoxTracker")) {
            if (item.msg.startsWith("event " + name + " ")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void feedShowsAdRowAndReportsShowAndClick() throws Exception {
        // the welcome screen sets up the ad union before the home screen opens
        AdLoader.init(RuntimeEnvironment.getApplication(), false, "test");
        AppBoxHomeActivity home = Robolectric.buildActivity(AppBoxHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NewsFeedFragment feed = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFeedFragment) {
                feed = (NewsFeedFragment) f;
            }
        }
        assertNotNull(feed);
        final NewsFeedFragment page = feed;
        await(() -> adRow(page) >= 0);

        final RecyclerView list = page.recyclerView;
        list.scrollToPosition(adRow(page));
        await(() -> list.findViewHolderForAdapterPosition(adRow(page)) instanceof AdViewHolder2);
        ViewGroup container = list.findViewHolderForAdapterPosition(adRow(page)).itemView.findViewById(R.id.ad_container);
        assertEquals(1, container.getChildCount());
        assertEquals(1, events("ad_show_103"));

        container.getChildAt(0).performClick();
        assertEquals(1, events("ad_click_103"));
    }

    @Test
    public void gdtAdRowShowsItsThreePictures() {
        // a GDT ad from the plugin feed carries three pictures, one for each image of the row
        MultiImageViewHolder row = (MultiImageViewHolder) new FeedViewHolderFactory()
                .createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 2);
        FeedItem item = new FeedItem(2);
        item.extra = new GdtAdInfo();
        item.extra.imageUrl = "http://img.feed.example/gdt/1.png";
        item.extra.clickUrl = "http://img.feed.example/gdt/2.png";
        item.extra.landingUrl = "http://img.feed.example/gdt/3.png";
        row.bindData(item, 0, null);
        assertNotNull(row.image2.getDrawable());
        assertNotNull(row.image3.getDrawable());
    }
}

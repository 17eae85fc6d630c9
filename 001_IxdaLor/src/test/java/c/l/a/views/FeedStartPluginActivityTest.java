package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import c.l.a.views.x5webkit.X5WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 38: the plugin start screen hands the item on; with no plugin to run it, its page opens. */
@RunWith(RobolectricTestRunner.class)
public class FeedStartPluginActivityTest {

    @Test
    public void itemWithoutItsPluginOpensItsPage() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FeedStartPluginActivity.class)
                .putExtra("packageName", "com.sample.reader")
                .putExtra("sub_from", "home")
                .putExtra("list_position", "3")
                .putExtra("item", "{\"feed_id\":\"f7\",\"package_name\":\"com.sample.reader\",\"id\":\"n7\","
                        + "\"title\":\"t\",\"url\":\"https://news.example/n7\"}");
        Robolectric.buildActivity(FeedStartPluginActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://news.example/n7", page.getStringExtra("url"));
        assertEquals("com.sample.reader", page.getStringExtra("packageName"));
    }
}

package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import backend.Backend;

import c.l.a.R;
import c.l.a.feed.wyyl.FeedVideoDetailActivity;
import c.l.a.presenters.FeedHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 42: a feed video opens its detail screen, which shows the news server's detail of it. */
@RunWith(RobolectricTestRunner.class)
public class FeedVideoDetailActivityTest {

    @BeforeClass
    public static void startBackend() {
        System.setProperty("java.vm.name", "Dalvik");
        Backend.install();
    }

    @Test
    public void videoItemOpensItsDetail() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedHelper.FeedItem item = new FeedHelper.FeedItem("{\"id\":\"v4001\",\"feed_id\":\"r4001\","
                + "\"package_name\":\"com.wyyl.cla\",\"url\":\"https://yiyouliao.com/h5/detail/?&id=v4001&it=video&p=sample\"}");
        FeedVideoDetailActivity.startDetail(host, item, "feed,feed_home", false);
        Intent detail = shadowOf(host).getNextStartedActivity();
        // the two detail classes take turns
        Class<? extends Activity> screenClass = Class.forName(detail.getComponent().getClassName()).asSubclass(Activity.class);
        assertTrue(FeedVideoDetailActivity.class.isAssignableFrom(screenClass));

        Activity screen = Robolectric.buildActivity(screenClass, detail).setup().get();
        final TextView title = screen.findViewById(R.id.video_title);
        for (int i = 0; i < 200 && !"一分钟学会折纸鹤".contentEquals(title.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("一分钟学会折纸鹤", title.getText().toString());
    }
}

package c.l.a.presenters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import c.l.a.views.AppBoxWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 34: a news article of the feed opens its detail page. */
@RunWith(RobolectricTestRunner.class)
public class FeedHelperTest {

    @Test
    public void articleOpensItsDetailPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedHelper.FeedItem article = new FeedHelper.FeedItem("{\"id\":\"n1001\",\"feed_id\":\"r1001\",\"package_name\":\"com.wyyl.cla\","
                + "\"title\":\"t\",\"url\":\"https://yiyouliao.com/h5/detail/?&id=n1001&it=article&p=sample\"}");
        FeedHelper.launchFeedItem(host, article, null, "home", "0");
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(AppBoxWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://yiyouliao.com/h5/detail/?&id=n1001&it=article&p=sample", page.getStringExtra("url"));
    }

    /** The feed loader's requests expire five minutes ahead. */
    @Test
    public void feedRequestsExpireFiveMinutesAhead() {
        long now = System.currentTimeMillis() / 1000;
        long et = Long.parseLong(FeedHelper.buildCommParams("").replaceAll(".*&et=([^&]*)&.*", "$1"));
        assertTrue(et + "", et >= now + 300 && et <= now + 302);
    }

    /** A feed video of image type 2 is a long video, though its item names no is_long_video. */
    @Test
    public void videoOfImageTypeTwoIsLong() {
        FeedHelper.FeedItem video = new FeedHelper.FeedItem("{\"infoId\":\"v4009\",\"infoType\":\"video\",\"imgType\":2}", 0);
        assertTrue(video.isLongVideo);
    }
}

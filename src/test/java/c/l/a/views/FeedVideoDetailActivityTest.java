package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import IxdaLor.AppConfig2;
import IxdaLor.SignedIn;

import backend.Backend;

import c.l.a.R;
import c.l.a.feed.wyyl.FeedMidLikeView;
import c.l.a.feed.wyyl.FeedVideoDetailActivity;
import c.l.a.presenters.FeedHelper;
import c.l.a.service.CloudControlService;
import c.l.a.views.x5webkit.X5WebViewActivity;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 42: a feed video opens its detail screen, which shows the news server's detail of it, with
 * its likes: the count and the user's like come from the server, and a like counts there.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedVideoDetailActivityTest {

    @BeforeClass
    public static void startBackend() {
        System.setProperty("java.vm.name", "Dalvik");
        Backend.install();
    }

    @Test
    public void videoItemOpensItsDetail() throws Exception {
        SignedIn.login("13900004242");
        Activity host = feedOn();
        // a video nobody has liked keeps the like bars hidden
        assertEquals(View.GONE, open(host, "v4003", "猫咪的一天").findViewById(R.id.mid_like_view).getVisibility());
        TextView like = likeOf(open(host, "v4001", "一分钟学会折纸鹤"));
        assertEquals("点赞 128", like.getText().toString());
        like.performClick();
        await(() -> "已赞 129".contentEquals(like.getText()));
        assertEquals("已赞 129", likeOf(open(host, "v4001", "一分钟学会折纸鹤")).getText().toString());
    }

    /** Job 42: 纠错 opens the report page that the detail names, as the server serves it. */
    @Test
    public void reportOpensItsPage() throws Exception {
        SignedIn.login("13900004243");
        Activity screen = open(feedOn(), "v4001", "一分钟学会折纸鹤");
        likeOf(screen);
        TextView report = (TextView) ((FeedMidLikeView) screen.findViewById(R.id.mid_like_view)).getChildAt(2);
        assertEquals("纠错", report.getText().toString());
        report.performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), page.getComponent().getClassName());
        String html = new OkHttpClient().newCall(new Request.Builder().url(page.getStringExtra("url")).build()).execute().body().string();
        assertTrue(html.contains("<h1>纠错</h1><p>一分钟学会折纸鹤</p>"));
    }

    private static Activity feedOn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the cloud-control service, which the home screen starts, fetches the feed switch
        // (the application's start has started the mini-app engine's service before it)
        shadowOf(host).clearStartedServices();
        CloudControlService.start(host);
        Robolectric.buildService(CloudControlService.class, shadowOf(host).getNextStartedService()).create().startCommand(0, 1);
        await(() -> "1".equals(AppConfig2.feedSwitch));
        return host;
    }

    private static TextView likeOf(Activity screen) throws Exception {
        FeedMidLikeView likes = screen.findViewById(R.id.mid_like_view);
        await(() -> likes.getVisibility() == View.VISIBLE);
        return (TextView) likes.getChildAt(0);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    private static Activity open(Activity host, String id, String name) throws Exception {
        FeedHelper.FeedItem item = new FeedHelper.FeedItem("{\"id\":\"" + id + "\",\"package_name\":\"com.wyyl.cla\","
                + "\"url\":\"https://yiyouliao.com/h5/detail/?&id=" + id + "&it=video&p=sample\"}");
        FeedVideoDetailActivity.startDetail(host, item, "feed,feed_home", true);
        Intent detail = shadowOf(host).getNextStartedActivity();
        // the two detail classes take turns
        Class<? extends Activity> screenClass = Class.forName(detail.getComponent().getClassName()).asSubclass(Activity.class);
        assertTrue(FeedVideoDetailActivity.class.isAssignableFrom(screenClass));

        Activity screen = Robolectric.buildActivity(screenClass, detail).setup().get();
        final TextView title = screen.findViewById(R.id.video_title);
        for (int i = 0; i < 200 && !name.contentEquals(title.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(name, title.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}

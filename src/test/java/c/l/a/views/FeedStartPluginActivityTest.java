package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import IxdaLor.PluginManager2;

import c.l.a.views.x5webkit.X5WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/**
 * Job 38: the plugin start screen hands the item on: it opens in its plugin, or with no plugin to
 * run it, its page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedStartPluginActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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

    /** Job 38: with its plugin in the box, the item opens in it, at the item's start uri. */
    @Test
    public void itemWithItsPluginOpensInIt() throws Exception {
        File manifest = folder.newFile("AndroidManifest.xml");
        try (FileWriter writer = new FileWriter(manifest)) {
            writer.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.sample.magazine\">"
                    + "<application><activity android:name=\".MainActivity\" /></application></manifest>");
        }
        File apk = new File(folder.getRoot(), "magazine.apk");
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).start().waitFor());
        assertEquals(1, PluginManager2.getInstance().install(apk.getPath(), PluginManager2.INSTALL_REPLACE_EXISTING));

        Intent start = new Intent(RuntimeEnvironment.getApplication(), FeedStartPluginActivity.class)
                .putExtra("packageName", "com.sample.magazine")
                .putExtra("item", "{\"feed_id\":\"f7\",\"package_name\":\"com.sample.magazine\",\"id\":\"n7\",\"title\":\"t\","
                        + "\"url\":\"https://news.example/n7\",\"start_protocal\":\"deeplink\",\"uri\":\"samplemagazine://article?id=n7\"}");
        FeedStartPluginActivity screen = Robolectric.buildActivity(FeedStartPluginActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("samplemagazine://article?id=n7", opened.getDataString());
    }
}

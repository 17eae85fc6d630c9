package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 36: the feed config names the hot search source, whose words then feed the search hints. */
@RunWith(RobolectricTestRunner.class)
public class HotSearchManagerTest {

    @BeforeClass
    public static void startBackend() {
        System.setProperty("java.vm.name", "Dalvik");
        Backend.install();
    }

    private static void await(boolean[] done) throws Exception {
        for (int i = 0; i < 200 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done[0]);
    }

    @Test
    public void configuredSourceGivesTheHotWords() throws Exception {
        final boolean[] configured = {false};
        BooleanCallback listener = ok -> configured[0] = ok;
        AppConfig2.addListener(listener);
        AppConfig2.refresh();
        await(configured);
        AppConfig2.removeListener(listener);
        assertEquals("baidu", AppConfig2.hotSearchEngine);

        final boolean[] loaded = {false};
        HotSearchManager.getInstance().loadHotSearch(new HotSearchManager.HotSearchCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onSuccess() {
                loaded[0] = true;
            }
        });
        await(loaded);
        assertEquals(9, HotSearchManager.getInstance().getResults().size());
        assertEquals("秋季出行", HotSearchManager.getInstance().getResults().get(0).getKeyword());
    }

    /** A source whose answer is no list of words keeps the words already loaded and reports the failure. */
    @Test
    public void sourceAnsweringNoListKeepsTheWords() throws Exception {
        final boolean[] done = {false, false};
        HotSearchManager.HotSearchCallback callback = new HotSearchManager.HotSearchCallback() {
            @Override
            public void onFailed() {
                done[0] = done[1] = true;
            }

            @Override
            public void onSuccess() {
                done[0] = true;
            }
        };
        AppConfig2.hotSearchEngine = "baidu";
        HotSearchManager.getInstance().loadHotSearch(callback);
        await(done);
        done[0] = false;
        AppConfig2.hotSearchEngine = "sougou";
        AppConfig2.sougouHotSearchUrl = "http://api.appserver.example/search/hot_words";
        HotSearchManager.getInstance().loadHotSearch(callback);
        await(done);
        assertTrue(done[1]);
        assertEquals(9, HotSearchManager.getInstance().getResults().size());
    }
}

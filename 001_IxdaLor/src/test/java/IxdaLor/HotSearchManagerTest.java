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
}

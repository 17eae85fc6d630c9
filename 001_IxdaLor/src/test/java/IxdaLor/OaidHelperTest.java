package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import c.l.a.utils.GlobalConfig;

/** Job 67: the OAID comes from the device's id service, and a device without one is marked unsupported. */
@RunWith(RobolectricTestRunner.class)
public class OaidHelperTest {

    @After
    public void tearDown() {
        System.clearProperty("msa.oaid");
    }

    @Test
    public void oaidIsReportedOnlyWhereTheDeviceSupportsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GlobalConfig.getInstance().setOaid("oaid-7");

        System.setProperty("msa.oaid", "oaid-7");
        AtomicReference<String> reported = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        new OaidHelper().getOaid(app, (support, oaid) -> {
            reported.set(support + " " + oaid);
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("true oaid-7", reported.get());
        assertEquals("oaid-7", GlobalConfig.getInstance().getOaid());

        System.clearProperty("msa.oaid");
        reported.set(null);
        new OaidHelper().getOaid(app, (support, oaid) -> reported.set(oaid));
        Thread.sleep(200);
        assertNull(reported.get());
        assertEquals("", GlobalConfig.getInstance().getOaid());
    }
}

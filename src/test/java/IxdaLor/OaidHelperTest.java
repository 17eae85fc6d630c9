package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import c.l.a.AppBoxApplication;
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
        AppBoxApplication app = (AppBoxApplication) RuntimeEnvironment.getApplication();
        System.setProperty("msa.oaid", "oaid-7");
        app.reinitialize(); // as once the user agreement is given
        for (int i = 0; i < 100 && GlobalConfig.getInstance().getOaid().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("oaid-7", GlobalConfig.getInstance().getOaid());

        System.clearProperty("msa.oaid");
        AtomicReference<String> reported = new AtomicReference<>();
        new OaidHelper().getOaid(app, (support, oaid) -> reported.set(oaid));
        Thread.sleep(200);
        assertNull(reported.get());
        assertEquals("", GlobalConfig.getInstance().getOaid());
    }
}

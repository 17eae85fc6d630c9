package c.l.a;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchCoreTest {
    @Test
    public void boots() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppBoxApplication);
        assertTrue(AppBoxApplication.getInstance() != null);
    }
}

package IxdaLor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;

import com.dralerio.helper.NativeHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

/** The plugin manager hooks the system services when it starts; calls then go through the hook handlers. */
@RunWith(RobolectricTestRunner.class)
public class PluginHooksTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storageServiceCreatesAPluginDirectoryAtItsRedirectedPath() throws Exception {
        PluginManager2.getInstance();
        Map<?, ?> cache = (Map<?, ?>) FieldAccessor.readStaticField(Class.forName("android.os.ServiceManager"), "sCache");
        IBinder binder = (IBinder) cache.get("mount");
        assertNotNull(binder);
        Object storage = binder.queryLocalInterface("android.os.storage.IStorageManager");

        File guest = folder.newFolder("guest");
        File real = folder.newFolder("real");
        NativeHelper.redirectPath(guest.getPath(), real.getPath());
        storage.getClass().getMethod("mkdirs", String.class, String.class)
                .invoke(storage, "com.example.plugin", new File(guest, "files/cache").getPath());
        assertTrue(new File(real, "files/cache").isDirectory());
    }
}

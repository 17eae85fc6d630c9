package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import backend.Backend;

import c.l.a.R;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 20, the shortcut installer: it downloads an app's APK into the cache and hands it to the
 * system installer; without a network it only says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkShortcutInstallerTest {

    @BeforeClass
    public static void startBackend() {
        Backend.install();
    }

    @Test
    public void downloadedApkGoesToTheSystemInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApkShortcutInstaller.downloadAndInstall(app, "http://apk.cdn.example/apk/torch.apk", "com.sample.torch", "手电筒");
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
        }
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(app.getExternalCacheDir(), "app_shortcut/com.sample.torch.apk");
        assertEquals("com.sample.torch", app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).packageName);

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ApkShortcutInstaller.downloadAndInstall(app, "http://apk.cdn.example/apk/chess.apk", "com.sample.chess", "象棋大师");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.create_shortcut_tips_not_network), ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}

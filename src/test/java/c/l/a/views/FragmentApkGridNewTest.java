package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import IxdaLor.PluginManager2;

import backend.Backend;

import c.l.a.R;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 16, the apps page's download: tapping an app that is not in the box has the install tracker
 * download its APK from the server with FileDownloader and import it into the box; the page then
 * says "导入成功" and names the app again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class FragmentApkGridNewTest {

    @BeforeClass
    public static void startBackend() {
        Backend.install();
    }

    /** FileDownloader's download service, which the host would run in its own process, bound in this one. */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    private static View app(RecyclerView grid, String name) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.apk_name);
            if (text != null && name.equals(text.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no app " + name);
    }

    @Test
    public void tappedAppIsDownloadedAndImportedIntoTheBox() throws Exception {
        bindDownloadService();
        AppWallActivity activity = Robolectric.buildActivity(AppWallActivity.class).setup().get();
        final ViewPager pager = activity.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        pager.measure(0, 0);
        pager.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        RecyclerView grid = page.getView().findViewById(R.id.card_gird);

        // the host's network is a mobile one, so the page asks before downloading
        app(grid, "天气通").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor(() -> PluginManager2.getInstance().isPluginInstalled("com.sample.weather"));
        waitFor(() -> "导入成功".equals(ShadowToast.getTextOfLatestToast()));

        File[] saved = new File(Environment.getExternalStorageDirectory(), "AppBox_Cache").listFiles();
        assertEquals(1, saved.length);
        assertEquals("com.sample.weather", activity.getPackageManager().getPackageArchiveInfo(saved[0].getPath(), 0).packageName);
        assertEquals("天气通", ((TextView) app(grid, "天气通").findViewById(R.id.apk_name)).getText().toString());

        // job 22: a tap on the app now in the box plays the launch animation and opens it
        // (Robolectric's package manager answers launch queries itself, not through the plugin
        // hook, so it is told the boxed app's launcher)
        ComponentName launcher = new ComponentName("com.sample.weather", "com.sample.weather.MainActivity");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, main);
        Thread.sleep(900);
        app(grid, "天气通").performClick();
        waitFor(() -> {
            Intent open = shadowOf(activity).peekNextStartedActivity();
            return open != null && "core.proxyactivity".equals(open.getAction())
                    && "com.sample.weather".equals(open.getStringExtra("packageName"));
        });
    }
}

package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import IxdaLor.ApkShortcutInstaller;
import IxdaLor.PluginInstaller;

import backend.Backend;

import c.l.a.R;
import c.l.a.contentprovider.ApkContentProvider;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 23, the power-saving center: the time an app from the server was used in the box, reported
 * by its plugin process through the provider when its page pauses, ranks it on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class PowerSavingCenterActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startBackend() {
        Backend.install();
    }

    @Test
    public void usedBoxAppIsRanked() throws Exception {
        File apk = folder.newFile("novel.apk");
        assertTrue(ApkShortcutInstaller.downloadFile("http://apk.cdn.example/apk/novel.apk", apk));
        PluginInstaller.normalInstall(apk.getPath(), "install_download_plugin", null);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle paused = new Bundle();
        paused.putString("packageName", "com.sample.novel");
        paused.putString("activityName", "com.sample.novel.MainActivity");
        paused.putString("time", "90000");
        RuntimeEnvironment.getApplication().getContentResolver().call(Uri.parse(ApkContentProvider.CONTENT_URI), "onPluginActivityPaused", null, paused);

        PowerSavingCenterActivity activity = Robolectric.buildActivity(PowerSavingCenterActivity.class).setup().get();
        LinearLayout rows = activity.findViewById(R.id.root_view);
        TextView name = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.apk_name);
        TextView percent = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.percent);
        assertEquals("快读小说", name.getText().toString());
        assertEquals("100.0%", percent.getText().toString());
    }
}

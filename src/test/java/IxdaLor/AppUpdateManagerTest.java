package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import backend.Backend;

import c.l.a.R;
import c.l.a.utils.GlobalConfig;
import c.l.a.views.FragmentApkGridNewTest;
import c.l.a.views.ShadowGlobalConfig;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The update check the home screen runs: when the server has a newer version and the app is in
 * front, the user is offered the download with the server's description, and the downloaded APK
 * goes to the installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class AppUpdateManagerTest {

    @BeforeClass
    public static void startBackend() {
        Backend.install();
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));

        AppUpdateManager.getInstance().checkUpdate(activity, GlobalConfig.getInstance().getUpdateUrl());
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题，提升稳定性", ((TextView) dialog.findViewById(R.id.desc)).getText().toString());
        assertEquals("下载", ((TextView) dialog.findViewById(R.id.btn_right)).getText().toString());

        // the download is the new version's APK, handed to the installer when complete
        FragmentApkGridNewTest.bindDownloadService();
        dialog.findViewById(R.id.btn_right).performClick();
        Intent install = null;
        for (int i = 0; i < 400 && (install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        PackageInfo apk = activity.getPackageManager().getPackageArchiveInfo(
                new File(activity.getExternalCacheDir(), "appbox-3.9.apk").getPath(), 0);
        assertEquals("c.l.a", apk.packageName);
        assertEquals("3.9", apk.versionName);
    }
}

package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import backend.Backend;

import c.l.a.R;
import c.l.a.utils.GlobalConfig;
import c.l.a.views.ShadowGlobalConfig;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The update check the home screen runs: when the server has a newer version and the app is in
 * front, the user is offered the download with the server's description.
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
    }
}

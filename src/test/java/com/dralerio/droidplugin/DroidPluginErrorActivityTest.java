package com.dralerio.droidplugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DroidPluginErrorActivityTest {

    @Test
    public void crashedPluginIsNamedAndOkClosesTheScreen() {
        ApplicationInfo crashed = new ApplicationInfo();
        crashed.packageName = "com.example.plugin";
        crashed.nonLocalizedLabel = "Demo";
        Intent intent = new Intent().putExtra("c.l.a.OldInfo", crashed);
        ActivityController<DroidPluginErrorActivity> controller =
                Robolectric.buildActivity(DroidPluginErrorActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Demo"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withoutCrashInfoTheScreenCloses() {
        DroidPluginErrorActivity activity =
                Robolectric.buildActivity(DroidPluginErrorActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
    }
}

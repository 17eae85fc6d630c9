package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import IxdaLor.PluginManager2;

import c.l.a.R;

import backend.Backend;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The box's installer screen, opened the way the host hands over an APK from its file provider:
 * the user confirms, and the app is installed into the box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class AppBoxInstallerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void handedOverApkIsInstalledOnConfirm() throws Exception {
        // an app's download from the server
        Backend.install();
        File apk = folder.newFile("ledger.apk");
        try (InputStream in = new URL("http://apk.cdn.example/apk/ledger.apk").openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppBoxInstallerActivity.SCHEME_FILE_PROVIDER + "://apk"))
                .putExtra(AppBoxInstallerActivity.RAW_URI, Uri.fromFile(apk));
        Activity activity = Robolectric.buildActivity(AppBoxInstallerActivity.class, intent).setup().get();
        // the screen names the app by its label resource, with its version
        assertEquals("记账本", ((TextView) activity.findViewById(R.id.droidplugin_app_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.droidplugin_install_confirm_question)).getText().toString().contains("1.4"));

        activity.findViewById(R.id.droidplugin_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PluginManager2.getInstance().isPluginInstalled("com.sample.ledger"));
        assertEquals(activity.getString(R.string.droidplugin_install_done),
                ((TextView) activity.findViewById(R.id.droidplugin_center_text)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}

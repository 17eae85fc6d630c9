package com.dralerio.droidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import IxdaLor.PluginManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class DroidPluginInstallerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A plugin APK made by aapt from a manifest with one activity. */
    public static File buildPluginApk(File dir, String packageName) throws Exception {
        File manifest = new File(dir, "AndroidManifest.xml");
        FileWriter writer = new FileWriter(manifest);
        writer.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName
                + "\" android:versionCode=\"3\" android:versionName=\"1.3\">"
                + "<application android:label=\"Demo\"><activity android:name=\".MainActivity\" />"
                + "<provider android:name=\".Files\" android:authorities=\"com.example.plugin.files\" /></application></manifest>");
        writer.close();
        File apk = new File(dir, packageName + ".apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        assertEquals(0, aapt.waitFor());
        return apk;
    }

    private static Activity open(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(apk));
        return Robolectric.buildActivity(DroidPluginInstallerActivity.class, intent).setup().get();
    }

    @Test
    public void confirmedApkIsInstalledIntoPluginStorage() throws Exception {
        File apk = buildPluginApk(folder.getRoot(), "com.example.plugin");
        Activity activity = open(apk);
        TextView question = (TextView) activity.findViewById(R.id.droidplugin_install_confirm_question);
        assertTrue(question.getText().toString().contains("1.3"));

        activity.findViewById(R.id.droidplugin_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PluginManager2 manager = PluginManager2.getInstance();
        assertTrue(manager.isPluginInstalled("com.example.plugin"));
        assertEquals(3, manager.getPluginPackageInfo("com.example.plugin", 0).versionCode);
        assertTrue(new File(manager.getPluginPackageInfo("com.example.plugin", 0).applicationInfo.publicSourceDir).isFile());
        TextView result = (TextView) activity.findViewById(R.id.droidplugin_center_text);
        assertEquals(activity.getString(R.string.droidplugin_install_done), result.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void fileThatIsNoApkFailsWithoutInstalling() throws Exception {
        File junk = folder.newFile("junk.apk");
        Activity activity = open(junk);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertEquals(-2, PluginManager2.getInstance().install(junk.getPath(), 0));
    }
}

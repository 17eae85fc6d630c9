package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import c.l.a.R;
import c.l.a.views.ProxyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class PluginLaunchManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void installedPluginStartsThroughTheLoadingScreen() throws Exception {
        File manifest = folder.newFile("AndroidManifest.xml");
        FileWriter writer = new FileWriter(manifest);
        writer.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.launch\">"
                + "<application><activity android:name=\".Splash\" /><activity android:name=\".MainActivity\"><intent-filter>"
                + "<action android:name=\"android.intent.action.MAIN\" /><category android:name=\"android.intent.category.LAUNCHER\" />"
                + "</intent-filter></activity></application></manifest>");
        writer.close();
        File apk = new File(folder.getRoot(), "launch.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).start();
        assertEquals(0, aapt.waitFor());
        PluginManager2 manager = PluginManager2.getInstance();
        assertEquals(1, manager.install(apk.getPath(), PluginManager2.INSTALL_REPLACE_EXISTING));
        // the launcher is the activity with the MAIN/LAUNCHER filter, not the first one declared
        assertEquals("com.example.launch.MainActivity", manager.getLaunchIntent("com.example.launch").getComponent().getClassName());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PluginLaunchManager.launchPlugin(host, "com.example.launch", "Launch", "", "", "", "", "", "download", 0, -1D);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("core.proxyactivity", started.getAction());
        assertEquals("com.example.launch", started.getStringExtra("packageName"));
        assertEquals(manager.getPluginPackageInfo("com.example.launch", 0).applicationInfo.publicSourceDir,
                started.getStringExtra("publicSourceDir"));

        PluginLaunchManager.launchPlugin(host, "com.example.missing", "Missing", "", "", "", "", "", "download", 0, -1D);
        assertNull(shadowOf(host).getNextStartedActivity());

        // the loading screen shows the app while it starts (an ad of slot 104 would replace it);
        // Robolectric's package manager answers the launch intent, so it is told the app's launcher
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = manager.getPluginPackageInfo("com.example.launch", PackageManager.GET_ACTIVITIES).activities[1];
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.launch"), launcher);
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, proxy.findViewById(R.id.splash_loading_container).getVisibility());
    }
}

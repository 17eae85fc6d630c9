package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import c.l.a.homemall.LiteMallJumpActivity;

import com.dralerio.droidplugin.DroidPluginInstallerActivityTest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginInstallerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadedApkIsInstalledAndBrokenFileIsReported() throws Exception {
        final List<String> results = new ArrayList<>();
        PluginInstaller.InstallCallback callback = new PluginInstaller.InstallCallback() {
            @Override
            public void onInstallSucceed(String packageName) {
                results.add(packageName);
            }

            @Override
            public void onInstallFailed(int code) {
                results.add(String.valueOf(code));
            }
        };
        File apk = DroidPluginInstallerActivityTest.buildPluginApk(folder.getRoot(), "com.example.plugin");
        PluginInstaller.normalInstall(apk.getPath(), "install_download_plugin", callback);
        PluginInstaller.normalInstall(folder.newFile("broken.apk").getPath(), "install_download_plugin", callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PluginManager2.getInstance().isPluginInstalled("com.example.plugin"));
        assertEquals("com.example.plugin", results.get(0));
        assertEquals(String.valueOf(PluginInstaller.ERROR_PARSE_FAILED), results.get(1));
    }

    @Test
    public void downloadedLiveMallOpensTheRoomWithTheWholeJumpUrl() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "apk/livemall.apk");
        apk.getParentFile().mkdirs();
        Files.copy(DroidPluginInstallerActivityTest.buildPluginApk(folder.getRoot(), "com.appbox.livemall").toPath(), apk.toPath());
        String url = "http://live.example.com/play?room=7&token=a#top";
        Robolectric.buildActivity(LiteMallJumpActivity.class, new Intent().putExtra("key_id", 7).putExtra("key_jump_url", url)).create();
        shadowOf(Looper.getMainLooper()).idle();

        Uri room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals(url, new JSONObject(room.getQueryParameter("data")).getString("broad_cast_url"));
    }
}

package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import IxdaLor.DownloadTask;
import IxdaLor.PluginInstaller;
import IxdaLor.PluginManager2;
import IxdaLor.TasksManager;

import c.l.a.R;

import com.dralerio.droidplugin.DroidPluginInstallerActivityTest;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The download manager lists the download tasks; once the plugin host installs a task's package,
 * its package broadcast turns the row into an "open" row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class ApkDownloadManagerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static View row(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    @Test
    public void installedDownloadShowsOpen() throws Exception {
        File apk = DroidPluginInstallerActivityTest.buildPluginApk(folder.getRoot(), "com.example.weather");
        assertFalse(PluginManager2.getInstance().isPluginInstalled("com.example.weather"));
        TasksManager.SingletonHolder.getInstance().addTask("com.example.weather", "天气", "",
                "http://apk.cdn.example/apk/weather.apk", apk.getPath(), DownloadTask.TYPE_APK);

        ApkDownloadManagerActivity activity = Robolectric.buildActivity(ApkDownloadManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.download_list);
        View item = row(list);
        assertEquals("天气", ((TextView) item.findViewById(R.id.app_name)).getText().toString());
        assertEquals(activity.getString(R.string.plugin_remove), ((TextView) item.findViewById(R.id.app_action)).getText().toString());

        PluginInstaller.normalInstall(apk.getPath(), "install_download_plugin", null);
        shadowOf(Looper.getMainLooper()).idle();
        item = row(list);
        assertEquals(View.GONE, item.findViewById(R.id.app_action).getVisibility());
        assertEquals(activity.getString(R.string.plugin_open), ((TextView) item.findViewById(R.id.app_state)).getText().toString());
    }
}

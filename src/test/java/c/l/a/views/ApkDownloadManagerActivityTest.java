package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import IxdaLor.DownloadTask;
import IxdaLor.TasksManager;

import backend.Backend;

import c.l.a.R;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 19, the download manager: a task not yet downloaded starts on a tap, DownloadManager fetches
 * the APK from the server and installs it into the box, and the box host's package broadcast turns
 * the row into an "open" row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class ApkDownloadManagerActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.install();
    }

    private static View row(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    @Test
    public void tappedTaskIsDownloadedInstalledAndShowsOpen() throws Exception {
        FragmentApkGridNewTest.bindDownloadService();
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "apk/weather.apk");
        TasksManager.SingletonHolder.getInstance().addTask("com.sample.weather", "天气通", "",
                "http://apk.cdn.example/apk/weather.apk", apk.getPath(), DownloadTask.TYPE_APK);
        ApkDownloadManagerActivity activity = Robolectric.buildActivity(ApkDownloadManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = activity.findViewById(R.id.download_list);
        View item = row(list);
        assertEquals("天气通", ((TextView) item.findViewById(R.id.app_name)).getText().toString());
        assertEquals(activity.getString(R.string.plugin_remove), ((TextView) item.findViewById(R.id.app_action)).getText().toString());

        // on the host's mobile network the screen asks before downloading
        item.findViewById(R.id.app_state).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        FragmentApkGridNewTest.waitFor(() -> row(list).findViewById(R.id.app_action).getVisibility() == View.GONE);

        item = row(list);
        assertEquals(activity.getString(R.string.plugin_open), ((TextView) item.findViewById(R.id.app_state)).getText().toString());
        assertEquals("com.sample.weather", activity.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).packageName);
    }
}

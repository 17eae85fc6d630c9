package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import IxdaLor.PluginCommandHandler;
import IxdaLor.PluginManager2;
import IxdaLor.TabConfig;

import backend.Backend;

import c.l.a.R;
import c.l.a.safemode.SafeModeActivity;
import c.l.a.service.CloudControlService;
import c.l.a.views.x5webkit.X5WebViewActivity;
import c.l.a.wemode.WeModeActivity;

import com.dralerio.droidplugin.DroidPluginInstallerActivityTest;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 12 and 66: a "#" command typed in the apps page's search runs through DebugCommandHandler,
 * from crash uploads to the plugin commands; other text opens the search page.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugCommandsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentHome page;

    /** From the start: the splash goes on to the home screen, whose apps page holds the search. */
    @Before
    public void openAppsPage() throws Exception {
        Backend.install();
        // a tab config that gives the bar's first page to the apps page (key_app_page)
        JSONArray tabs = new JSONArray("[{index:0,tabKey:key_feed_flow},{index:1,tabKey:key_app_page},"
                + "{index:2,tabKey:key_red_packet},{index:3,tabKey:key_person_center}]");
        TabConfig.TabItem.parseTabItems(tabs);
        Robolectric.buildActivity(AppBoxWelcomeActivity.class).setup();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.btn_bottom).performClick();
        // the splash fetches the server's tab config once a run, reloading the bundled one meanwhile;
        // the test's config is given again once that has landed
        if (!"key_app_page".equals(TabConfig.getIndexSettingsList().get(1).tabKey)) {
            waitFor(() -> app.getFileStreamPath("TabIndexConfig.txt").exists());
        }
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        TabConfig.TabItem.parseTabItems(tabs);
        AppBoxHomeActivity home = Robolectric.buildActivity(AppBoxHomeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.bottomNavigationView.getChildAt(home.bottomNavigationView.getIndexByKey(BottomNavigationView.key_first_page)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentHome && f.getUserVisibleHint()) {
                page = (FragmentHome) f;
            }
        }
        assertNotNull(page);
    }

    private void type(String command) {
        ((EditText) page.getView().findViewById(R.id.search_edit)).setText(command);
        page.getView().findViewById(R.id.btn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    private static File write(File dir, String name) throws Exception {
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File file = new File(dir, name);
        try (FileWriter out = new FileWriter(file)) {
            out.write("signal 11 (SIGSEGV)");
        }
        return file;
    }

    private static JsonObject last(List<JsonObject> uploads) {
        return uploads.get(uploads.size() - 1);
    }

    @Test
    public void crashReportUploadsTheJavaLogAndTheNativeDump() throws Exception {
        // the app's crash log folder on the device's shared storage, and its native dump folder
        File logs = new File("/sdcard/LiquidAppBox/CrashLog");
        File dumps = app.getExternalFilesDir("NativeCrash");
        try {
            File log = write(logs, "crash-1.log");
            File dump = write(dumps, "crash-1.dmp");
            type("#crashreport:java");
            waitFor(() -> Backend.received("/upload/log").size() == 1);
            JsonObject upload = last(Backend.received("/upload/log"));
            assertEquals("java_appbox", upload.get("service").getAsString());
            assertEquals("crash-1.log", upload.get("entries").getAsString());
            assertFalse(log.exists());
            assertTrue(dump.exists());

            type("#crashreport:native");
            waitFor(() -> Backend.received("/upload/crash").size() == 1);
            upload = last(Backend.received("/upload/crash"));
            assertEquals("native", upload.get("type").getAsString());
            assertEquals("dump.zip", upload.get("file").getAsString());
            assertEquals("crash-1.dmp", upload.get("entries").getAsString());
            waitFor(() -> !dump.exists());

            // the java uploader pauses 1234 ms before its second folder; a call meanwhile is dropped
            Thread.sleep(1500);
            write(logs, "crash-2.log");
            write(dumps, "crash-2.dmp");
            type("#crashreport");
            waitFor(() -> Backend.received("/upload/log").size() == 2 && Backend.received("/upload/crash").size() == 2);
            assertEquals("crash-2.log", last(Backend.received("/upload/log")).get("entries").getAsString());
            assertEquals("crash-2.dmp", last(Backend.received("/upload/crash")).get("entries").getAsString());
        } finally {
            logs.delete();
            logs.getParentFile().delete();
            new File("/sdcard").delete();
        }
    }

    @Test
    public void userInfoCloudControlAndWeModeRunAndOtherTextIsSearched() {
        type("#userinfo");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("DeviceID = "));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\nSerial = "));

        type("#cloudctrl");
        assertEquals("CloudControlService.CHECK", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm check = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && CloudControlService.class.getName().equals(intent.getComponent().getClassName())) {
                check = alarm;
            }
        }
        assertTrue(shadowOf(check.operation).isServiceIntent());
        assertTrue(check.getTriggerAtMs() <= SystemClock.elapsedRealtime());

        shadowOf(app).clearNextStartedActivities();
        type("#wemode");
        assertEquals(WeModeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        type("#command:detail");
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(AppBoxWebViewActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("#command:detail", search.getStringExtra("keyword"));
    }

    @Test
    public void pluginCommandsInstallListStopAndUninstallAndOpenPages() throws Exception {
        File apk = DroidPluginInstallerActivityTest.buildPluginApk(folder.getRoot(), "com.example.plugin");
        type("#install:" + apk.getPath());
        waitFor(() -> ShadowToast.showedToast("install Successed:com.example.plugin,please restart"));
        assertTrue(PluginManager2.getInstance().isPluginInstalled("com.example.plugin"));

        type("#listpkg");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("com.example.plugin(1.3/3/s)"));
        type("#version");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("versionName:"));
        type("#runningapp:");
        assertEquals("runningapp=", ShadowToast.getTextOfLatestToast());
        type("#forcestop:com.example.plugin");
        assertEquals("forcestop:com.example.plugin", ShadowToast.getTextOfLatestToast());
        // the plugin command handler's force stop keeps the plugin's data
        File kept = new File(PluginManager2.getInstance().getApplicationInfo("com.example.plugin", 0).dataDir, "kept");
        assertTrue(kept.createNewFile());
        assertTrue(PluginCommandHandler.handleCommand("#forcestop:com.example.plugin"));
        assertTrue(kept.exists());
        type("#uninstall:com.example.plugin");
        waitFor(() -> ShadowToast.showedToast("uninstall Successed:com.example.plugin,please restart"));
        assertFalse(PluginManager2.getInstance().isPluginInstalled("com.example.plugin"));
        type("#forcestop:com.example.plugin");
        assertEquals("failed to find:com.example.plugin", ShadowToast.getTextOfLatestToast());

        shadowOf(app).clearNextStartedActivities();
        type("#open:http://www.appbox.example/help.html");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.appbox.example/help.html", web.getStringExtra("url"));
        type("#safemode");
        assertEquals(SafeModeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

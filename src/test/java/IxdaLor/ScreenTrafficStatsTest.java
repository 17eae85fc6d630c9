package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import backend.Backend;

import c.l.a.contentprovider.ApkContentProvider;
import c.l.a.service.BackgroundService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Job 68: the screen receiver of the background service, the traffic statistics of plugin pages
 * and their statistics reports, and the HTTP monitor of the app's client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenTrafficStatsTest.Traffic.class)
public class ScreenTrafficStatsTest {

    /** The device's traffic counters, which the host gives the app. */
    @Implements(TrafficStats.class)
    public static class Traffic {
        static long rx = 1000;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return rx;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 0;
        }
    }

    private static Thread installThread() throws Exception {
        Field f = PluginPreInstaller.class.getDeclaredField("installThread");
        f.setAccessible(true);
        return (Thread) f.get(null);
    }

    @Test
    public void screenOnCancelsTheWaitingPreInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(BackgroundService.class).create();
        AdPluginNotifier.putSourceAndMode("com.example.game", "tg", "normal");
        PluginPreInstaller.addPreInstall("com.example.game", "/data/local/tmp/game.apk", true);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Thread waiting = installThread();
        assertTrue(waiting != null && waiting.isAlive());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        waiting.join(3000);
        assertFalse(waiting.isAlive());
    }

    private static String event(String name) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BoxTracker")) {
            if (item.msg.startsWith("event " + name + " ")) {
                found = item.msg;
            }
        }
        return found;
    }

    @Test
    public void pluginPageTrafficIsReportedWithItsPauseEvent() {
        TrafficStatsHelper.init();
        Uri uri = Uri.parse(ApkContentProvider.CONTENT_URI);
        Bundle page = new Bundle();
        page.putString("packageName", "com.tencent.mm");
        page.putString("activityName", "LauncherUI");
        page.putString("time", "5000");
        // on the host's default mobile network the page's bytes are reported, but not as wifi traffic
        RuntimeEnvironment.getApplication().getContentResolver().call(uri, "onPluginActivityResumed", null, page);
        Traffic.rx += 200 * 1024;
        RuntimeEnvironment.getApplication().getContentResolver().call(uri, "onPluginActivityPaused", null, page);
        assertTrue(event("on_plugin_activity_paused").contains("traffic=" + 200 * 1024));
        assertTrue(event("plugin_traffic").contains("wx_traffic_kb=0"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().getContentResolver().call(uri, "onPluginActivityResumed", null, page);
        Traffic.rx += 300 * 1024;
        RuntimeEnvironment.getApplication().getContentResolver().call(uri, "onPluginActivityPaused", null, page);

        assertTrue(event("on_plugin_activity_paused").contains("traffic=" + 300 * 1024));
        assertTrue(event("plugin_traffic").contains("wx_traffic_kb=300"));
    }

    @Test
    public void callsThroughTheAppClientAreSampledByTheMonitor() throws Exception {
        Backend.install();
        android.content.SharedPreferences monitor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("file_http_monitor", Context.MODE_PRIVATE);
        // the monitor keeps about one call in a hundred
        for (int i = 0; i < 2000 && !monitor.contains("/search/hot_words"); i++) {
            ApiClient.getInstance().api.getBaiduHotSearch().execute().body().close();
        }
        assertEquals("200", monitor.getString("/search/hot_words", null));
    }
}

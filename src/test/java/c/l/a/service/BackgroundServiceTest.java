package c.l.a.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import IxdaLor.ScreenReceiver;

import android.app.Application;
import android.content.Intent;

import backend.Backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Job 63: the home screen starts the background service; it watches the screen while it runs and
 * reports only the first start command.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    private static List<JsonObject> starts() {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : Backend.received("/report.gif")) {
            if (o.has("event_type") && o.get("event_type").getAsString().equals("app_start_from_click_launch")) {
                found.add(o);
            }
        }
        return found;
    }

    private static boolean screenWatched(Application app) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof ScreenReceiver && w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstStartIsReportedOnceWhileTheScreenIsWatched() throws Exception {
        Backend.install();
        Application app = RuntimeEnvironment.getApplication();
        int before = starts().size();
        shadowOf(app).clearStartedServices();

        BackgroundService.start(app, BackgroundService.StartType.from_click_launch);
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, intent).create();
        assertTrue(screenWatched(app));
        service.startCommand(0, 1);
        service.startCommand(0, 2);

        for (int i = 0; i < 200 && starts().size() == before; i++) {
            Thread.sleep(25);
        }
        Thread.sleep(300);
        assertEquals(before + 1, starts().size());

        service.destroy();
        assertFalse(screenWatched(app));
    }
}

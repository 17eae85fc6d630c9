package c.l.a.pluginactivetask;

import IxdaLor.SignedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import IxdaLor.ApiClient;
import IxdaLor.RedPacketManager;
import IxdaLor.UserManager;

import backend.Backend;

import c.l.a.model.RedPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An app-use task counts the time its plugin app stays in front: the plugin's pause reports the
 * whole seconds since its resume, which the server takes off the task's remaining time.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginTaskServiceTest {

    private interface Condition {
        boolean met();
    }

    private static void await(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.met());
    }

    private static RedPacket task(String id) {
        for (RedPacket packet : RedPacketManager.getInstance().getPacketList()) {
            if (id.equals(packet.getPacketId())) {
                return packet;
            }
        }
        return null;
    }

    private static void reload() throws InterruptedException {
        final Boolean[] loaded = {null};
        RedPacketManager.getInstance().loadTasksWithRect(-1, -1, true, success -> loaded[0] = success);
        await(() -> loaded[0] != null);
        assertTrue(loaded[0]);
    }

    @Test
    public void timeInFrontIsChargedToTheOngoingTask() throws Exception {
        String phone = "13900002929";
        SignedIn.login(phone);
        ApiClient.getInstance().api.submitResult("task_match", "1").execute();
        reload();
        assertEquals("ongoing", task("task_match").getStatus());
        assertEquals(120, task("task_match").getLeftTime());

        // the plugin app reports its screen in front and, two seconds later, gone
        PluginTaskService service = Robolectric.buildService(PluginTaskService.class).create().get();
        Intent resume = new Intent().putExtra("activity_status", "resume")
                .putExtra("packageName", "com.sample.match").putExtra("activityName", "com.sample.match.Main");
        service.onHandleIntent(resume);
        Thread.sleep(2100);
        service.onHandleIntent(new Intent(resume).putExtra("activity_status", "pause"));
        for (int i = 0; i < 40 && task("task_match").getLeftTime() == 120; i++) {
            Thread.sleep(50);
            reload();
        }
        assertEquals("ongoing", task("task_match").getStatus());
        assertEquals(118, task("task_match").getLeftTime());
    }
}

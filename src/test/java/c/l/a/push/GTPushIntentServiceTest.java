package c.l.a.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.igexin.sdk.GTIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import c.l.a.views.AppBoxHomeActivity;

/** Job 64: a push message that the push channel hands to the service is handled as its type says. */
@RunWith(RobolectricTestRunner.class)
public class GTPushIntentServiceTest {

    private static void push(String payload) {
        Intent intent = new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, payload);
        Robolectric.buildIntentService(GTPushIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void pageMessageOpensTheHomeScreenOnThatPage() {
        Application app = RuntimeEnvironment.getApplication();
        push("{\"type\":\"balance_details\",\"tab\":\"withdraw\"}");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("action_goto_page_balance_details", started.getStringExtra("switch_page"));
        assertEquals("withdraw", started.getStringExtra("tab"));
        ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
        assertNotNull(target);
        assertEquals(AppBoxHomeActivity.class.getName(), target.activityInfo.name);
    }

    @Test
    public void redDotMessageOnXiaomiPostsTheRewardNotification() {
        ShadowBuild.setManufacturer("Xiaomi");
        Application app = RuntimeEnvironment.getApplication();
        push("{\"type\":\"red_envelope_call_red_dot\",\"count\":3,\"max_value\":1.5}");

        NotificationManager manager = (NotificationManager) app.getSystemService("notification");
        Notification posted = shadowOf(manager).getNotification(1048577);
        assertNotNull(posted);
        assertEquals(AppBoxHomeActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("key_red_packet", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("selectedTab"));
    }
}

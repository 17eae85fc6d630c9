package c.l.a.views.x5webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import c.l.a.views.AppBoxHomeActivity;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.util.MQConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 11: a web page's bridge opens the customer-service chat and the pages it names. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceChatTest {

    private X5WebViewActivity openPage() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(X5WebViewActivity.class,
                new Intent(app, X5WebViewActivity.class).putExtra("url", "http://h5.example/service")).setup().get();
    }

    @Test
    public void pageOpensChatThatReleasesItsListenerWhenClosed() {
        openPage().jsBridge.startMQ("{\"id\":\"g7\",\"comment\":\"电商\"}");

        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MQConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g7", chat.getStringExtra(MQConversationActivity.GROUP_ID));
        ActivityController<MQConversationActivity> screen = Robolectric.buildActivity(MQConversationActivity.class, chat).setup();
        assertNotNull(MQConfig.getLifecycleListener());
        screen.pause().stop().destroy();
        assertNull(MQConfig.getLifecycleListener());
    }

    @Test
    public void myPageIsThePersonCenterTabAndCatchesFollowTheRates() {
        X5WebViewActivity page = openPage();
        page.jsBridge.goToPage("{\"page\":\"my_page\"}");
        shadowOf(Looper.getMainLooper()).idle();

        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppBoxHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("key_person_center", home.getStringExtra("selectedTab"));
        assertTrue(page.jsBridge.calCaptured(100, 1));
        assertFalse(page.jsBridge.calCaptured(0, 1));
        assertFalse(page.jsBridge.calCaptured(0, 100, 1));
    }
}

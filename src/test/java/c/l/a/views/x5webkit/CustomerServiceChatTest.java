package c.l.a.views.x5webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import IxdaLor.MQConversationBuilder;
import IxdaLor.PluginProviderHooksTest;
import IxdaLor.UserManager;

import backend.Backend;

import c.l.a.R;
import c.l.a.views.AppBoxHomeActivity;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.util.MQConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Map;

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

    /** The chat hears the user's age: 30 just after the 30th birthday, 29 just before it. */
    @Test
    public void chatHearsTheUsersAgeFromTheBirthday() throws Exception {
        Field birthday = UserManager.class.getDeclaredField("birthday");
        birthday.setAccessible(true);
        X5WebViewActivity page = openPage();
        try {
            birthday.set(UserManager.getInstance(), LocalDate.now().minusYears(30).minusDays(2).toString());
            page.jsBridge.startMQ("{\"id\":\"g7\"}");
            Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("30", ((Map<?, ?>) chat.getSerializableExtra(MQConversationBuilder.CLIENT_INFO)).get("age"));

            birthday.set(UserManager.getInstance(), LocalDate.now().minusYears(30).plusDays(1).toString());
            page.jsBridge.startMQ("{\"id\":\"g7\"}");
            chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("29", ((Map<?, ?>) chat.getSerializableExtra(MQConversationBuilder.CLIENT_INFO)).get("age"));
        } finally {
            birthday.set(UserManager.getInstance(), "");
        }
    }

    /** A link to another site leaves the bridge behind; back on the page's own site it is there again. */
    @Test
    public void bridgeStaysWithThePagesOwnSite() {
        X5WebViewActivity page = openPage();
        WebView webView = (WebView) page.mWebView.getView();
        String other = "https://other.example/offer";
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, other));
        shadowOf(webView).pushEntryToHistory("http://h5.example/service");
        shadowOf(webView).pushEntryToHistory(other);
        assertNull(shadowOf(webView).getJavascriptInterface("android"));

        page.onBackPressed();
        assertSame(page.jsBridge, shadowOf(webView).getJavascriptInterface("android"));
    }

    /** The page's back dialog, asked for on the script bridge's own thread, shows on the screen. */
    @Test
    public void backDialogAskedOnTheBridgeThreadShows() throws Exception {
        final X5WebViewActivity page = openPage();
        Thread bridge = new Thread(() -> page.jsBridge.showBackDialog("{\"title\":\"离开\",\"msg\":\"确定离开吗\",\"determine\":\"确定\",\"cancel\":\"取消\"}"));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("确定离开吗", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
    }

    /** A picked image whose provider gives no file path is read through the resolver and uploaded. */
    @Test
    public void pickedImageWithoutFilePathIsUploaded() throws Exception {
        Backend.install();
        X5WebViewActivity page = openPage();
        page.jsBridge.imageUploadUrl = "http://api.appserver.example/upload/file";
        Uri picked = Uri.parse("content://c.l.a.test.picked/images/7");
        Robolectric.setupContentProvider(PluginProviderHooksTest.RowsProvider.class, "c.l.a.test.picked");
        ContentValues noPath = new ContentValues();
        noPath.putNull(MediaStore.MediaColumns.DATA);
        page.getContentResolver().insert(picked, noPath);
        shadowOf(page.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("picked image".getBytes("UTF-8")));
        int before = Backend.received("/upload/file").size();

        page.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(picked));
        for (int i = 0; i < 200 && Backend.received("/upload/file").size() == before; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before + 1, Backend.received("/upload/file").size());
    }
}

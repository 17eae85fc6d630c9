package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.utils.GlobalConfig;
import c.l.a.views.x5webkit.X5WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Job 1, the start: the splash asks for the user agreement on a first run and goes on to the
 * home screen once it is accepted; a later run goes straight on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBoxWelcomeActivityTest {

    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstRunAsksForTheAgreementThenGoesHome() throws Exception {
        System.setProperty("msa.oaid", "oaid-welcome");
        AppBoxWelcomeActivity welcome = Robolectric.buildActivity(AppBoxWelcomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // the agreement's links open their pages
        TextView content = dialog.findViewById(R.id.dialog_type_1_content);
        Spanned text = (Spanned) content.getText();
        String[] pages = {"http://static.appbox.example/useragreement.html", "http://static.appbox.example/privacy.html"};
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(content);
            Intent page = shadowOf(welcome).getNextStartedActivity();
            assertEquals(X5WebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra("url"));
        }

        dialog.findViewById(R.id.btn_bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // once agreed, the device info and the OAID are read
        assertEquals("3.9", GlobalConfig.getInstance().getVersionName());
        assertNotEquals("device_id_not_init", GlobalConfig.getInstance().getUuid());
        for (int i = 0; i < 100 && GlobalConfig.getInstance().getOaid().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("oaid-welcome", GlobalConfig.getInstance().getOaid());
        System.clearProperty("msa.oaid");

        assertFalse(dialog.isShowing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("file_user_data", Context.MODE_PRIVATE)
                .getBoolean("is_first_enter", true));
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(AppBoxHomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void decliningTheAgreementClosesTheSplashWithoutAgreeing() {
        AppBoxWelcomeActivity welcome = Robolectric.buildActivity(AppBoxWelcomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_top).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(welcome.isFinishing());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("file_user_data", Context.MODE_PRIVATE)
                .getBoolean("is_first_enter", true));
        assertNull(nextStarted());
    }

    @Test
    public void laterRunGoesStraightHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("file_user_data", Context.MODE_PRIVATE)
                .edit().putBoolean("is_first_enter", false).commit();
        Robolectric.buildActivity(AppBoxWelcomeActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(AppBoxHomeActivity.class.getName(), next.getComponent().getClassName());
    }
}

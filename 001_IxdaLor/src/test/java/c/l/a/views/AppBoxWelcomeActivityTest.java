package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import c.l.a.R;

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
    public void firstRunAsksForTheAgreementThenGoesHome() {
        Robolectric.buildActivity(AppBoxWelcomeActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        dialog.findViewById(R.id.btn_bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("file_user_data", Context.MODE_PRIVATE)
                .getBoolean("is_first_enter", true));
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(AppBoxHomeActivity.class.getName(), next.getComponent().getClassName());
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

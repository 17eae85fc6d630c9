package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import IxdaLor.AppBoxFloatWindow;
import IxdaLor.HomeTabFragment;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * A page that asks for the float window gets it over its activity while resumed, and loses it
 * when paused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class FloatWindowFragmentTest {

    @BeforeClass
    public static void startBackend() {
        Backend.install();
    }

    private static List<View> floatWindows(FragmentActivity activity) {
        List<View> found = new ArrayList<>();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof AppBoxFloatWindow) {
                found.add(view);
            }
        }
        return found;
    }

    @Test
    public void floatWindowFollowsThePage() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeTabFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, floatWindows(activity).size());
        assertTrue(((AppBoxFloatWindow) floatWindows(activity).get(0)).isShowing());

        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, floatWindows(activity).size());
    }
}

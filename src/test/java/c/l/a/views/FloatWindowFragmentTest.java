package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import IxdaLor.AppBoxFloatWindow;
import IxdaLor.AppListManager;
import IxdaLor.HomeTabFragment;
import IxdaLor.PluginManager2;

import backend.Backend;

import c.l.a.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * A page that asks for the float window gets it over its activity while resumed, and loses it
 * when paused; its popup shows the apps in the box.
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

    /** Job 24, with two of the server's apps in the box: the window's popup shows their icons. */
    @Test
    public void floatWindowFollowsThePage() throws Exception {
        for (String app : new String[] {"weather", "ledger"}) {
            File apk = File.createTempFile(app, ".apk");
            try (Response download = new OkHttpClient().newCall(new Request.Builder().url("http://apk.cdn.example/apk/" + app + ".apk").build()).execute()) {
                Files.write(apk.toPath(), download.body().bytes());
            }
            assertEquals(1, PluginManager2.getInstance().install(apk.getPath(), PluginManager2.INSTALL_REPLACE_EXISTING));
        }
        AppListManager.getInstance().refresh(true, false);
        FragmentApkGridNewTest.waitFor(() -> AppListManager.getInstance().getCategoryNames().size() > 0);

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeTabFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, floatWindows(activity).size());
        AppBoxFloatWindow window = (AppBoxFloatWindow) floatWindows(activity).get(0);
        assertTrue(window.isShowing());

        // the button's word shows under it, and a tap on the word opens the popup
        TextView word = (TextView) ((ViewGroup) window.getChildAt(0)).getChildAt(1);
        assertEquals("菜单", word.getText().toString());
        int[] at = new int[2];
        word.getLocationInWindow(at);
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        View popup = null;
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            popup = view.findViewById(R.id.apk_content) != null ? view : popup;
        }
        assertEquals(View.VISIBLE, popup.findViewById(R.id.apk_content).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.no_apk_text).getVisibility());
        assertTrue(((ImageView) popup.findViewById(R.id.menu_sub_btn_2)).getDrawable() instanceof BitmapDrawable);
        assertNull(((ImageView) popup.findViewById(R.id.menu_sub_btn_3)).getDrawable());
        window.hideActionWindow();

        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, floatWindows(activity).size());
    }

    /** A page made visible while its host is paused reports its enter once, when the host resumes. */
    @Test
    public void pageShownWhilePausedEntersOnceOnResume() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        HomeTabFragment page = new HomeTabFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        controller.pause();
        ShadowLog.clear();
        page.setUserVisibleHint(true);
        controller.resume();
        int enters = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BoxTracker")) {
            enters += item.msg.startsWith("page resume " + page.getPageId() + " ") ? 1 : 0;
        }
        // the pause takes the page's float window away again
        controller.pause();
        assertEquals(1, enters);
    }
}

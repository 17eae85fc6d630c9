package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import backend.Backend;

import c.l.a.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app wall shows the apps page: once the server's app list is in, one page per category, the
 * first page holding that category's apps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class AppWallActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.install();
    }

    @Test
    public void appWallListsTheServersAppsByCategory() throws Exception {
        AppWallActivity activity = Robolectric.buildActivity(AppWallActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        for (int i = 0; i < 200 && (pager.getAdapter().getCount() != 3); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(3, pager.getAdapter().getCount());

        pager.measure(0, 0);
        pager.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        RecyclerView grid = page.getView().findViewById(R.id.card_gird);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.apk_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        assertTrue(names.toString(), names.contains("天气通"));
    }

    /** The app wall recreated, as on rotation, keeps one apps page. */
    @Test
    public void recreatedAppWallKeepsOnePage() {
        AppWallActivity activity = Robolectric.buildActivity(AppWallActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
    }

}

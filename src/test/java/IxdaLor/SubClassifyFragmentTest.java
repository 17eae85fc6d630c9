package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import c.l.a.R;
import c.l.a.model.SuperApk;
import c.l.a.views.customviews.CommApkItemView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A category page shows the apps of the category it is given, five to a row, each as an app item.
 */
@RunWith(RobolectricTestRunner.class)
public class SubClassifyFragmentTest {

    @Test
    public void categoryAppsFillTheGrid() throws Exception {
        AppDataItem category = new AppDataItem();
        category.name = "工具";
        category.superApks = new ArrayList<>();
        for (String pkg : new String[]{"com.sample.notes", "com.sample.clock", "com.sample.scan"}) {
            category.superApks.add(SuperApk.fromJson(new JSONObject()
                    .put("appName", pkg.substring(11)).put("iconUrl", "").put("packageName", pkg).put("apkUrl", "http://apk/" + pkg + ".apk")));
        }
        SubClassifyFragment fragment = new SubClassifyFragment();
        fragment.setData(category);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.classify_content);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertTrue(grid.getChildAt(0) instanceof CommApkItemView);
    }
}

package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import IxdaLor.PluginInstaller;

import c.l.a.R;

import com.dralerio.droidplugin.DroidPluginInstallerActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app manager: an app just installed into the box is listed on the box's tab, and tapping it
 * opens its storage detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class AppManagerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void installedBoxAppIsListedAndOpensItsStorageDetail() throws Exception {
        PluginInstaller.normalInstall(DroidPluginInstallerActivityTest.buildPluginApk(folder.getRoot(), "com.example.notes").getPath(),
                "install_download_plugin", null);
        shadowOf(Looper.getMainLooper()).idle();

        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment boxTab = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        RecyclerView list = boxTab.getView().findViewById(R.id.list_content);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if ("Demo".equals(((TextView) child.findViewById(R.id.app_name)).getText().toString())) {
                row = child;
            }
        }
        assertEquals("查看详情", ((TextView) row.findViewById(R.id.action)).getText().toString());

        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppBoxStorageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.notes", detail.getStringExtra("packageName"));
    }
}

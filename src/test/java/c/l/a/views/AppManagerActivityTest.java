package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import IxdaLor.InstalledPackages;
import IxdaLor.PluginInstaller;

import c.l.a.R;

import com.dralerio.droidplugin.DroidPluginInstallerActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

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
        RecyclerView list = tab(activity, 1);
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

    private static RecyclerView tab(AppManagerActivity activity, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        RecyclerView list = tab.getView().findViewById(R.id.list_content);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Job 21: 导入并卸载 on a phone app that is also in the box imports the phone's APK, then asks to uninstall it. */
    @Test
    public void importAndUninstallImportsThePhonesApk() throws Exception {
        PluginInstaller.normalInstall(DroidPluginInstallerActivityTest.buildPluginApk(folder.newFolder(), "com.example.notes").getPath(),
                "install_download_plugin", null);
        File apk = DroidPluginInstallerActivityTest.buildPluginApk(folder.newFolder(), "com.example.notes");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo onPhone = pm.getPackageArchiveInfo(apk.getPath(), 0);
        onPhone.applicationInfo.sourceDir = onPhone.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(pm).installPackage(onPhone);
        InstalledPackages.getInstance().cachePackage("com.example.notes");

        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        TextView action = tab(activity, 0).getChildAt(0).findViewById(R.id.action);
        assertEquals("导入并卸载", action.getText().toString());
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());
    }
}

package c.l.a.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import IxdaLor.AppItem;
import IxdaLor.AppListManager;
import IxdaLor.PluginManager2;
import IxdaLor.SubClassifyFragment;

import backend.Backend;

import c.l.a.R;
import c.l.a.views.ApkClassifyActivity;
import c.l.a.views.FragmentApkGridNewTest;
import c.l.a.views.ShadowGlobalConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Job 17, the categories screen: opened on a category, it shows one tab per sub-category from the
 * server and starts on the sub-category it was asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class AppClassifyActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.install();
    }

    @Test
    public void categoryOpensOnTheAskedSubCategory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppClassifyActivity.class)
                .putExtra("classify_id", "tools").putExtra("classify_name", "工具").putExtra("sub_classify_name", "系统");
        AppClassifyActivity activity = Robolectric.buildActivity(AppClassifyActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.classify_pager);
        for (int i = 0; i < 200 && pager.getAdapter().getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.classify_content).getVisibility());

        SubClassifyFragment page = (SubClassifyFragment) pager.getAdapter().instantiateItem(pager, 1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = page.getView().findViewById(R.id.classify_content);
        // the "系统" sub-category holds only the torch app
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /** Jobs 16 and 17: tapping an app that isn't in the box downloads and imports it; a tap then opens it. */
    @Test
    public void appNotInTheBoxIsDownloadedAndImported() throws Exception {
        FragmentApkGridNewTest.bindDownloadService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppClassifyActivity.class)
                .putExtra("classify_id", "games").putExtra("classify_name", "游戏").putExtra("sub_classify_name", "休闲");
        AppClassifyActivity activity = Robolectric.buildActivity(AppClassifyActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.classify_pager);
        FragmentApkGridNewTest.waitFor(() -> pager.getAdapter().getCount() == 2);
        SubClassifyFragment page = (SubClassifyFragment) pager.getAdapter().instantiateItem(pager, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = page.getView().findViewById(R.id.classify_content);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // "休闲" holds only 消消乐
        View match = grid.getChildAt(0);

        match.performClick();
        FragmentApkGridNewTest.waitFor(() -> PluginManager2.getInstance().isPluginInstalled("com.sample.match"));
        match.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("core.proxyactivity", open.getAction());
        assertEquals("com.sample.match", open.getStringExtra("packageName"));
    }

    /**
     * Job 17's list of one category: on the host's mobile network a tap on an app not in the box
     * asks before downloading; a tap on a boxed app whose launcher runs in its plugin's process
     * opens it once.
     */
    @Test
    public void categoryListAsksOnMobileDataAndOpensABoxedAppOnce() throws Exception {
        File apk = File.createTempFile("torch", ".apk");
        try (Response download = new OkHttpClient().newCall(new Request.Builder().url("http://apk.cdn.example/apk/torch.apk").build()).execute()) {
            Files.write(apk.toPath(), download.body().bytes());
        }
        assertEquals(1, PluginManager2.getInstance().install(apk.getPath(), PluginManager2.INSTALL_REPLACE_EXISTING));
        ComponentName launcher = new ComponentName("com.sample.torch", "com.sample.torch.MainActivity");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityInfo launcherInfo = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        launcherInfo.processName = PluginManager2.getInstance().getPluginPackageInfo("com.sample.torch", 0).applicationInfo.publicSourceDir;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, main);
        PluginManager2.getInstance().prepareLaunch(launcherInfo);
        AppListManager.getInstance().refresh(true, false);
        FragmentApkGridNewTest.waitFor(() -> AppListManager.getInstance().getAppsInCategory("工具").size() == 3);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApkClassifyActivity.class).putExtra("classify_name", "工具");
        ApkClassifyActivity activity = Robolectric.buildActivity(ApkClassifyActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.apk_gird);
        List<AppItem> apps = AppListManager.getInstance().getAppsInCategory("工具");
        for (int i = 0; i < apps.size(); i++) {
            if ("com.sample.weather".equals(apps.get(i).getPackageName())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                assertEquals("当前正在使用流量，确定继续下载？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.desc)).getText().toString());
            } else if ("com.sample.torch".equals(apps.get(i).getPackageName())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int opened = 0;
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null; started = shadowOf(activity).getNextStartedActivity()) {
            opened += "core.proxyactivity".equals(started.getAction()) ? 1 : 0;
        }
        assertEquals(1, opened);
    }
}

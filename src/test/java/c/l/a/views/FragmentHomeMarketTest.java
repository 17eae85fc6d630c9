package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import IxdaLor.InstalledPackages;
import IxdaLor.TabConfig;

import backend.Backend;

import c.l.a.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 16, the market page: under the market tab config the apps page lists the server's apps that
 * are on the phone, and a tap on one plays the launch animation and opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class FragmentHomeMarketTest {

    @BeforeClass
    public static void startBackend() {
        Backend.install();
    }

    @Test
    public void tapOnTheServersAppThatIsOnThePhoneOpensIt() throws Exception {
        PackageInfo match = new PackageInfo();
        match.packageName = "com.sample.match";
        match.applicationInfo = new ApplicationInfo();
        match.applicationInfo.packageName = match.packageName;
        match.applicationInfo.publicSourceDir = "/data/app/com.sample.match.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(match);
        InstalledPackages.getInstance().cachePackage(match.packageName);
        TabConfig.setFragmentMarket();

        AppWallActivity activity = Robolectric.buildActivity(AppWallActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.card_gird);
        // 消消乐 and the import tile
        FragmentApkGridNewTest.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertEquals("消消乐", ((TextView) grid.getChildAt(0).findViewById(R.id.apk_name)).getText().toString());
        grid.getChildAt(0).performClick();
        FragmentApkGridNewTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("core.proxyactivity", open.getAction());
        assertEquals("/data/app/com.sample.match.apk", open.getStringExtra("publicSourceDir"));

        // the market opened again fills from the list already loaded
        RecyclerView again = Robolectric.buildActivity(AppWallActivity.class).setup().get().findViewById(R.id.card_gird);
        FragmentApkGridNewTest.waitFor(() -> again.getAdapter().getItemCount() == 2);
    }
}

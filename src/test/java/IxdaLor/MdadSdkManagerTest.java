package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Backend;

import com.mdad.sdk.mduisdk.CpaWebActivity;
import com.mdad.sdk.mduisdk.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MdadSdkManagerTest {

    @Test
    public void startTaskKeepsTheIdsWhereTheTaskQueriesReadThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A stored OAID keeps the manager from asking the device's id SDK for one.
        PrefsHelper.getInstance(activity).putString(ConfigKeys.oaidKey, "oaid-0");

        MdadSdkManager.getInstance(activity).startTask(activity, "cid-1", "cuid-2", "app", "key", null);

        PrefsHelper prefs = PrefsHelper.getInstance(activity);
        assertEquals("cid-1", prefs.getString(ConfigKeys.appIdKey));
        assertEquals("cuid-2", prefs.getString(ConfigKeys.userIdKey));
    }

    @Test
    public void aTaskLinkOnTheTaskPageShowsTheTaskDialogWhoseButtonOpensTheTasksApp() throws Exception {
        Backend.install();
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString(ConfigKeys.oaidKey, "oaid-0");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.sample.match";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName("com.sample.match", "com.sample.match.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        CpaWebActivity page = Robolectric.buildActivity(CpaWebActivity.class).setup().get();
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // the task page is in front, as when the user taps on it
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = page.getComponentName();
        shadowOf((ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "mdtec://sign?id=17&name=%E6%B6%88%E6%B6%88%E4%B9%90&package_name=com.sample.match&price=1.5%E5%85%83");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView state = (TextView) dialog.findViewById(R.id.mdtec_tv_progress);
        // the server finds the task open; the app is installed, so the task goes on
        for (int i = 0; i < 200 && !"继续体验".equals(state.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("继续体验", state.getText().toString());
        assertEquals("消消乐", ((TextView) dialog.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("+1.5", ((TextView) dialog.findViewById(R.id.tv_install_price)).getText().toString());
        assertTrue(dialog.isShowing());

        // the user has let the task SDK store its downloads
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.mdtec_progressbar).performClick();
        assertEquals(main, shadowOf(page).getNextStartedActivity().getComponent());
    }

    @Test
    public void aDomainLinkOnTheTaskPageIsAwarded() throws Exception {
        Backend.install();
        CpaWebActivity page = Robolectric.buildActivity(CpaWebActivity.class).setup().get();
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mdtec://domain?domain=game.example&adkey=k1&event=open&callback=onAward");
        for (int i = 0; i < 200 && !String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("onAward"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:onAward(true,"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\\\"code\\\":1"));
    }
}

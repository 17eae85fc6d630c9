package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.util.Singleton;

import backend.Backend;

import c.l.a.views.FeedStartPluginActivity;

import com.dralerio.droidplugin.DroidPluginInstallerActivityTest;
import com.dralerio.droidplugin.DroidPluginProxyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A plugin's activity started through the hooked activity manager runs behind the proxy activity,
 * whose start of the plugin's activity then goes on to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityManagerHookTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Intent> reached = new ArrayList<>();

    /** The activity manager as the plugin manager hooks it when it starts. */
    private IActivityManager hookedActivityManager() throws Exception {
        // Robolectric has no activity manager service: one that records what reaches it stands in
        IActivityManager system = (IActivityManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IActivityManager.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        reached.add((Intent) args[2]);
                        return 0;
                    }
                });
        ShadowServiceManager.addBinderService(Context.ACTIVITY_SERVICE, IActivityManager.class, system);
        PluginManager2 manager = PluginManager2.getInstance();
        FieldAccessor.writeField(manager, "hooks", null);
        manager.initialize(RuntimeEnvironment.getApplication());
        Map<String, IBinder> cache = (Map<String, IBinder>) FieldAccessor.readStaticField(Class.forName("android.os.ServiceManager"), "sCache");
        return IActivityManager.Stub.asInterface(cache.get(Context.ACTIVITY_SERVICE));
    }

    @Test
    public void pluginActivityStartsThroughTheProxyActivity() throws Throwable {
        IActivityManager hooked = hookedActivityManager();
        PluginManager2 manager = PluginManager2.getInstance();
        File apk = DroidPluginInstallerActivityTest.buildPluginApk(folder.getRoot(), "com.example.screens");
        assertEquals(PluginManager2.INSTALL_SUCCEEDED, manager.install(apk.getPath(), PluginManager2.INSTALL_REPLACE_EXISTING));
        // Robolectric's package manager answers from its own tables, so it is given the plugin's activity
        ActivityInfo screen = manager.getPluginPackageInfo("com.example.screens", 0).activities[0];
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(screen);

        Intent intent = new Intent().setComponent(new ComponentName("com.example.screens", screen.name)).putExtra("page", 3);
        assertEquals(0, hooked.startActivity(null, "c.l.a", intent, null, null, null, 0, 0, null, null));

        Intent stub = reached.get(0);
        assertEquals(DroidPluginProxyActivity.class.getName(), stub.getComponent().getClassName());
        Activity proxy = Robolectric.buildActivity(DroidPluginProxyActivity.class, stub).setup().get();
        for (int i = 0; i < 100 && !proxy.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent started = shadowOf(proxy).getNextStartedActivity();
        assertEquals(intent.getComponent(), started.getComponent());
        assertEquals(3, started.getIntExtra("page", 0));

        // the proxy's start of its target passes the hook once more and reaches the plugin's component
        hooked.startActivity(null, "c.l.a", started, null, proxy.getActivityToken(), null, -1, 0, null, null);
        assertEquals(2, reached.size());
        assertEquals(intent.getComponent(), reached.get(1).getComponent());
    }

    @Test
    public void hostActivityGoesToTheSystemUnchanged() throws Throwable {
        Intent intent = new Intent().setClassName("c.l.a", "c.l.a.views.AppBoxWelcomeActivity");
        IActivityManager hooked = hookedActivityManager();
        // the singleton that ActivityManager.getService() answers from is the hook (Robolectric shadows getService)
        assertSame(hooked, ((Singleton<?>) FieldAccessor.readStaticField(ActivityManager.class, "IActivityManagerSingleton")).get());
        hooked.startActivity(null, "c.l.a", intent, null, null, null, 0, 0, null, null);
        assertEquals(intent, reached.get(0));
    }

    /** Jobs 38, 40: a link of a boxed app's scheme, as its feed start screen opens it, reaches the app's activity through the proxy. */
    @Test
    public void aBoxedAppsLinkReachesItsActivity() throws Throwable {
        Backend.install();
        File apk = folder.newFile("novel.apk");
        assertTrue(ApkShortcutInstaller.downloadFile("http://apk.cdn.example/apk/novel.apk", apk));
        // Robolectric has no package service: one that answers nothing stands in, so that it is hooked
        ShadowServiceManager.addBinderService("package", IPackageManager.class, (IPackageManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{IPackageManager.class}, (proxy, method, args) -> null));
        IActivityManager hooked = hookedActivityManager();
        assertEquals(PluginManager2.INSTALL_SUCCEEDED, PluginManager2.getInstance().install(apk.getPath(), PluginManager2.INSTALL_REPLACE_EXISTING));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FeedStartPluginActivity.class)
                .putExtra("packageName", "com.sample.novel")
                .putExtra("item", "{\"feed_id\":\"f1\",\"package_name\":\"com.sample.novel\",\"id\":\"b7001\",\"title\":\"t\","
                        + "\"start_protocal\":\"deeplink\",\"uri\":\"samplenovel://book?id=b7001\"}");
        Activity screen = Robolectric.buildActivity(FeedStartPluginActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent link = shadowOf(screen).getNextStartedActivity();
        // Robolectric's package manager answers from its own tables: it is given the hooked one's answer
        IPackageManager pm = (IPackageManager) FieldAccessor.readStaticField(ActivityThread.class, "sPackageManager");
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(link, pm.resolveIntent(link, null, 0L, 0));
        hooked.startActivity(null, "c.l.a", link, null, null, null, 0, 0, null, null);
        assertEquals(DroidPluginProxyActivity.class.getName(), reached.get(0).getComponent().getClassName());
        assertEquals("com.sample.novel.MainActivity", IntentRedirector.getWrappedIntent(reached.get(0)).getComponent().getClassName());
    }
}

package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;

import com.dralerio.droidplugin.DroidPluginInstallerActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Rules of the hooked activity manager: receivers' required permission, plugins' permission checks and their services' notifications. */
@RunWith(RobolectricTestRunner.class)
public class ActivityManagerHookRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Object[]> reached = new ArrayList<>();
    private IActivityManager hooked;

    @Before
    public void hookOverARecordingSystem() throws Throwable {
        IActivityManager system = (IActivityManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IActivityManager.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        reached.add(args);
                        return method.getName().equals("checkPermission") ? PackageManager.PERMISSION_DENIED : null;
                    }
                });
        Binder binder = new Binder();
        binder.attachInterface(system, IActivityManager.Stub.DESCRIPTOR);
        new ComponentBase(RuntimeEnvironment.getApplication(), "activity", IActivityManager.class, binder)
                .load(getClass().getClassLoader());
        Map<String, IBinder> cache = (Map<String, IBinder>) FieldAccessor.readStaticField(Class.forName("android.os.ServiceManager"), "sCache");
        hooked = IActivityManager.Stub.asInterface(cache.get("activity"));
    }

    @Test
    public void receiversGetThePluginPermissionUnlessTheirFilterHasABlockedAction() throws Exception {
        hooked.registerReceiver(null, "c.l.a", null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), null, 0, 0);
        assertEquals(AppConfig.getPlaceholder(), reached.get(0)[4]);

        hooked.registerReceiver(null, "c.l.a", null, new IntentFilter("com.samsung.android.sdk.healthdata.IHealthDataStore"), null, 0, 0);
        assertNull(reached.get(1)[4]);
    }

    @Test
    public void aStubProcessIsGrantedPermissionsThatOnlyItsPluginsAsk() throws Exception {
        String pluginPermission = "com.example.screens.permission.PUSH";
        assertEquals(PackageManager.PERMISSION_DENIED, hooked.checkPermission(pluginPermission, Process.myPid(), Process.myUid()));

        FieldAccessor.getField(ProcessNameUtil.class, "processName").set(null, "c.l.a:plugin01");
        assertEquals(PackageManager.PERMISSION_GRANTED, hooked.checkPermission(pluginPermission, Process.myPid(), Process.myUid()));
        // the host's own permissions are still the system's to answer
        assertEquals(PackageManager.PERMISSION_DENIED, hooked.checkPermission("android.permission.CAMERA", Process.myPid(), Process.myUid()));
        assertEquals(PackageManager.PERMISSION_DENIED, hooked.checkPermission(pluginPermission, Process.myPid(), Process.myUid() + 1));
    }

    /** A plugin service's foreground notification goes with the service when it is stopped. */
    @Test
    public void stoppedPluginServiceTakesItsNotificationAlong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = DroidPluginInstallerActivityTest.buildPluginApk(folder.getRoot(), "com.example.player");
        assertEquals(PluginManager2.INSTALL_SUCCEEDED, PluginManager2.getInstance().install(apk.getPath(), 0));
        ServiceInfo info = shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName("com.example.player", "com.example.player.Music"));
        PluginManagerImpl manager = new PluginManagerImpl(app);
        Intent music = new Intent().setClassName(info.packageName, info.name);
        manager.startService(null, music, null, null, 0);
        IBinder token = ((ProcessRegistry) FieldAccessor.readField(manager, "registry")).findServiceRecord(info).token;
        manager.setServiceForeground(null, token, 7, new Notification(), false);
        manager.startPluginService(null, music, null, 0);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}

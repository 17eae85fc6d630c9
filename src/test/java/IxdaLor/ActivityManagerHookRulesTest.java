package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.IActivityManager;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Rules of the hooked activity manager: receivers' required permission and plugins' permission checks. */
@RunWith(RobolectricTestRunner.class)
public class ActivityManagerHookRulesTest {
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
}

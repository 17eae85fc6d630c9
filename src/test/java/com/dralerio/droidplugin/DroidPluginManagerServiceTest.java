package com.dralerio.droidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Binder;
import android.os.IBinder;

import IxdaLor.AppConfig;
import IxdaLor.ComponentBase;
import IxdaLor.FieldAccessor;
import IxdaLor.PluginManager2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The plugin manager service behind the hooked activity manager: pending intents and broadcasts of plugins. */
@RunWith(RobolectricTestRunner.class)
public class DroidPluginManagerServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object[]> reached = new ArrayList<>();
    private IActivityManager hooked;

    @Before
    public void hookOverARecordingSystem() throws Throwable {
        IActivityManager system = (IActivityManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IActivityManager.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        reached.add(args);
                        return method.getReturnType() == int.class ? 0 : null;
                    }
                });
        Binder binder = new Binder();
        binder.attachInterface(system, IActivityManager.Stub.DESCRIPTOR);
        new ComponentBase(app, "activity", IActivityManager.class, binder).load(getClass().getClassLoader());
        Map<String, IBinder> cache = (Map<String, IBinder>) FieldAccessor.readStaticField(Class.forName("android.os.ServiceManager"), "sCache");
        hooked = IActivityManager.Stub.asInterface(cache.get("activity"));
    }

    private void install(String packageName) throws Exception {
        assertEquals(PluginManager2.INSTALL_SUCCEEDED, PluginManager2.getInstance()
                .install(DroidPluginInstallerActivityTest.buildPluginApk(folder.getRoot(), packageName).getPath(), 0));
    }

    @Test
    public void pluginBroadcastSenderIsDeliveredThroughTheReceiverProxyAndTheManagerService() throws Exception {
        install("com.example.alarm");
        Intent[] intents = {new Intent("com.example.alarm.RING").setPackage("com.example.alarm").putExtra("hour", 7)};
        hooked.getIntentSender(1, "com.example.alarm", null, null, 0, intents, new String[]{null}, 0, null, 0);

        // the sender fires: the system delivers what it was made with to the host
        shadowOf(app).clearStartedServices();
        new DroidPluginProxyReceiver().onReceive(app, intents[0]);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DroidPluginManagerService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DroidPluginManagerService.class, start).create().startCommand(0, 1);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent delivered = sent.get(sent.size() - 1);
        assertEquals("com.example.alarm.RING", delivered.getAction());
        assertEquals("com.example.alarm", delivered.getPackage());
        assertEquals(7, delivered.getIntExtra("hour", 0));
        assertTrue(delivered.getBooleanExtra(AppConfig.EXTRA_REPLAY, false));
    }

    @Test
    public void broadcastForAStoppedPluginIsDroppedAndOneForARunningPluginGoesToTheHost() throws Exception {
        install("com.example.chat");
        Intent message = new Intent("com.example.chat.MESSAGE").setPackage("com.example.chat");
        assertEquals(0, hooked.broadcastIntent(null, message, null, null, 0, null, null, null, -1, null, false, false, 0));
        assertEquals(0, reached.size());

        ActivityInfo running = new ActivityInfo();
        running.packageName = "com.example.chat";
        PluginManager2.getInstance().getActivityPriority(running);
        hooked.broadcastIntent(null, message, null, null, 0, null, null, null, -1, null, false, false, 0);
        Intent toSystem = (Intent) reached.get(0)[1];
        assertEquals(app.getPackageName(), toSystem.getPackage());
        assertEquals("com.example.chat", toSystem.getStringExtra(AppConfig.EXTRA_TARGET_PACKAGE));
    }
}

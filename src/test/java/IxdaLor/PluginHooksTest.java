package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.IJobCallback;
import android.app.job.IJobScheduler;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.RemoteException;

import com.dralerio.droidplugin.DroidPluginInstallerActivityTest;
import com.dralerio.droidplugin.DroidPluginJobServiceStub;

import com.dralerio.helper.NativeHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The plugin manager hooks the system services when it starts; calls then go through the hook handlers. */
@RunWith(RobolectricTestRunner.class)
public class PluginHooksTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storageServiceCreatesAPluginDirectoryAtItsRedirectedPath() throws Exception {
        PluginManager2.getInstance();
        Map<?, ?> cache = (Map<?, ?>) FieldAccessor.readStaticField(Class.forName("android.os.ServiceManager"), "sCache");
        IBinder binder = (IBinder) cache.get("mount");
        assertNotNull(binder);
        Object storage = binder.queryLocalInterface("android.os.storage.IStorageManager");

        File guest = folder.newFolder("guest");
        File real = folder.newFolder("real");
        NativeHelper.redirectPath(guest.getPath(), real.getPath());
        storage.getClass().getMethod("mkdirs", String.class, String.class)
                .invoke(storage, "com.example.plugin", new File(guest, "files/cache").getPath());
        assertTrue(new File(real, "files/cache").isDirectory());
    }

    @Test
    public void pluginJobScheduledThroughTheHookRunsInThePluginUnderItsOwnId() throws Exception {
        PluginManager2 manager = PluginManager2.getInstance();
        File apk = DroidPluginInstallerActivityTest.buildPluginApk(folder.getRoot(), "com.example.jobs");
        assertEquals(PluginManager2.INSTALL_SUCCEEDED, manager.install(apk.getPath(), 0));
        ActivityInfo running = new ActivityInfo();
        running.packageName = "com.example.jobs";
        manager.getActivityPriority(running);
        Map<?, ?> cache = (Map<?, ?>) FieldAccessor.readStaticField(Class.forName("android.os.ServiceManager"), "sCache");
        IJobScheduler scheduler = (IJobScheduler) ((IBinder) cache.get("jobscheduler")).queryLocalInterface("android.app.job.IJobScheduler");
        ComponentName job = new ComponentName("com.example.jobs", "com.example.jobs.SyncJob");
        scheduler.schedule(null, new JobInfo.Builder(7, job).setMinimumLatency(1000).build());
        int systemJobId = JobRecordStore.forManager(manager).findByPluginJobId(7).originalJobId;

        final List<Integer> started = new ArrayList<>();
        IJobService.Stub pluginJob = new IJobService.Stub() {
            public void startJob(JobParameters params) throws RemoteException {
                started.add(params.getJobId());
                params.getCallback().jobFinished(params.getJobId(), false);
            }
            public void stopJob(JobParameters params) { }
            public void onNetworkChanged(JobParameters params) { }
            public void getTransferredDownloadBytes(JobParameters params, JobWorkItem item) { }
            public void getTransferredUploadBytes(JobParameters params, JobWorkItem item) { }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(job), job, pluginJob);
        // The system's callback records what it is told.
        final List<String> told = new ArrayList<>();
        final Binder systemCallback = new Binder();
        systemCallback.attachInterface((IJobCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IJobCallback.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        told.add(method.getName() + Arrays.toString(args));
                        return null;
                    }
                }), IJobCallback.Stub.DESCRIPTOR);
        IBinder stub = Robolectric.buildService(DroidPluginJobServiceStub.class).create().get().onBind(new Intent());
        IJobService.Stub.asInterface(stub).startJob(new JobParameters(systemCallback, null, systemJobId,
                new PersistableBundle(), null, null, 0, false, false, false, null, null, null));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(7), started);
        // The plugin's jobFinished reaches the system as jobFinished, under the system's id.
        assertEquals(Arrays.asList("jobFinished[" + systemJobId + ", false]"), told);
    }

    @Test
    public void telephonyAndVpnCallsOfAPluginReachTheServiceUnderTheHostPackage() throws Throwable {
        PluginManager2 manager = PluginManager2.getInstance();
        File apk = DroidPluginInstallerActivityTest.buildPluginApk(folder.getRoot(), "com.example.phone");
        manager.install(apk.getPath(), PluginManager2.INSTALL_REPLACE_EXISTING);
        String host = RuntimeEnvironment.getApplication().getPackageName();

        assertEquals(host, argsReachingService("phone", "getDeviceIdWithFeature", "com.example.phone", null)[0]);
        assertEquals(Arrays.asList(host, "com.android.vpndialogs", 0),
                Arrays.asList(argsReachingService("vpn_management", "prepareVpn", "com.example.phone", "com.android.vpndialogs", 0)));
    }

    /** The arguments that the real service gets when the hooked one in ServiceManager's cache is called. */
    private static Object[] argsReachingService(String name, String methodName, Object... args) throws Throwable {
        Map<?, ?> cache = (Map<?, ?>) FieldAccessor.readStaticField(Class.forName("android.os.ServiceManager"), "sCache");
        Object hooked = ((IBinder) cache.get(name)).queryLocalInterface(null);
        Class<?> type = hooked.getClass().getInterfaces()[0];
        final Object[][] received = new Object[1][];
        Object real = Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, a) -> {
            received[0] = a;
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName)) {
                ((BinderServiceBase) Proxy.getInvocationHandler(hooked)).getServiceHolder().handle(real, method, args);
            }
        }
        return received[0];
    }
}

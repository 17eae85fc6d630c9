package com.dralerio.droidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import IxdaLor.BinderProvider;
import IxdaLor.IntentRedirector;
import IxdaLor.PluginManager;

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

/** The plugin manager's components as the host starts them: provider, installer redirect, proxy activity, job stub. */
@RunWith(RobolectricTestRunner.class)
public class PluginComponentsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void providerHandsOutThePluginManagerService() throws Exception {
        DroidPluginContentProvider provider = Robolectric.buildContentProvider(DroidPluginContentProvider.class)
                .create("c.l.a.droidplugin").get();
        Bundle answer = provider.call(BinderProvider.METHOD_GET_SERVICE, "com.dralerio.droidservice.droidplugin", null);
        IBinder binder = answer.getBinder(BinderProvider.EXTRA_BINDER);
        assertEquals(PluginManager.DESCRIPTOR_PRIMARY, binder.getInterfaceDescriptor());
    }

    @Test
    public void apkViewIntentIsRedirectedToThePluginInstaller() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = DroidPluginInstallerActivityTest.buildPluginApk(folder.getRoot(), "com.example.redirected");
        File guestDir = folder.newFolder("guest");
        NativeHelper.redirectPath(guestDir.getPath(), folder.getRoot().getPath());
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.fromFile(new File(guestDir, apk.getName())), "application/vnd.android.package-archive");

        assertTrue(IntentRedirector.handleInstallIntent(context, intent));
        // the host's own installer screen takes APKs before the plain plugin installer
        assertEquals("c.l.a.views.AppBoxInstallerActivity", intent.getComponent().getClassName());
        assertEquals(apk.getPath(), intent.getData().getPath());
    }

    @Test
    public void proxyActivityLaunchesNothingForATargetThatIsNoPlugin() throws Exception {
        Intent proxy = new Intent(RuntimeEnvironment.getApplication(), DroidPluginProxyActivity.class);
        IntentRedirector.wrapIntent(proxy, new Intent().setClassName("c.l.a", "c.l.a.views.AppBoxWelcomeActivity"));
        Activity activity = Robolectric.buildActivity(DroidPluginProxyActivity.class, proxy).setup().get();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void jobOfAPluginThatIsNotInstalledIsAnsweredNotStarted() throws Exception {
        IBinder stub = Robolectric.buildService(DroidPluginJobServiceStub.class).create().get().onBind(new Intent());
        final List<String> calls = new ArrayList<>();
        final Binder callbackBinder = new Binder();
        IJobCallback callback = (IJobCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IJobCallback.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("asBinder")) {
                            return callbackBinder;
                        }
                        calls.add(method.getName() + Arrays.toString(args));
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        callbackBinder.attachInterface(callback, IJobCallback.Stub.DESCRIPTOR);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("c.l.a.OldInfo", new ComponentName("com.example.absent", "com.example.absent.Job").flattenToString());
        JobParameters parameters = new JobParameters(callbackBinder, null, 42, extras, null, null, 0,
                false, false, false, null, null, null);

        IJobService.Stub.asInterface(stub).startJob(parameters);

        assertEquals(Arrays.asList("acknowledgeStartMessage[42, false]"), calls);
    }
}

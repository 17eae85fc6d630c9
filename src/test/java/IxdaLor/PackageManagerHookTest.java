package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Binder;

import backend.Backend;

import com.dralerio.droidplugin.DroidPluginInstallerActivityTest;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The package manager hook answers a plugin's package from the plugin manager and leaves others to the system. */
@RunWith(RobolectricTestRunner.class)
public class PackageManagerHookTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pluginPackageQueriesAreAnsweredFromThePluginStore() throws Throwable {
        PluginManager2 manager = PluginManager2.getInstance();
        File apk = DroidPluginInstallerActivityTest.buildPluginApk(folder.getRoot(), "com.example.pm");
        assertEquals(PluginManager2.INSTALL_SUCCEEDED, manager.install(apk.getPath(), PluginManager2.INSTALL_REPLACE_EXISTING));

        IPackageManager system = (IPackageManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IPackageManager.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if ("getPackageInfo".equals(method.getName())) {
                            PackageInfo info = new PackageInfo();
                            info.packageName = (String) args[0];
                            info.versionCode = 99;
                            return info;
                        }
                        return null;
                    }
                });
        Binder binder = new Binder();
        binder.attachInterface(system, IPackageManager.class.getName());
        PackageBinder hook = new PackageBinder(RuntimeEnvironment.getApplication(), "package", IPackageManager.class, binder);
        hook.load(getClass().getClassLoader());
        ((Map<?, ?>) FieldAccessor.readStaticField(Class.forName("android.os.ServiceManager"), "sCache")).remove("package");
        IPackageManager pm = (IPackageManager) hook.getProxy();

        PackageInfo plugin = pm.getPackageInfo("com.example.pm", 0L, 0);
        assertEquals(3, plugin.versionCode);
        assertEquals(manager.getPluginPackageInfo("com.example.pm", 0).applicationInfo.sourceDir,
                pm.getApplicationInfo("com.example.pm", 0L, 0).sourceDir);
        assertEquals("com.example.pm.MainActivity",
                pm.getActivityInfo(new ComponentName("com.example.pm", "com.example.pm.MainActivity"), 0L, 0).name);
        assertNull(pm.getActivityInfo(new ComponentName("com.example.pm", "com.example.pm.Missing"), 0L, 0));
        assertEquals(99, pm.getPackageInfo("com.example.host", 0L, 0).versionCode);
    }

    @Test
    public void pluginLauncherResolvesWhereTheAppAsksThePackageManager() throws Throwable {
        Backend.install();
        File apk = folder.newFile("torch.apk");
        Files.write(apk.toPath(), new OkHttpClient().newCall(new Request.Builder()
                .url("http://apk.cdn.example/apk/torch.apk").build()).execute().body().bytes());
        PluginManager2 manager = PluginManager2.getInstance();
        assertEquals(PluginManager2.INSTALL_SUCCEEDED, manager.install(apk.getPath(), PluginManager2.INSTALL_REPLACE_EXISTING));
        // Robolectric has no package service: one that answers nothing stands in
        ShadowServiceManager.addBinderService("package", IPackageManager.class, (IPackageManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{IPackageManager.class}, (proxy, method, args) -> null));
        FieldAccessor.writeField(manager, "hooks", null);
        manager.initialize(RuntimeEnvironment.getApplication());

        // the package manager ApplicationPackageManager.getLaunchIntentForPackage calls
        IPackageManager pm = (IPackageManager) FieldAccessor.readStaticField(ActivityThread.class, "sPackageManager");
        assertSame(pm, FieldAccessor.readField(RuntimeEnvironment.getApplication().getPackageManager(), "mPM"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage("com.sample.torch");
        assertNull(pm.resolveIntent(launcher, null, 0L, 0));
        launcher.removeCategory(Intent.CATEGORY_INFO);
        List<ResolveInfo> found = pm.queryIntentActivities(launcher.addCategory(Intent.CATEGORY_LAUNCHER), null, 0L, 0).getList();
        assertEquals("com.sample.torch.MainActivity", found.get(0).activityInfo.name);
    }
}

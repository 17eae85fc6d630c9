package IxdaLor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;

import com.dralerio.droidplugin.IDroidPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plugin manager client: installs plugin APKs into the plugin storage
 * (plugin/&lt;package&gt;/apk/base-1.apk beside the host's files, data in plugin/data/&lt;package&gt;),
 * answers which plugins are installed and running, and starts them.
 * Result codes follow the platform's installer: 1 success, -1 already installed,
 * -2 not a valid APK, -3 no such file, -12 needs a newer SDK.
 */
public class PluginManager2 implements PluginManager {
    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED_ALREADY_EXISTS = -1;
    public static final int INSTALL_FAILED_INVALID_APK = -2;
    public static final int INSTALL_FAILED_INVALID_URI = -3;
    public static final int INSTALL_FAILED_OLDER_SDK = -12;
    public static final int INSTALL_REPLACE_EXISTING = 2;
    public static final int DELETE_SUCCEEDED = 1;
    public static final int DELETE_FAILED_INTERNAL_ERROR = -1;

    private static PluginManager2 instance;

    private Context context;
    private List<BinderServiceBase> hooks;
    private final ContentObserverManager contentObservers = new ContentObserverManager();
    private final PackageRegistry plugins = new PackageRegistry();
    private final Set<String> loadedPlugins = new LinkedHashSet<>();
    private final Set<String> disabledPlugins = new LinkedHashSet<>();
    private boolean scanned;
    private final List<Object> callbacks = new CopyOnWriteArrayList<>();

    public static synchronized PluginManager2 getInstance() {
        if (instance == null) {
            instance = new PluginManager2();
            instance.initialize(AppBoxApplication.getHostContext());
        }
        return instance;
    }

    public static boolean isPluginPackage(String packageName) {
        return packageName != null && getInstance().hasPlugin(packageName);
    }

    public static boolean isPluginProvider(String packageName) {
        return isPluginPackage(packageName);
    }

    @Override
    public void initialize(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            installHooks();
        }
    }

    /**
     * Hooks the system services that plugins reach, once per process. A service this host does
     * not have is left alone.
     */
    private void installHooks() {
        if (hooks != null) {
            return;
        }
        hooks = new ArrayList<BinderServiceBase>();
        ClassLoader loader = PluginManager2.class.getClassLoader();
        String[][] services = {
                {"nfc", "android.nfc.INfcAdapter"},
                {"input_method", "com.android.internal.view.IInputMethodManager"},
                {"accessibility", "android.view.accessibility.IAccessibilityManager"},
                {"mount", "android.os.storage.IStorageManager"},
                {"statusbar", "com.android.internal.statusbar.IStatusBarService"},
                {"shortcut", "android.content.pm.IShortcutService"},
                {"power", "android.os.IPowerManager"},
                {"jobscheduler", "android.app.job.IJobScheduler"},
                {"content", "android.content.IContentService"},
                {"phone", "com.android.internal.telephony.ITelephony"},
                {"connectivity", "android.net.IConnectivityManager"},
                {"vpn_management", "android.net.IVpnManager"},
                {"package", "android.content.pm.IPackageManager"},
                {"isub", "com.android.internal.telephony.ISub"},
                {"activity", "android.app.IActivityManager"}};
        for (String[] service : services) {
            try {
                Class<?> serviceClass = Class.forName(service[1], false, loader);
                BinderServiceBase hook;
                if ("nfc".equals(service[0])) {
                    hook = new BinderServiceProxy(context, service[0], serviceClass, null);
                } else if ("input_method".equals(service[0])) {
                    hook = new InputMethodHook(context, service[0], serviceClass, null);
                } else if ("accessibility".equals(service[0])) {
                    hook = new WindowProxyProvider(context, service[0], serviceClass, null);
                } else if ("statusbar".equals(service[0])) {
                    hook = new StatusBarCallback(context, service[0], serviceClass, null);
                } else if ("shortcut".equals(service[0])) {
                    hook = new ProviderProxyHolder(context, service[0], serviceClass, null);
                } else if ("power".equals(service[0])) {
                    hook = new HookConfig(context, service[0], serviceClass, null);
                } else if ("jobscheduler".equals(service[0])) {
                    hook = new JobSchedulerHook2(context, service[0], serviceClass, null);
                } else if ("activity".equals(service[0])) {
                    hook = new ComponentBase(context, service[0], serviceClass, null);
                } else if ("content".equals(service[0])) {
                    hook = new ContentServiceHook(context, service[0], serviceClass, null);
                } else if ("phone".equals(service[0])) {
                    hook = new MobileHook(context, service[0], serviceClass, null);
                } else if ("connectivity".equals(service[0]) || "vpn_management".equals(service[0])) {
                    hook = new BinderLoader(context, service[0], serviceClass, null);
                } else if ("package".equals(service[0])) {
                    hook = new PackageBinder(context, service[0], serviceClass, null);
                } else if (ProtectedBinderStub.isIsubProcess(service[0])) {
                    hook = new ProtectedBinderStub(context, service[0], serviceClass, null);
                } else {
                    hook = new PublicBinderStub(context, service[0], serviceClass, null);
                }
                hook.load(loader);
                hooks.add(hook);
            } catch (Throwable e) {
                LogUtil.logException(null, e);
            }
        }
    }

    private File pluginRoot() {
        return new File(StoragePaths.baseDir, "plugin");
    }

    private File apkFile(String packageName) {
        return new File(new File(new File(pluginRoot(), packageName), "apk"), "base-1.apk");
    }

    private File dataDir(String packageName) {
        return new File(new File(pluginRoot(), "data"), packageName);
    }

    private synchronized PackageRegistry plugins() {
        if (!scanned) {
            scanned = true;
            File[] dirs = pluginRoot().listFiles();
            if (dirs != null) {
                for (File dir : dirs) {
                    File apk = apkFile(dir.getName());
                    PackageManagerBase entry = apk.isFile() ? parse(apk) : null;
                    if (entry != null) {
                        plugins.putPackage(entry.getPackageName(), entry);
                    }
                }
            }
        }
        return plugins;
    }

    private PackageManagerBase parse(File apk) {
        PackageManagerBase entry = new PackageManagerBase(context, apk);
        if (entry.getPackageName() == null) {
            return null;
        }
        entry.getApplicationInfo(0).dataDir = dataDir(entry.getPackageName()).getPath();
        return entry;
    }

    private synchronized List<PackageInfo> packageInfos() {
        List<PackageInfo> result = new ArrayList<>();
        for (PackageEntry entry : plugins().getAllPackages()) {
            result.add(entry.getPackageInfo(0));
        }
        return result;
    }

    // install

    public int install(String apkPath, int flags) throws RemoteException {
        File source = apkPath == null ? null : new File(apkPath);
        if (source == null || !source.isFile()) {
            return INSTALL_FAILED_INVALID_URI;
        }
        PackageInfo parsed = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (parsed == null || parsed.packageName == null) {
            return INSTALL_FAILED_INVALID_APK;
        }
        if (parsed.applicationInfo != null && parsed.applicationInfo.minSdkVersion > android.os.Build.VERSION.SDK_INT) {
            return INSTALL_FAILED_OLDER_SDK;
        }
        String packageName = parsed.packageName;
        if (isPluginInstalled(packageName) && (flags & INSTALL_REPLACE_EXISTING) == 0) {
            return INSTALL_FAILED_ALREADY_EXISTS;
        }
        File target = apkFile(packageName);
        target.getParentFile().mkdirs();
        dataDir(packageName).mkdirs();
        try {
            if (!target.getCanonicalPath().equals(source.getCanonicalPath())) {
                copy(source, target);
            }
        } catch (IOException e) {
            target.delete();
            return INSTALL_FAILED_INVALID_APK;
        }
        PackageManagerBase info = parse(target);
        if (info == null) {
            target.delete();
            return INSTALL_FAILED_INVALID_APK;
        }
        synchronized (this) {
            plugins().putPackage(packageName, info);
            plugins().removeSignatures(packageName);
        }
        // the host's own package broadcast, read by the download manager and the app manager
        context.sendBroadcast(new Intent("c.l.a.PACKAGE_ADDED", android.net.Uri.parse("package://" + packageName)));
        return INSTALL_SUCCEEDED;
    }

    public void install(String apkPath, IDroidPlugin.InstallObserver observer, int flags) throws RemoteException {
        String packageName = packageNameOf(apkPath);
        int result = install(apkPath, flags);
        if (observer != null) {
            observer.onInstallFinished(packageName, result);
        }
    }

    /** As install(apkPath, observer, flags); the install runs on the calling thread whatever the thread count. */
    public void install(String apkPath, IDroidPlugin.InstallObserver observer, int flags, int threads) throws RemoteException {
        install(apkPath, observer, flags);
    }

    @Override
    public void installPackage(String path, PackageInstallObserver observer, int flags) throws RemoteException {
        String packageName = packageNameOf(path);
        int result = install(path, flags);
        if (observer != null) {
            observer.packageInstalled(packageName, result);
        }
    }

    @Override
    public void installPluginFromContext(Context ctx, String apk) {
        try {
            install(apk, INSTALL_REPLACE_EXISTING);
        } catch (RemoteException ignored) {
        }
    }

    /** Installs the given APK file; the name is the one the install trackers call. */
    @Override
    public int checkPermission(String apkPath, int flags) throws RemoteException {
        return install(apkPath, flags);
    }

    /** Installs a package of the device into the plugin storage. */
    @Override
    public int getPluginFlags(String packageName, int flags) throws RemoteException {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return install(info.publicSourceDir, flags | INSTALL_REPLACE_EXISTING);
        } catch (PackageManager.NameNotFoundException e) {
            return INSTALL_FAILED_INVALID_URI;
        }
    }

    private String packageNameOf(String apkPath) {
        PackageInfo parsed = apkPath == null ? null : context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return parsed == null ? null : parsed.packageName;
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    // uninstall

    public int delete(String packageName) {
        PackageEntry removed;
        synchronized (this) {
            removed = plugins().removePackage(packageName);
            plugins().removeSignatures(packageName);
            loadedPlugins.remove(packageName);
        }
        if (removed == null) {
            return DELETE_FAILED_INTERNAL_ERROR;
        }
        FileUtils.deleteRecursively(new File(pluginRoot(), packageName));
        FileUtils.deleteRecursively(dataDir(packageName));
        return DELETE_SUCCEEDED;
    }

    public void deletePackage(String packageName, IDroidPlugin.PackageDeleteObserver observer, int flags) throws RemoteException {
        int result = delete(packageName);
        if (observer != null) {
            observer.packageDeleted(packageName, result);
        }
    }

    public void deletePlugin(String packageName, IDroidPlugin.PackageDeleteObserver observer, int flags) throws RemoteException {
        deletePackage(packageName, observer, flags);
    }

    public void uninstall(String packageName, IDroidPlugin.PackageDeleteObserver observer, int flags) throws RemoteException {
        deletePackage(packageName, observer, flags);
    }

    public void removePlugin(String packageName, IDroidPlugin.PackageDeleteObserver observer, int flags) throws RemoteException {
        deletePackage(packageName, observer, flags);
    }

    @Override
    public void uninstallPlugin(String packageName) throws RemoteException {
        delete(packageName);
    }

    @Override
    public void clearPluginData(String packageName) {
        File data = dataDir(packageName);
        FileUtils.deleteRecursively(data);
        data.mkdirs();
    }

    // queries

    @Override
    public boolean isPluginInstalled(String packageName) throws RemoteException {
        return hasPlugin(packageName);
    }

    public boolean isInstalled(String packageName) throws RemoteException {
        return isPluginInstalled(packageName);
    }

    /** Whether the device itself has the package, outside the plugin storage. */
    public static boolean isInstalled(Context ctx, String packageName) {
        try {
            return ctx.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAlreadyInstalled(String packageName) throws RemoteException {
        return isPluginInstalled(packageName);
    }

    @Override
    public boolean hasPlugin(String packageName) {
        synchronized (this) {
            return packageName != null && plugins().containsPackage(packageName);
        }
    }

    @Override
    public PackageInfo getPluginPackageInfo(String packageName, int flags) {
        synchronized (this) {
            PackageEntry entry = getPluginPackage(packageName);
            return entry == null ? null : entry.getPackageInfo(flags);
        }
    }

    /** The store's entry of an installed plugin, or null. */
    public synchronized PackageEntry getPluginPackage(String packageName) {
        return packageName == null ? null : plugins().getPackage(packageName);
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException {
        return getPluginPackageInfo(packageName, flags);
    }

    public PackageInfo getInstalledPackage(String packageName, int flags) throws RemoteException {
        return getPluginPackageInfo(packageName, flags);
    }

    /** The manager itself answers the lookups into the parsed plugin packages. */
    public PluginManager2 getPluginLoader() {
        return this;
    }

    public PluginManager2 getPluginPackageManager() {
        return this;
    }

    /**
     * The plugin process that another process asks first; plugins run in the host's process, so
     * there is none to ask.
     */
    public PluginProxyBinder getPluginProvider() {
        return null;
    }

    /** The paths of an installed plugin, or null when the package is no plugin. */
    public synchronized RealPackagePath getPluginEntry(String packageName) {
        PackageInfo info = getPluginPackageInfo(packageName, 0);
        if (info == null) {
            return null;
        }
        return new RealPackagePath(packageName, apkFile(packageName).getPath(), dataDir(packageName).getPath(),
                info.applicationInfo.nativeLibraryDir, null);
    }

    /** The observers and caches of the plugin providers' uris. */
    public ContentObserverManager getContentObserverManager() {
        return contentObservers;
    }

    /** The plugin provider that serves the authority, or null. */
    public synchronized ProviderInfo getProviderInfo(String authority, int flags) {
        try {
            for (PackageEntry entry : plugins().getAllPackages()) {
                ProviderInfo provider = ((PackageManagerBase) entry).getProviderInfo(authority, flags);
                if (provider != null) {
                    return provider;
                }
            }
        } catch (ReflectiveOperationException e) {
            LogUtil.logException(null, e);
        }
        return null;
    }

    public ProviderInfo resolveContentProvider(String authority, int flags) {
        return getProviderInfo(authority, flags);
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws RemoteException {
        return getPluginApplicationInfo(packageName, flags);
    }

    /** Clears the plugin's data and tells the observer, an IPackageDataObserver, when done. */
    public void clearApplicationUserData(String packageName, Object observer) throws RemoteException {
        clearPluginData(packageName);
        if (observer instanceof android.content.pm.IPackageDataObserver) {
            ((android.content.pm.IPackageDataObserver) observer).onRemoveCompleted(packageName, true);
        }
    }

    @Override
    public ApplicationInfo getPluginApplicationInfo(String packageName, int flags) throws RemoteException {
        PackageInfo info = getPluginPackageInfo(packageName, flags);
        return info == null ? null : info.applicationInfo;
    }

    @Override
    public int getPluginVersion(String packageName, int flags) throws RemoteException {
        PackageInfo info = getPluginPackageInfo(packageName, flags);
        return info == null ? -1 : info.versionCode;
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int flags) throws RemoteException {
        synchronized (this) {
            return packageInfos();
        }
    }

    public List<String> getInstalledPackages() throws RemoteException {
        return getPluginNames();
    }

    public List<ApplicationInfo> getInstalledApplications(int flags) throws RemoteException {
        List<ApplicationInfo> result = new ArrayList<>();
        for (PackageInfo info : getInstalledPackages(flags)) {
            result.add(info.applicationInfo);
        }
        return result;
    }

    @Override
    public List<String> getPluginNames() throws RemoteException {
        synchronized (this) {
            List<String> names = new ArrayList<>();
            for (PackageEntry entry : plugins().getAllPackages()) {
                names.add(entry.getPackageName());
            }
            return names;
        }
    }

    @Override
    public int getPluginCount() {
        synchronized (this) {
            return plugins().size();
        }
    }

    @Override
    public String getPluginPackageName(int uid) {
        return uid == Process.myUid() ? getPackageName() : null;
    }

    @Override
    public boolean isPluginEnabled(Context ctx) {
        return true;
    }

    public boolean isEnabled(String packageName) {
        synchronized (this) {
            return !disabledPlugins.contains(packageName);
        }
    }

    public boolean isLocked(String packageName) {
        return false;
    }

    @Override
    public void disablePlugin(String packageName) {
        synchronized (this) {
            disabledPlugins.add(packageName);
        }
    }

    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    /**
     * Compares the signatures of two packages, plugins or the device's: 0 when they match,
     * -3 when they differ, -4 when a package is unknown.
     */
    public int comparePackage(String first, String second) {
        Signature[] a = signatures(first);
        Signature[] b = signatures(second);
        if (a == null || b == null) {
            return PackageManager.SIGNATURE_UNKNOWN_PACKAGE;
        }
        return Arrays.equals(a, b) ? PackageManager.SIGNATURE_MATCH : PackageManager.SIGNATURE_NO_MATCH;
    }

    private Signature[] signatures(String packageName) {
        PackageEntry plugin = getPluginPackage(packageName);
        if (plugin != null) {
            Signature[] cached = plugins.getSignatures(packageName);
            if (cached == null) {
                cached = plugin.getSignatures();
                plugins.putSignatures(packageName, cached);
            }
            return cached;
        }
        try {
            Signature[] result = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            return result == null ? new Signature[0] : result;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getHostPackageName() {
        return context.getPackageName();
    }

    public String getProcessName() {
        String name = null;
        try {
            name = ProcessNameUtil.getProcessName();
        } catch (RuntimeException ignored) {
        }
        return TextUtils.isEmpty(name) ? context.getApplicationInfo().processName : name;
    }

    public String getCurrentProcessName() {
        return getProcessName();
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getKernelVersion() {
        return System.getProperty("os.version", "");
    }

    public String getGitVersion() {
        return getVersionName();
    }

    public boolean isDebugPackage(String packageName) {
        PackageInfo info = getPluginPackageInfo(packageName, 0);
        return info != null && info.applicationInfo != null
                && (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public String getPluginLibraryPath() {
        return new File(pluginRoot(), "lib").getPath();
    }

    @Override
    public String getPluginDirectory() {
        return pluginRoot().getPath();
    }

    @Override
    public String getPluginAuthority() {
        return StoragePaths.AUTHORITY;
    }

    @Override
    public String getPluginHostPath() {
        return context.getApplicationInfo().sourceDir;
    }

    @Override
    public String getPluginClassLoaderName() {
        return PluginManager2.class.getClassLoader().getClass().getName();
    }

    // service state

    /** The manager runs in the host's process and is ready once created: there is nothing to wait for. */
    @Override
    public void setWaitTimeout(long timeout) {
    }

    public void setTimeout(long timeout) {
        setWaitTimeout(timeout);
    }

    @Override
    public boolean isPluginServiceRunning() {
        return context != null;
    }

    public boolean isServiceReady() {
        return isPluginServiceRunning();
    }

    public boolean isReady() {
        return isPluginServiceRunning();
    }

    public void waitForReady(long timeout) {
        setWaitTimeout(timeout);
    }

    @Override
    public void startPluginService(Context ctx) {
        initialize(ctx);
    }

    // running plugins: they run in the host's process

    public static boolean isPackageLoaded(String packageName) {
        return getInstance().isPluginLoaded(packageName);
    }

    public boolean isPluginLoaded(String packageName) {
        synchronized (this) {
            return loadedPlugins.contains(packageName);
        }
    }

    public List<String> getLoadedPlugins() {
        synchronized (this) {
            return new ArrayList<>(loadedPlugins);
        }
    }

    public List<String> getRunningPackages() throws RemoteException {
        return getLoadedPlugins();
    }

    public ArrayList<IDroidPlugin.ProcessInfo> getProcessInfos(String packageName) throws RemoteException {
        ArrayList<IDroidPlugin.ProcessInfo> result = new ArrayList<>();
        synchronized (this) {
            for (String name : loadedPlugins) {
                if (packageName == null || packageName.isEmpty() || name.equals(packageName)) {
                    result.add(new IDroidPlugin.ProcessInfo(Process.myPid(), name, 1));
                }
            }
        }
        return result;
    }

    public List<IDroidPlugin.ProcessInfo> getRunningProcesses(String packageName) throws RemoteException {
        return getProcessInfos(packageName);
    }

    public List<IDroidPlugin.ProcessInfo> getPluginInfos(String packageName) throws RemoteException {
        return getProcessInfos(packageName);
    }

    public IDroidPlugin.ProcessInfo[] getPlugins(String packageName) throws RemoteException {
        List<IDroidPlugin.ProcessInfo> list = getProcessInfos(packageName);
        return list.toArray(new IDroidPlugin.ProcessInfo[list.size()]);
    }

    @Override
    public int getPluginProcessId() throws RemoteException {
        return Process.myPid();
    }

    public int getVersion() {
        return Process.myPid();
    }

    /** The plugin manager service as activities report to it, or null when it cannot be reached. */
    public PluginServiceBinder getPluginService() {
        ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(this);
        return amw.ensureConnected() ? amw.activityManager : null;
    }

    /** Marks the plugin of the activity as running and answers the process it runs in. */
    @Override
    public int getActivityPriority(ActivityInfo info) {
        if (info == null || !hasPlugin(info.packageName)) {
            return -1;
        }
        synchronized (this) {
            loadedPlugins.add(info.packageName);
        }
        return Process.myPid();
    }

    public void prepareLaunch(ActivityInfo info) throws RemoteException {
        getActivityPriority(info);
    }

    public void forceStop(String packageName) throws RemoteException {
        synchronized (this) {
            loadedPlugins.remove(packageName);
        }
    }

    public void killPackage(String packageName) throws RemoteException {
        forceStop(packageName);
    }

    /**
     * The launcher activity of an installed plugin, or null.
     */
    public Intent getLaunchIntent(String packageName) {
        PackageInfo info = getPluginPackageInfo(packageName, 0);
        if (info == null || info.activities == null || info.activities.length == 0) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchers = ((PackageManagerBase) getPluginPackage(packageName)).queryIntentActivities(intent, 0);
        intent.setComponent(new ComponentName(packageName,
                launchers.isEmpty() ? info.activities[0].name : launchers.get(0).activityInfo.name));
        return intent;
    }

    public void launch(Context ctx, String packageName) {
        launchPlugin(ctx, packageName);
    }

    public void launchPlugin(Context ctx, String packageName) {
        startPluginActivity(ctx, packageName);
    }

    @Override
    public void startPluginActivity(Context ctx, String packageName) {
        Intent intent = getLaunchIntent(packageName);
        if (intent == null) {
            return;
        }
        ActivityInfo target = null;
        for (ActivityInfo info : getPluginPackageInfo(packageName, 0).activities) {
            if (info.name.equals(intent.getComponent().getClassName())) {
                target = info;
            }
        }
        getActivityPriority(target);
        Intent proxy = new Intent();
        proxy.setClassName(ctx, "com.dralerio.droidplugin.DroidPluginProxyActivity");
        proxy.putExtra("c.l.a.OldIntent.Uri", intent.toUri(0));
        proxy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(proxy);
    }

    // callbacks

    @Override
    public void registerServiceCallback(ServiceConnectionCallback callback) throws RemoteException {
        callbacks.add(callback);
    }

    @Override
    public void registerIntentResolverCallback(IntentResolverCallback callback) throws RemoteException {
        callbacks.add(callback);
    }

    @Override
    public void registerCrashInfoCallback(CrashInfoCallback callback) throws RemoteException {
        callbacks.add(callback);
    }

    @Override
    public void registerResourceCallback(ResourceStringCallback callback) throws RemoteException {
        callbacks.add(callback);
    }

    @Override
    public void registerCrashReportCallback(CrashReportCallback callback) throws RemoteException {
        callbacks.add(callback);
    }

    @Override
    public boolean registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        if (!(context instanceof Application)) {
            return false;
        }
        ((Application) context).registerActivityLifecycleCallbacks(callback);
        return true;
    }

    @Override
    public void registerLaunchCallback(ApplicationLaunchCallback callback) {
        callbacks.add(callback);
    }

    /** Uninstalls the plugin and tells the callback the result. */
    @Override
    public void notifyPackageOperation(String packageName, PackageOperationCallback callback, int flags) {
        int result = delete(packageName);
        if (callback != null) {
            callback.onPackageOperation(packageName, result);
        }
    }

    /**
     * Hands the dumps waiting in dumpDir to the handler, one call each, and drops those it took.
     */
    @Override
    public void checkPermissionWithCallback(String dumpDir, String packageName, boolean readOnly, String message, PermissionCheckCallback callback) {
        File[] dumps = dumpDir == null ? null : new File(dumpDir).listFiles();
        if (dumps == null || callback == null) {
            return;
        }
        for (File dump : dumps) {
            if (dump.isFile() && callback.onPermissionResult(dumpDir, dump.getPath(), message, packageName, getProcessName(), null) && !readOnly) {
                dump.delete();
            }
        }
    }

    public void sendCrashReport(String dumpDir, String packageName, boolean readOnly, String message, final IDroidPlugin.CrashDumpHandler handler) {
        checkPermissionWithCallback(dumpDir, packageName, readOnly, message, new PermissionCheckCallback() {
            @Override
            public boolean onPermissionResult(String dir, String dump, String info, String pkg, String process, String extra) {
                return handler.onCrashDump(dir, dump, info, pkg, process, extra);
            }
        });
    }

    @Override
    public List<PluginInfo> getPluginComponents(String processName) throws RemoteException {
        List<PluginInfo> result = new ArrayList<>();
        for (final IDroidPlugin.ProcessInfo process : getProcessInfos(processName)) {
            final PackageInfo info = getPluginPackageInfo(process.getProcessName(), 0);
            if (info == null) {
                continue;
            }
            result.add(new PluginInfo() {
                @Override
                public int getPluginUid() {
                    return Process.myUid();
                }

                @Override
                public String getPluginName() {
                    return info.packageName;
                }

                @Override
                public int getPluginVersionCode() {
                    return info.versionCode;
                }

                @Override
                public String getPluginPath() {
                    return info.applicationInfo.publicSourceDir;
                }
            });
        }
        return result;
    }
}

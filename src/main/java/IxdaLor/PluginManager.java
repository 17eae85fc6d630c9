package IxdaLor;

import android.app.Application;
import android.app.ApplicationErrorReport;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Most methods declare RemoteException, so implementations may answer across a Binder call and
 * callers must handle that failure on each such call.
 */
public interface PluginManager {

    /**
     * Interface fields are implicitly public static final. These three take their values from
     * AppConfig when the interface is initialised, so change them there rather than here.
     */
    String DESCRIPTOR_PRIMARY = AppConfig.DESCRIPTOR_PRIMARY;
    String DESCRIPTOR_SECONDARY = AppConfig.DESCRIPTOR_SECONDARY;
    String DESCRIPTOR_TERTIARY = AppConfig.DESCRIPTOR_TERTIARY;

    static PluginManager2 getInstance() {
        return PluginManager2.getInstance();
    }

    static boolean isPackageLoaded(String packageName) {
        return PluginManager2.isPackageLoaded(packageName);
    }

    static boolean isPluginEnabled(String packageName) {
        PluginManager2 manager = PluginManager2.getInstance();
        return manager.hasPlugin(packageName) && manager.isEnabled(packageName);
    }

    public void initialize(Context context);
    public void setWaitTimeout(long timeout);
    public void startPluginActivity(Context ctx, String packageName);
    public void startPluginService(Context ctx);
    public boolean isPluginServiceRunning();
    public void installPluginFromContext(Context ctx, String apk);
    public int getPluginCount();
    public boolean hasPlugin(String packageName);
    public int getPluginFlags(String packageName, int flags) throws RemoteException;
    public void registerServiceCallback(ServiceConnectionCallback callback) throws RemoteException;
    public void registerIntentResolverCallback(IntentResolverCallback callback) throws RemoteException;
    public void registerCrashInfoCallback(CrashInfoCallback callback) throws RemoteException;
    public void registerResourceCallback(ResourceStringCallback callback) throws RemoteException;
    public void registerCrashReportCallback(CrashReportCallback callback) throws RemoteException;
    public ApplicationInfo getPluginApplicationInfo(String packageName, int flags) throws RemoteException;
    public int getPluginVersion(String packageName, int flags) throws RemoteException;
    public boolean isPluginInstalled(String packageName) throws RemoteException;
    public List<PackageInfo> getInstalledPackages(int flags) throws RemoteException;
    /**
     * Each element describes one plugin component by uid, name, version code and path.
     */
    public List<PluginInfo> getPluginComponents(String processName) throws RemoteException;
    public PackageInfo getPluginPackageInfo(String packageName, int flags);
    public String getPluginPackageName(int uid);
    public int getPluginProcessId() throws RemoteException;
    public List<String> getPluginNames() throws RemoteException;
    public boolean isPluginEnabled(Context ctx);
    public void disablePlugin(String packageName);
    public void clearPluginData(String packageName);
    /**
     * The signature lets implementations pass reflection failures straight through. Callers must
     * catch or declare all three checked exceptions.
     */
    public String getPluginClassLoaderName() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException;
    public boolean registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback);
    public void registerLaunchCallback(ApplicationLaunchCallback callback);
    public int checkPermission(String permission, int pid) throws RemoteException;
    public int getActivityPriority(ActivityInfo info);
    public void notifyPackageOperation(String packageName, PackageOperationCallback callback, int flags);
    public void uninstallPlugin(String packageName) throws RemoteException;
    public void installPackage(String path, PackageInstallObserver observer, int flags) throws RemoteException;
    public void checkPermissionWithCallback(String permission, String packageName, boolean readOnly, String message, PermissionCheckCallback callback);
    public String getPluginLibraryPath();
    public String getPluginDirectory();
    public String getPluginAuthority();
    public String getPluginHostPath();

    /**
     * One entry of the list returned by getPluginComponents.
     */
    public interface PluginInfo {

        int getPluginUid();
        String getPluginName();
        int getPluginVersionCode();
        String getPluginPath();
    }

    /**
     * Registered through registerLaunchCallback. The two hooks take the same launch data, except
     * that only the first receives the Application and only the second receives a boolean flag.
     */
    public interface ApplicationLaunchCallback {

        void onApplicationLaunch(Application clazz, ApplicationInfo info, List<ProviderInfo> provider, String name, Configuration config, ResolveInfo resolveinfo);

        void onApplicationLaunchWithFlags(ApplicationInfo info, List<ProviderInfo> provider, String name, Configuration config, ResolveInfo resolveinfo, boolean flag);
    }

    /**
     * Passed to checkPermissionWithCallback.
     */
    public interface PermissionCheckCallback {
        boolean onPermissionResult(String result, String data, String extra, String type, String mimeType, String descManager);
    }

    /**
     * Registered through registerCrashReportCallback. It receives the process id and name together
     * with the platform CrashInfo.
     */
    public interface CrashReportCallback {
        void onCrashReport(int pid, String processName, String packageName, String plugin, long time, Bundle extra, ApplicationErrorReport.CrashInfo crashInfo);
    }

    /**
     * Registered through registerIntentResolverCallback. Every hook takes the same leading event,
     * op, plugin and authority arguments and returns a boolean, so implementations must return a
     * value on every path.
     */
    public interface IntentResolverCallback {
        boolean onResolveIntent(int event, String op, String plugin, String authority, Intent intent, String type);
        public boolean onResolvePackages(int event, String op, String plugin, String authority, List<PackageInfo> packages);
        public boolean onResolveActivity(int event, String op, String plugin, String authority, Intent intent, String resolvedType);
        public boolean onResolveService(int event, String op, String plugin, String authority, Intent intent, String resolvedType);
        public boolean onResolveProvider(int event, String op, String plugin, String authority, Intent intent, String resolvedType);
        public boolean onResolveComponent(int event, String op, String plugin, String authority, String component);
        public boolean onResolveApplications(int event, String op, String plugin, String authority, List<ApplicationInfo> info);
    }

    /**
     * Registered through registerCrashInfoCallback. It uses the same leading arguments as
     * IntentResolverCallback.
     */
    public interface CrashInfoCallback {
        boolean onCrashInfo(int event, String op, String plugin, String authority, ApplicationErrorReport.CrashInfo info);
    }

    public interface NotificationCallback {
        void onNotificationPosted(Notification notification);
    }

    /**
     * Passed to notifyPackageOperation with the package name it reports on.
     */
    public interface PackageOperationCallback {
        void onPackageOperation(String packageName, int line);
    }

    /**
     * Passed to installPackage. It reports the outcome as a package name and an integer return
     * code.
     */
    public interface PackageInstallObserver {
        void packageInstalled(String packageName, int returnCode);
    }

    /**
     * Registered through registerResourceCallback. Most lookups come in pairs: a Name variant, and
     * a String variant that adds a declaredDepth argument.
     */
    public interface ResourceStringCallback {
        String getStringResource(String resName, int xmlResId);
        String getStringResourceWithId(String resName, int resId, int declaredDepth, String stringResName);

        String getStringResourceByName(String className, int unused, String stringResName);
        String resolveResourceName(String className, int unused, String stringResName);
        String resolveResourceString(String className, int unused, int declaredDepth, String stringResName);

        List<String> getStringList(String resName, int xmlResId);

        String getArrayName(String className, int unused, String stringResName);
        String getArrayString(String className, int unused, int declaredDepth, String stringResName);

        /**
         * Unlike the other lookups, this one takes a byte array and returns a byte array.
         */
        byte[] resolveResourceBytes(String className, int unused, String stringResName, byte[] value);

        String getDimensionName(String className, int unused, String stringResName);
        String getDimensionString(String className, int unused, int declaredDepth, String stringResName);

        String getColorName(String className, int unused, String stringResName);
        String getColorString(String className, int unused, int declaredDepth, String stringResName);

        String getIdName(String className, int unused, String stringResName);
        String getIdString(String className, int unused, int declaredDepth, String stringResName);

        String getLayoutName(String className, int unused, String stringResName);
        String getLayoutString(String className, int unused, int declaredDepth, String stringResName);

        String getMenuName(String className, int unused, String stringResName);
        String getMenuString(String className, int unused, int declaredDepth, String stringResName);

        String getDrawableName(String className, int unused, String stringResName);
        String getDrawableString(String className, int unused, int declaredDepth, String stringResName);

        String getRawName(String className, int unused, String stringResName);

        String getXmlName(String className, int unused, String stringResName);

        String getFormattedName(String className, int unused, String stringResName);
        String getFormattedString(String className, int unused, int declaredDepth, String stringResName);

        String getPluralName(String className, int unused, String stringResName);
        String getPluralString(String className, int unused, int declaredDepth, String stringResName);

        String getLocalizedName(String className, int unused, String stringResName);
        String getLocalizedString(String className, int unused, int declaredDepth, String stringResName);
    }

    /**
     * Registered through registerServiceCallback. All seven hooks take an event, an op and the
     * IBinder involved. Only onServiceConnectedWithFlags also carries the rebind and unbind
     * booleans.
     */
    public interface ServiceConnectionCallback {
        void onServiceConnected(int event, String op, IBinder binder);
        public void onServiceConnectedWithFlags(int event, String op, IBinder binder, boolean rebind, boolean unbind);
        public void onServiceDisconnected(int event, String op, IBinder binder);
        public void onServiceBound(int event, String op, IBinder binder);
        public void onServiceUnbound(int event, String op, IBinder binder);
        public void onServiceRebound(int event, String op, IBinder binder);
        public void onServiceError(int event, String op, IBinder binder);
    }

}

package IxdaLor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A plugin APK in the plugin store. Its package is parsed from the archive once, with all its
 * components, permissions and meta-data, and every lookup answers from that parse whatever flags
 * it is given; the components' intent filters are read by PackageParser on first use.
 * PackageInfoHelper answers a package that the device itself has installed instead.
 */
public class PackageManagerBase implements PackageEntry {
    static final int PARSE_FLAGS = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
            | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA
            | PackageManager.GET_PERMISSIONS;

    protected final Context context;
    protected File apkFile;
    protected String packageName;
    private final PackageInfo packageInfo;
    private PackageParser.Package components;
    private PluginData pluginData;
    private PluginRecord pluginRecord;

    PackageManagerBase(Context context, File apkFile) {
        this.context = context;
        this.apkFile = apkFile;
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), PARSE_FLAGS);
        if (info != null && info.packageName != null) {
            if (info.applicationInfo == null) {
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = info.packageName;
            }
            this.packageName = info.packageName;
            fixPackageInfo(info);
        }
        this.packageInfo = info;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public File getApkFile() {
        return apkFile;
    }

    public void setPluginData(PluginData pluginData) {
        this.pluginData = pluginData;
    }

    public void setPluginRecord(PluginRecord pluginRecord) {
        this.pluginRecord = pluginRecord;
    }

    public void initialize(PluginRecord record, RequestContext request, PluginData data, PluginRecord parent) {
        setPluginData(data);
        setPluginRecord(parent);
        loadDeclaredPermissions();
        loadComponents();
        loadRequestedPermissions();
    }

    /** The parse of the archive holds the declared permissions already. */
    protected void loadDeclaredPermissions() {
    }

    /** The parse of the archive holds the requested permissions already. */
    protected void loadRequestedPermissions() {
    }

    /** Reads the components with their intent filters, once; an APK that fails leaves none. */
    protected void loadComponents() {
        if (components == null && apkFile != null) {
            try {
                components = new PackageParser().parsePackage(apkFile, 0);
            } catch (PackageParser.PackageParserException e) {
                LogUtil.logException(null, e);
            }
        }
    }

    public void cleanup() {
    }

    /** Points the application at this entry's APK; the same object is returned. */
    protected final ApplicationInfo fixApplicationInfo(ApplicationInfo info) {
        if (info != null && apkFile != null) {
            info.sourceDir = apkFile.getPath();
            info.publicSourceDir = apkFile.getPath();
        }
        return info;
    }

    protected final <T extends ComponentInfo> T fixComponentInfo(T info) {
        if (info != null) {
            fixApplicationInfo(info.applicationInfo);
        }
        return info;
    }

    protected final PackageInfo fixPackageInfo(PackageInfo info) {
        if (info != null) {
            fixApplicationInfo(info.applicationInfo);
        }
        return info;
    }

    @Override
    public PackageInfo getPackageInfo(int flags) {
        return fixPackageInfo(packageInfo);
    }

    public ApplicationInfo getApplicationInfo(int flags) {
        return fixApplicationInfo(packageInfo.applicationInfo);
    }

    private <T extends ComponentInfo> T find(T[] infos, ComponentName component) {
        if (infos != null && TextUtils.equals(component.getPackageName(), packageName)) {
            for (T info : infos) {
                if (TextUtils.equals(info.name, component.getClassName())) {
                    return fixComponentInfo(info);
                }
            }
        }
        return null;
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName component, int flags) {
        return find(packageInfo.activities, component);
    }

    @Override
    public ActivityInfo getReceiverInfo(ComponentName component, int flags) {
        return find(packageInfo.receivers, component);
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName component, int flags) {
        return find(packageInfo.services, component);
    }

    @Override
    public ProviderInfo getProviderInfoByComponent(ComponentName component, int flags)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return find(packageInfo.providers, component);
    }

    /** The provider that serves the authority, one of the ';'-separated authorities it declares. */
    public ProviderInfo getProviderInfo(String authority, int flags)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        for (ProviderInfo info : getProviders(flags)) {
            if (info.authority != null && Arrays.asList(info.authority.split(";")).contains(authority)) {
                return info;
            }
        }
        return null;
    }

    public List<ActivityInfo> getActivities(int flags)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        List<ActivityInfo> result = new ArrayList<ActivityInfo>();
        if (packageInfo.activities != null) {
            for (ActivityInfo info : packageInfo.activities) {
                result.add(fixComponentInfo(info));
            }
        }
        return result;
    }

    public List<ProviderInfo> getProviders(int flags)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        List<ProviderInfo> result = new ArrayList<ProviderInfo>();
        if (packageInfo.providers != null) {
            for (ProviderInfo info : packageInfo.providers) {
                result.add(fixComponentInfo(info));
            }
        }
        return result;
    }

    public List<PackageParser.Service> getByteEntries() {
        loadComponents();
        return components == null ? new ArrayList<PackageParser.Service>() : new ArrayList<PackageParser.Service>(components.services);
    }

    public List<PackageParser.Provider> getForEntries() {
        loadComponents();
        return components == null ? new ArrayList<PackageParser.Provider>() : new ArrayList<PackageParser.Provider>(components.providers);
    }

    public List<PackageParser.Activity> getIntEntries() {
        loadComponents();
        return components == null ? new ArrayList<PackageParser.Activity>() : new ArrayList<PackageParser.Activity>(components.activities);
    }

    /** The activities and then the receivers, which PackageParser reads alike. */
    public List<PackageParser.Activity> getAllIntEntries() {
        List<PackageParser.Activity> result = getIntEntries();
        if (components != null) {
            result.addAll(components.receivers);
        }
        return result;
    }

    /** The intent filters that the manifest gives the activity or receiver. */
    public List<IntentFilter> getIntentFilters(ActivityInfo info) {
        for (PackageParser.Activity component : getAllIntEntries()) {
            if (TextUtils.equals(component.info.name, info.name)) {
                return new ArrayList<IntentFilter>(component.intents);
            }
        }
        return new ArrayList<IntentFilter>();
    }

    /** The activities of this package that the intent names or whose filters match it. */
    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        List<ResolveInfo> result = new ArrayList<ResolveInfo>();
        for (PackageParser.Activity activity : getIntEntries()) {
            ComponentName component = new ComponentName(packageName, activity.info.name);
            ResolveInfo info = new ResolveInfo();
            if (intent.getComponent() != null) {
                info.match = component.equals(intent.getComponent()) ? 0 : -1;
            } else {
                info.match = -1;
                for (int i = 0; i < activity.intents.size() && info.match < 0; i++) {
                    info.filter = activity.intents.get(i);
                    info.match = info.filter.match(intent.getAction(), intent.getType(), intent.getScheme(),
                            intent.getData(), intent.getCategories(), "PackageManagerBase");
                    info.priority = info.filter.getPriority();
                }
            }
            if (info.match >= 0) {
                info.activityInfo = getActivityInfo(component, flags);
                result.add(info);
            }
        }
        return result;
    }

    public List<String> getRequestedPermissions() {
        List<String> result = new ArrayList<String>();
        if (packageInfo.requestedPermissions != null) {
            Collections.addAll(result, packageInfo.requestedPermissions);
        }
        return result;
    }

    public List<PermissionInfo> getPermissions(int flags) {
        return packageInfo.permissions == null ? new ArrayList<PermissionInfo>()
                : new ArrayList<PermissionInfo>(Arrays.asList(packageInfo.permissions));
    }

    /** A permission this package declares, named by (package, permission name). */
    public PermissionInfo getPermissionInfo(ComponentName permission, int flags) {
        if (TextUtils.equals(permission.getPackageName(), packageName)) {
            for (PermissionInfo info : getPermissions(flags)) {
                if (TextUtils.equals(info.name, permission.getClassName())) {
                    return info;
                }
            }
        }
        return null;
    }

    public List<PermissionGroupInfo> getPermissionGroups(int flags)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        loadComponents();
        List<PermissionGroupInfo> result = new ArrayList<PermissionGroupInfo>();
        if (components != null) {
            for (PackageParser.PermissionGroup group : components.permissionGroups) {
                result.add(PackageParser.generatePermissionGroupInfo(group, flags));
            }
        }
        return result;
    }

    /** The certificates the APK is signed with; an unsigned APK has none. */
    @Override
    public Signature[] getSignatures() {
        PackageInfo signed = context.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        return signed == null || signed.signatures == null ? new Signature[0] : signed.signatures;
    }
}

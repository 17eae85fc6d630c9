package IxdaLor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Handler table of the package manager hook: lookups of an installed plugin's package, application
 * and components are answered from the plugin manager; every other package goes to the system.
 */
public final class PackageService extends BaseBridge<PackageBinder> {

    public PackageService(Context context, PackageBinder binder) {
        super(context, binder);
    }

    @Override
    public final void registerPublicMethods() {
        methodHandlers.put("getPackageInfo", new GetPackageInfo(context));
        methodHandlers.put("getApplicationInfo", new GetApplicationInfo(context));
        methodHandlers.put("getActivityInfo", new GetComponentInfo(context));
        methodHandlers.put("getReceiverInfo", new GetComponentInfo(context));
        methodHandlers.put("getServiceInfo", new GetComponentInfo(context));
        methodHandlers.put("getProviderInfo", new GetComponentInfo(context));
        methodHandlers.put("resolveContentProvider", new ResolveContentProvider(context));
        methodHandlers.put("queryIntentActivities", new QueryIntentActivities(context));
        methodHandlers.put("resolveIntent", new QueryIntentActivities(context));
        super.registerPublicMethods();
    }

    /** The flags argument, the first number after the first argument: an int before API 33 and a long from then on. */
    static int flagsOf(Object[] args) {
        for (int i = 1; args != null && i < args.length; i++) {
            if (args[i] instanceof Number) {
                return ((Number) args[i]).intValue();
            }
        }
        return 0;
    }

    static final class GetPackageInfo extends HookHandler {

        GetPackageInfo(Context context) {
            super(context);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            String packageName = getArgByType(method, args, String.class);
            if (PluginManager2.isPluginPackage(packageName)) {
                setResult(PluginManager2.getInstance().getPluginPackageInfo(packageName, flagsOf(args)));
                return true;
            }
            return super.beforeInvoke(receiver, method, args);
        }
    }

    static final class GetApplicationInfo extends HookHandler {

        GetApplicationInfo(Context context) {
            super(context);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            String packageName = getArgByType(method, args, String.class);
            if (PluginManager2.isPluginPackage(packageName)) {
                setResult(PluginManager2.getInstance().getPluginApplicationInfo(packageName, flagsOf(args)));
                return true;
            }
            return super.beforeInvoke(receiver, method, args);
        }
    }

    /**
     * Asks the plugin's store entry for the component of the method (activity, receiver, service
     * or provider); an unknown class of a plugin answers null.
     */
    static final class GetComponentInfo extends HookHandler {

        GetComponentInfo(Context context) {
            super(context);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            ComponentName component = getArgByType(method, args, ComponentName.class);
            PackageEntry entry = component == null ? null
                    : PluginManager2.getInstance().getPluginPackage(component.getPackageName());
            if (entry != null) {
                String name = method.getName();
                int flags = flagsOf(args);
                setResult("getActivityInfo".equals(name) ? entry.getActivityInfo(component, flags)
                        : "getReceiverInfo".equals(name) ? entry.getReceiverInfo(component, flags)
                        : "getServiceInfo".equals(name) ? entry.getServiceInfo(component, flags)
                        : entry.getProviderInfoByComponent(component, flags));
                return true;
            }
            return super.beforeInvoke(receiver, method, args);
        }
    }

    /**
     * An intent for a plugin's package (by its package or component) resolves among that plugin's
     * activities, an intent with neither among the filters of every plugin before the system's:
     * resolveIntent answers the first, queryIntentActivities all of them.
     */
    static final class QueryIntentActivities extends HookHandler {

        QueryIntentActivities(Context context) {
            super(context);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            Intent intent = getArgByType(method, args, Intent.class);
            String packageName = intent == null ? null
                    : intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
            PackageEntry entry = PluginManager2.getInstance().getPluginPackage(packageName);
            List<ResolveInfo> infos = new ArrayList<ResolveInfo>();
            if (entry != null) {
                infos = ((PackageManagerBase) entry).queryIntentActivities(intent, flagsOf(args));
            } else if (intent != null && packageName == null) {
                for (String name : PluginManager2.getInstance().getPluginNames()) {
                    infos.addAll(((PackageManagerBase) PluginManager2.getInstance().getPluginPackage(name)).queryIntentActivities(intent, flagsOf(args)));
                }
            }
            if (entry != null || !infos.isEmpty()) {
                setResult("resolveIntent".equals(method.getName()) ? (infos.isEmpty() ? null : infos.get(0))
                        : method.getReturnType() == List.class ? infos : new ParceledListSlice<ResolveInfo>(infos));
                return true;
            }
            return super.beforeInvoke(receiver, method, args);
        }
    }

    static final class ResolveContentProvider extends HookHandler {

        ResolveContentProvider(Context context) {
            super(context);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            String authority = getArgByType(method, args, String.class);
            ProviderInfo provider = authority == null ? null : PluginManager2.getInstance().getProviderInfo(authority, flagsOf(args));
            if (provider != null) {
                setResult(provider);
                return true;
            }
            return super.beforeInvoke(receiver, method, args);
        }
    }
}

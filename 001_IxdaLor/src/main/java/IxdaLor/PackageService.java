package IxdaLor;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Method;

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
        super.registerPublicMethods();
    }

    /** The flags argument, an int before API 33 and a long from then on. */
    static int flagsOf(Object[] args) {
        return args != null && args.length > 1 && args[1] instanceof Number ? ((Number) args[1]).intValue() : 0;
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

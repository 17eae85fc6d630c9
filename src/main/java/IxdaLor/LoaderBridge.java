package IxdaLor;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Handler table of the telephony service. A plugin runs under the host's uid but names itself as
 * the calling package, which the service would refuse: every call names the host instead.
 */
public final class LoaderBridge extends BaseBridge<MobileHook> implements ComponentManager {

    public LoaderBridge(Context context, MobileHook hook) {
        super(context, hook);
    }

    @Override
    public final HookHandler createHandler() {
        return new CallingPackageHook(context);
    }

    /** Replaces each String argument that names an installed plugin with the host package name. */
    static final class CallingPackageHook extends BaseInvocationHandler {

        CallingPackageHook(Context context) {
            super(context);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof String && PluginManager2.isPluginPackage((String) args[i])) {
                        args[i] = AppInfo2.getHostPackageName();
                    }
                }
            }
            return super.beforeInvoke(receiver, method, args);
        }
    }
}

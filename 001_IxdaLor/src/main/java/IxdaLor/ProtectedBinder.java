package IxdaLor;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Handler table of a service that checks its caller's package: a plugin's package name among the
 * arguments is passed on as the host's, which owns the calling uid.
 */
public final class ProtectedBinder extends BaseBridge<ProtectedBinderStub> {

    public ProtectedBinder(Context context, ProtectedBinderStub stub) {
        super(context, stub);
    }

    @Override
    public final HookHandler createHandler() {
        return new CallingPackageHook(context);
    }

    static final class CallingPackageHook extends HookHandler {

        CallingPackageHook(Context context) {
            super(context);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof String && PluginManager2.isPluginPackage((String) args[i])) {
                        args[i] = hostContext.getPackageName();
                    }
                }
            }
            return super.beforeInvoke(receiver, method, args);
        }
    }
}

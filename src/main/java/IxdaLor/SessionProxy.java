package IxdaLor;

import android.content.ComponentName;
import android.content.Context;

import java.lang.reflect.Method;

public class SessionProxy extends BaseModule<ProxyTarget> {
    private static final String TAG = "p";

    public SessionProxy(Context context, ProxyTarget pm) {
        super(context, pm);
    }

    @Override
    public final void init() {
        handlers.put("startSession", new StartSessionHandler(this.context));
        super.init();
    }

    static class ProxyHandlerBase extends BaseInvocationHandler {

        private ProxyHandlerBase(Context context) {
            super(context);
        }
    }

    final static class StartSessionHandler extends ProxyHandlerBase {

        private StartSessionHandler(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (HookEnabler.isEnabled(this.context)) {
                Integer cIndex = findArgIndex(method, ComponentName.class);
                if (args != null && cIndex != null && cIndex >= 0 && cIndex < args.length
                        && args[cIndex] != null) {
                    ComponentName cName = (ComponentName) args[cIndex];
                    if (PluginManager.isPackageLoaded(cName.getPackageName())) {
                        args[cIndex] = new ComponentName(this.context.getPackageName(), cName.getClassName());
                    }
                }
            }
            return super.invoke(proxy, method, args);
        }
    }
}

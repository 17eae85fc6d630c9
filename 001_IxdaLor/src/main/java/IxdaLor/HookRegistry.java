package IxdaLor;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Handler table of one hooked service, filled in registerMethods or initHooks. A method with no
 * entry goes to the handler createHandler gives, or straight to the service.
 */
public class HookRegistry<T> implements ServiceHolder {
    protected final Context context;
    protected final T target;
    protected final Map<String, ContextMethodHandler> hooks = new HashMap<String, ContextMethodHandler>();
    protected final Map<String, ContextMethodHandler> methods = hooks;

    public HookRegistry(Context context, T target) {
        this.context = context;
        this.target = target;
        registerMethods();
    }

    protected void registerMethods() {
        initHooks();
    }

    protected void initHooks() {
    }

    protected ContextMethodHandler createHandler() {
        return createHookHandler();
    }

    protected ContextMethodHandler createHookHandler() {
        return null;
    }

    @Override
    public Object handle(Object service, Method method, Object[] args) throws Throwable {
        ContextMethodHandler handler = hooks.get(method.getName());
        if (handler == null) {
            handler = createHandler();
        }
        return handler != null ? handler.handle(service, method, args) : method.invoke(service, args);
    }
}

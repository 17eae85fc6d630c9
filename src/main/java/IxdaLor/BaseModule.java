package IxdaLor;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Handler table of one hooked service: method name to handler. A method with no entry goes to
 * createHandler, and with no handler there it reaches the real service unchanged.
 */
public class BaseModule<T> implements ServiceHolder {
    protected final Context context;
    protected final Context hostContext;
    protected final T target;
    protected final Map<String, HookHandler> handlers = new HashMap<String, HookHandler>();
    protected final Map<String, HookHandler> methodHandlers = handlers;
    protected final Map<String, HookHandler> proxies = handlers;

    public BaseModule(Context context, T target) {
        this.context = context;
        this.hostContext = context;
        this.target = target;
        init();
    }

    public void init() {
        registerCallbacks();
    }

    public void registerCallbacks() {
    }

    public HookHandler createHandler() {
        return null;
    }

    @Override
    public Object handle(Object service, Method method, Object[] args) throws Throwable {
        HookHandler handler = handlers.get(method.getName());
        if (handler == null) {
            handler = createHandler();
        }
        return handler != null ? handler.handle(service, method, args) : method.invoke(service, args);
    }
}

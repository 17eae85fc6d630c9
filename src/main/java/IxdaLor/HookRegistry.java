package IxdaLor;

import android.content.Context;
import android.provider.MediaStore;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Handler table of one hooked service, filled in registerMethods or initHooks. A method with no
 * entry goes to the handler createHandler gives, or straight to the service.
 */
public class HookRegistry<T> implements ServiceHolder {
    protected final Context context;
    protected final Context hostContext;
    protected final T target;
    protected final Map<String, ContextMethodHandler> hooks = new HashMap<String, ContextMethodHandler>();
    protected final Map<String, ContextMethodHandler> methods = hooks;
    protected final Map<String, ContextMethodHandler> handlers = hooks;

    public HookRegistry(Context context, T target) {
        this.context = context;
        this.hostContext = context;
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

    /** Authorities whose providers get the hook that rewrites file paths. */
    private static final Set<String> pathProviders = new HashSet<String>();

    public static synchronized void initialize() {
        pathProviders.add(MediaStore.AUTHORITY);
    }

    /**
     * The hook over another app's provider that a plugin reaches: the media provider's rewrites
     * file paths, every other one applies the plugin's read/write rules.
     */
    public static synchronized ProviderHook createProviderHook(Context context, String authority, Object provider) {
        return pathProviders.contains(authority) ? new MediaProviderHook(context, provider)
                : new DefaultServiceProxy(context, provider);
    }
}

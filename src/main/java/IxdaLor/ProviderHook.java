package IxdaLor;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Hooks one content provider's binder interface: a proxy over the provider hands each call to the
 * handler table of the subclass while the hook is enabled, and straight to the provider otherwise.
 */
public abstract class ProviderHook implements InvocationHandler {
    protected final Context context;
    protected final Object provider;
    private ServiceHolder module;
    private boolean enabled;

    public ProviderHook(Context context, Object provider) {
        this.context = context;
        this.provider = provider;
    }

    protected abstract ServiceHolder createModule();

    /** Turns the hook on or off; reinstall builds its handler table anew. */
    public void configure(boolean enable, boolean reinstall) {
        if (reinstall || module == null) {
            module = createModule();
        }
        enabled = enable;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return enabled ? module.handle(provider, method, args) : method.invoke(provider, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}

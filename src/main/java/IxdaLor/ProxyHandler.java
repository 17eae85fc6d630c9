package IxdaLor;

import android.content.Context;

/**
 * Handler table of a hooked service whose subclasses put their handlers in registerHandlers.
 */
public abstract class ProxyHandler<T> extends HookRegistry<T> {

    public ProxyHandler(Context hostContext, T hook) {
        super(hostContext, hook);
    }

    @Override
    protected void initHooks() {
        registerPublicMethods();
    }

    public void registerPublicMethods() {
        registerHandlers();
    }

    protected abstract void registerHandlers();

    /** A handler that lets the call through unchanged. */
    protected ContextMethodHandler createDefaultHandler() {
        return new BaseHook(hostContext);
    }
}

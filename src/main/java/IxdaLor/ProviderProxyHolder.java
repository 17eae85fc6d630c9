package IxdaLor;

import android.content.Context;
import android.os.IBinder;

/**
 * Hooks the shortcut service: ShortcutManagerHook's handlers answer its calls.
 */
public final class ProviderProxyHolder extends BinderServiceBase<ShortcutManagerHook> {

    public ProviderProxyHolder(Context context, String serviceName, Class serviceClass, IBinder targetService) throws ClassNotFoundException {
        super(context, serviceName, serviceClass, targetService);
    }

    @Override
    protected final ServiceHolder createModule() {
        return create();
    }

    @Override
    public final ServiceHolder getServiceHolder() {
        return create();
    }

    private ShortcutManagerHook create() {
        return new ShortcutManagerHook(context, this);
    }
}

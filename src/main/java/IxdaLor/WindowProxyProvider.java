package IxdaLor;

import android.content.Context;
import android.os.IBinder;

/**
 * Hooks the accessibility service: AccessibilityHooks' handlers answer its calls.
 */
public final class WindowProxyProvider extends BinderServiceBase<AccessibilityHooks> {

    public WindowProxyProvider(Context context, String serviceName, Class serviceClass, IBinder targetService) throws ClassNotFoundException {
        super(context, serviceName, serviceClass, targetService);
    }

    @Override
    protected final BaseModule createModule() {
        return create();
    }

    @Override
    public final ServiceHolder getServiceHolder() {
        return create();
    }

    private AccessibilityHooks create() {
        return new AccessibilityHooks(context, this);
    }
}

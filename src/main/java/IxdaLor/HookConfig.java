package IxdaLor;

import android.content.Context;
import android.os.IBinder;

/**
 * Hooks the power service: WakeLockHook's handlers answer its wake lock calls.
 */
public final class HookConfig extends BinderServiceBase<WakeLockHook> {

    public HookConfig(Context context, String serviceName, Class serviceClass, IBinder targetService) throws ClassNotFoundException {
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

    private WakeLockHook create() {
        return new WakeLockHook(context, this);
    }
}

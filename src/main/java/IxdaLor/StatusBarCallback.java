package IxdaLor;

import android.content.Context;
import android.os.IBinder;

/**
 * Hooks the status bar service: StatusBarProxy's handlers answer its calls.
 */
public final class StatusBarCallback extends BinderServiceBase<StatusBarProxy> {

    public StatusBarCallback(Context context, String serviceName, Class serviceClass, IBinder targetService) throws ClassNotFoundException {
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

    private StatusBarProxy create() {
        return new StatusBarProxy(context, this);
    }
}

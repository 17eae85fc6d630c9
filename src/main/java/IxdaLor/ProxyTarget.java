package IxdaLor;

import android.content.Context;
import android.os.IBinder;

/**
 * Hooks the package installer's session calls: SessionProxy's handlers answer them.
 */
public final class ProxyTarget extends BinderServiceBase<SessionProxy> {

    public ProxyTarget(Context context, String serviceName, Class serviceClass, IBinder targetService) throws ClassNotFoundException {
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

    private SessionProxy create() {
        return new SessionProxy(context, this);
    }
}

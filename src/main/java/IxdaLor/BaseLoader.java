package IxdaLor;

import android.content.Context;
import android.os.IBinder;

/**
 * A BinderServiceBase whose subclasses build their handler table under the names createProxy or
 * createBridge, and hand it out under createService, createComponentManager or createManager.
 */
public abstract class BaseLoader<T extends ServiceHolder> extends BinderServiceBase<T> {

    public BaseLoader(Context context, String serviceName, Class serviceClass, IBinder targetService) throws ClassNotFoundException {
        super(context, serviceName, serviceClass, targetService);
    }

    @Override
    protected ServiceHolder createModule() {
        return createProxy();
    }

    protected BaseModule createProxy() {
        return createBridge();
    }

    protected BaseBridge createBridge() {
        throw new UnsupportedOperationException(getClass().getName());
    }

    @Override
    public ServiceHolder getServiceHolder() {
        return createService();
    }

    public ServiceHolder createService() {
        return createComponentManager();
    }

    public ComponentManager createComponentManager() {
        return createManager();
    }

    public ComponentManager createManager() {
        throw new UnsupportedOperationException(getClass().getName());
    }
}

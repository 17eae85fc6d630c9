/*
 * A Binder service stub whose module and service holder are both a DirectoryHookProxy built on
 * this stub and its context. Each call to createModule or getServiceHolder makes a new proxy. load
 * only delegates to the base class.
 */
package IxdaLor;

import android.content.Context;
import android.os.IBinder;

public final class PublicBinderStub extends BinderServiceBase<DirectoryHookProxy> {

    public PublicBinderStub(Context applicationContext, String hostClassName, Class serviceClass, IBinder targetService) throws ClassNotFoundException {
        super(applicationContext, hostClassName, serviceClass, targetService);
    }

    @Override
    public final void load(ClassLoader hostClassLoader) throws Throwable {
        super.load(hostClassLoader);
    }

    @Override
    protected final BaseModule createModule() {
        return createBinder();
    }

    @Override
    public final ServiceHolder getServiceHolder() {
        return createBinder();
    }

    /**
     * Returns a new proxy on each call, so the module and the service holder are distinct objects.
     */
    private DirectoryHookProxy createBinder() {
        return new DirectoryHookProxy(context, this);
    }
}

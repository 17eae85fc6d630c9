/*
 * Supplies a binder service whose module and service holder are both an NfcHookInstaller built
 * from the context and this proxy. Each call to either method builds a fresh instance instead of
 * reusing one.
 */
package IxdaLor;

import android.content.Context;
import android.os.IBinder;

public final class BinderServiceProxy extends BinderServiceBase<NfcHookInstaller> {
    @Override
    protected final  BaseModule createModule() {
        return newProxy();
    }

    @Override 
    public final  ServiceHolder getServiceHolder() {
        return newProxy();
    }

    public BinderServiceProxy(Context ctx, String clsName, Class intf, IBinder binder) throws ClassNotFoundException {
        super(ctx, clsName, intf, binder);
    }

    private NfcHookInstaller newProxy() {
        return new NfcHookInstaller(context, this);
    }
}

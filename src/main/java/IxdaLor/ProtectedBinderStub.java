/*
 * A Binder service stub whose module and service holder are both a ProtectedBinder bound to this
 * stub and its context. Each call to createModule or getServiceHolder builds a new instance.
 * isIsubProcess tests for the process named "isub".
 */
package IxdaLor;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

public final class ProtectedBinderStub extends BinderServiceBase<ProtectedBinder> {

    public ProtectedBinderStub(Context applicationContext, String hostClassName, Class serviceClass, IBinder targetService) throws ClassNotFoundException {
        super(applicationContext, hostClassName, serviceClass, targetService);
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
     * Builds a new object on each call, so the module and the service holder are separate
     * instances.
     */
    private ProtectedBinder createBinder() {
        return new ProtectedBinder(context, this);
    }

    /**
     * An exact, null-tolerant comparison: a null name gives false.
     */
    public static boolean isIsubProcess(String processName) {
        return TextUtils.equals(processName, "isub");
    }

}

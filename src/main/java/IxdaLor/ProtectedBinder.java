package IxdaLor;

import android.content.Context;

/**
 * Handler table of a service that checks its caller's package: a plugin's package name among the
 * arguments is passed on as the host's, which owns the calling uid.
 */
public final class ProtectedBinder extends BaseBridge<ProtectedBinderStub> {

    public ProtectedBinder(Context context, ProtectedBinderStub stub) {
        super(context, stub);
    }

    @Override
    public final HookHandler createHandler() {
        return new LoaderBridge.CallingPackageHook(context);
    }
}

package IxdaLor;

import android.content.Context;

public final class LiteMallBridge extends BaseModule<BridgeContract> {
    public LiteMallBridge(Context context, BinderServiceBase service) {
        super(context, service);
    }

    @Override
    public final void registerCallbacks() {
        methodHandlers.put("registerCallback", new ProxyInvocationHandler(context, 0));
        super.registerCallbacks();
    }
}

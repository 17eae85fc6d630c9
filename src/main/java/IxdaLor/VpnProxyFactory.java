package IxdaLor;

import android.content.Context;

/**
 * Handler table of the connectivity and VPN services: as for telephony, a plugin that prepares a
 * VPN or asks for a network under its own package name is named as the host.
 */
public final class VpnProxyFactory extends BaseBridge<BinderLoader> implements ComponentManager {

    public VpnProxyFactory(Context context, BinderLoader loader) {
        super(context, loader);
    }

    @Override
    public final HookHandler createHandler() {
        return new LoaderBridge.CallingPackageHook(context);
    }
}

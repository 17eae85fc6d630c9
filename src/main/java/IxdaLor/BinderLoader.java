/*
 * Loader on BaseLoader that returns a new VpnProxyFactory, built from the stored context and this
 * loader, from both createBridge and createManager, so that factory is both a BaseBridge and a
 * ComponentManager.
 */
package IxdaLor;

import android.content.Context;
import android.os.IBinder;

public final class BinderLoader extends BaseLoader<VpnProxyFactory>
{

    public BinderLoader(Context context, String s, Class loaderClass, IBinder ibinder)
        throws ClassNotFoundException
    {
        super(context, s, loaderClass, ibinder);
    }
    
    @Override
    protected final BaseBridge createBridge()
    {
        return createClient();
    }

    @Override
    public final ComponentManager createManager()
    {
        return createClient();
    }

    /**
     * Builds a fresh instance on each call, so the bridge and the manager are never the same
     * object.
     */
    private VpnProxyFactory createClient()
    {
        return new VpnProxyFactory(context, this);
    }
}

/*
 * Loader that wires up a LoaderBridge. The bridge factory and the component manager factory both
 * build a new LoaderBridge from the loader's context and the loader itself, so each call returns a
 * separate instance. The constructor only passes its arguments on to BaseLoader.
 */
package IxdaLor;

import android.content.Context;
import android.os.IBinder;

public final class MobileHook extends BaseLoader<LoaderBridge> {

    @Override
    protected final BaseBridge createBridge() {
        return createInstance();
    }

    @Override
    public final ComponentManager createComponentManager() {
        return createInstance();
    }

    public MobileHook(Context context, String serviceName, Class serviceClass, IBinder targetService) throws ClassNotFoundException {
        super(context, serviceName, serviceClass, targetService);
    }

    private  LoaderBridge createInstance() {
        return new LoaderBridge(this.context, this);
    }
}

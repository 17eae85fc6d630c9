/*
 * Module loader that builds a NavigationBarPresenter tied to the loader's context and to the
 * loader itself, and returns it both as the loaded module and as the service.
 */
package IxdaLor;

import android.content.Context;
import android.os.IBinder;

public final class NavigationBarLoader extends ModuleLoader<NavigationBarPresenter> {

    public NavigationBarLoader(Context context, String classType, Class viewImpl, IBinder id) throws ClassNotFoundException {
        super(context, classType, viewImpl, id);
    }

    @Override
    protected final BaseModule createLoader() {
        return createNavigationBar();
    }

    @Override
    public final ServiceHolder createService() {
        return createNavigationBar();
    }

    /**
     * Each call creates a new presenter, so createLoader and createService return separate
     * instances.
     */
    private NavigationBarPresenter createNavigationBar() {
        return new NavigationBarPresenter(context, this);
    }

}

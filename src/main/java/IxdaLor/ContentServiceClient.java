/*
 * Wraps the remote content service, whose binder is looked up by name through PluginManager, and
 * forwards content observer registration to it.
 */
package IxdaLor;

import android.net.Uri;
import android.os.RemoteException;

public final class ContentServiceClient {
    static ContentServiceClient instance;
    private final PluginManager serviceManager;
    public IContentService contentService;

    ContentServiceClient(PluginManager serviceManager) throws RemoteException {
        super();
        this.serviceManager = serviceManager;
        // asInterface turns the raw binder into an IContentService proxy. The lookup runs once
        // here, so this object keeps that binder for its whole life.
        contentService = IContentService.Stub.asInterface(this.serviceManager.getPluginBinder("ContentService"));
    }

    public final void registerContentObserver(Uri uri, IContentObserver observer, boolean notifyForDescendants, int userHandle, int pkgUid) throws RemoteException {
        contentService.registerContentObserver(uri, observer, notifyForDescendants, userHandle, pkgUid);
    }
}

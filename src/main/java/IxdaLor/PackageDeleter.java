package IxdaLor;

import android.content.pm.IPackageDeleteObserver;

/**
 * Deletes a package from the plugin store, as PackageRegistry.removeUninstalled asks.
 */
public interface PackageDeleter {

    void deletePackage(String packageName, IPackageDeleteObserver observer, int flags);
}

/*
 * Keeps two maps keyed by package name, one of package entries and one of signature arrays, each
 * guarded by its own read-write lock so that work on one map never waits on the other. Single
 * lookups, puts and removals hold the lock only for one map call. getAllPackages and copyPackages
 * return copies, so callers can iterate without the lock. removeUninstalled checks each entry
 * against the system package manager or its APK file and passes stale names to a PackageDeleter.
 */
package IxdaLor;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class PackageRegistry {
    private final Map<String, PackageEntry> packages = new HashMap(20);
    private final ReadWriteLock packageLock = new ReentrantReadWriteLock();

    private final Map<String, Signature[]> signatures = new HashMap();
    private final ReadWriteLock signatureLock = new ReentrantReadWriteLock();

    /**
     * Takes a snapshot under the read lock, so removeUninstalled can call the package manager and
     * the deleter without holding the lock.
     */
    private Map<String, PackageEntry> copyPackages() {
        try {
            this.packageLock.readLock().lock();
            return new HashMap(this.packages);
        } finally {
            this.packageLock.readLock().unlock();
        }
    }

    public final PackageEntry getPackage(String pkgName) {
        try {
            this.packageLock.readLock().lock();
            return this.packages.get(pkgName);
        } finally {
            this.packageLock.readLock().unlock();
        }
    }

    /**
     * Returns the entry previously stored under the name, or null if there was none.
     */
    public final PackageEntry putPackage(String pkgName, PackageEntry entry) {
        try {
            this.packageLock.writeLock().lock();
            return this.packages.put(pkgName, entry);
        } finally {
            this.packageLock.writeLock().unlock();
        }
    }

    public final Collection<PackageEntry> getAllPackages() {
        try {
            this.packageLock.readLock().lock();
            return new ArrayList(this.packages.values());
        } finally {
            this.packageLock.readLock().unlock();
        }
    }

    // Deletes registered packages that are no longer installed or whose APK file is gone.
    public final void removeUninstalled(PackageDeleter packageDeleter) {
        List<String> outdatedPkgNames = new ArrayList();
        PackageManager packageManager = ApplicationBootstrap.getPackageManager();
        
        Map<String, PackageEntry> pkgEntryMap = copyPackages();
        
        // A PackageInfoHelper entry counts as present while the system package manager knows its
        // name. Any other entry counts as present while its APK file exists.
        for (String key : pkgEntryMap.keySet()) {
            PackageEntry pkgEntry = pkgEntryMap.get(key);
            boolean isPackageInstalled;
            
            if (pkgEntry instanceof PackageInfoHelper) {
                isPackageInstalled = false;
                
                try {
                    // NameNotFoundException leaves isPackageInstalled false, so the name is marked
                    // outdated.
                    PackageInfo pkgInfo = packageManager.getPackageInfo(key, 0);
                    if (pkgInfo != null) {
                        isPackageInstalled = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
                
                if (!isPackageInstalled) {
                    outdatedPkgNames.add(key);
                }
            } else {
                File apkFile = pkgEntry.getApkFile();
                if (apkFile == null || !apkFile.exists()) {
                    outdatedPkgNames.add(key);
                }
            }
        }

        // Deletion runs only after the scan, over names taken from the snapshot, so any change the
        // deleter makes to the registry does not disturb the loop. Each call passes a null
        // observer and flags 0.
        Iterator<String> iter = outdatedPkgNames.iterator();
        
        while (iter.hasNext()) {
            packageDeleter.deletePackage(iter.next(), (IPackageDeleteObserver) null, 0);
        }
    }

    public final void putSignatures(String pkgName, Signature[] pkgSignature) {
        try {
            this.signatureLock.writeLock().lock();
            this.signatures.put(pkgName, pkgSignature);
        } finally {
            this.signatureLock.writeLock().unlock();
        }
    }

    public final int size() {
        try {
            this.packageLock.readLock().lock();
            return this.packages.size();
        } finally {
            this.packageLock.readLock().unlock();
        }
    }

    /**
     * Removes only the package entry. Signatures stored under the same name remain until
     * removeSignatures is called.
     */
    public final PackageEntry removePackage(String pkgName) {
        try {
            this.packageLock.writeLock().lock();
            return this.packages.remove(pkgName);
        } finally {
            this.packageLock.writeLock().unlock();
        }
    }

    public final boolean containsPackage(String pkgName) {
        try {
            this.packageLock.readLock().lock();
            return this.packages.containsKey(pkgName);
        } finally {
            this.packageLock.readLock().unlock();
        }
    }

    public final Signature[] getSignatures(String pkgName) {
        try {
            this.signatureLock.readLock().lock();
            return this.signatures.get(pkgName);
        } finally {
            this.signatureLock.readLock().unlock();
        }
    }

    public final Signature[] removeSignatures(String pkgName) {
        try {
            this.signatureLock.writeLock().lock();
            return this.signatures.remove(pkgName);
        } finally {
            this.signatureLock.writeLock().unlock();
        }
    }
}

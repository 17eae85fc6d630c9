/*
 * Measures storage: it formats byte counts, reads used and total space for external storage or
 * /data through StatFs, and sums directory sizes recursively as BigInteger while skipping symbolic
 * links. Symlink detection depends on the API level: android.system.Os from Lollipop on,
 * reflective libcore handles before that, and a canonical-path comparison as the last fallback.
 * The static initializer prepares the libcore handles and nulls all four on failure, so
 * isSymlinkViaLibcore then uses the fallback.
 */
package IxdaLor;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.system.Os;
import android.system.OsConstants;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;

public class FileSizeUtil {
    private static Object libcoreOs;
    private static Method lstatMethod;
    private static Field stModeField;
    private static Method isLinkModeMethod;

    static {
        try {
            // The handles are looked up only below Lollipop. On newer releases they stay null,
            // because isSymlink uses the public Os API there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Field field = Class.forName("libcore.io.Libcore", true, FileSizeUtil.class.getClassLoader()).getDeclaredField("os");
                field.setAccessible(true);
                libcoreOs = field.get(null);
                lstatMethod = Class.forName("libcore.io.Os").getDeclaredMethod("lstat", String.class);
                lstatMethod.setAccessible(true);
                stModeField = Class.forName("libcore.io.StructStat").getDeclaredField("st_mode");
                isLinkModeMethod = Class.forName("libcore.io.OsConstants").getDeclaredMethod("S_ISLNK", Integer.TYPE);
            }
        } catch (Throwable e) {
            libcoreOs = null;
        }
        // All four are cleared together because isSymlinkViaLibcore checks only libcoreOs before
        // using the others.
        if (libcoreOs == null) {
            lstatMethod = null;
            libcoreOs = null;
            stModeField = null;
            isLinkModeMethod = null;
        }
    }

    /**
     * Switches unit once the value reaches 1000 of the smaller unit. For example, 512000 bytes
     * gives 500.0 KB and 1,048,576 bytes gives 1.00 MB. The output uses the default locale's
     * decimal separator.
     */
    public static String formatSize(long bytes) {
        float kilobytes = ((float) bytes) / 1024.0f;
        if (kilobytes < 1000.0f) {
            return String.format("%.1f KB", kilobytes);
        }
        float megabytes = kilobytes / 1024.0f;
        if (megabytes < 1000.0f) {
            return String.format("%.2f MB", megabytes);
        }
        return String.format("%.2f GB", megabytes / 1024.0f);
    }

    /**
     * Used space is total minus available bytes, so blocks reserved for the system count as used.
     */
    private static StorageSpace statFileSystem(String path) {
        StatFs statFs = new StatFs(path);
        statFs.restat(path);
        return new StorageSpace(statFs.getTotalBytes() - statFs.getAvailableBytes(), statFs.getTotalBytes());
    }

    /**
     * Returns null when the storage is not mounted or the query throws, so callers must handle
     * null.
     */
    public static StorageSpace getExternalStorageSpace() {
        try {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                return statFileSystem(Environment.getExternalStorageDirectory().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the external variant, exceptions from StatFs reach the caller.
     */
    public static StorageSpace getDataSpace() {
        return statFileSystem("/data");
    }

    /**
     * Rejects missing paths and plain files with IllegalArgumentException before recursing.
     */
    public static BigInteger getDirectorySize(File directory) {
        if (!directory.exists()) {
            throw new IllegalArgumentException(directory + " does not exist");
        } else if (!directory.isDirectory()) {
            throw new IllegalArgumentException(directory + " is not a directory");
        } else {
            return sumDirectorySize(directory);
        }
    }

    /**
     * An unreadable directory, which gives a null listing, counts as zero. Each entry is in its
     * own try, so a failing file is skipped. Entries that isSymlink reports as links are not
     * entered, so linked trees and link cycles are not followed.
     */
    private static BigInteger sumDirectorySize(File directory) {
        BigInteger size;
        File[] files = directory.listFiles();
        if (files == null) {
            size = BigInteger.ZERO;
        } else {
            size = BigInteger.ZERO;
            for (File file : files) {
                try {
                    if (!isSymlink(file)) {
                        if (file.isDirectory()) {
                            size = size.add(sumDirectorySize(file));
                        } else {
                            size = size.add(BigInteger.valueOf(file.length()));
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return size;
    }

    /**
     * Uses lstat, so the link itself is examined rather than its target, and then tests st_mode
     * with S_ISLNK. Missing handles or any reflective failure fall back to the canonical-path
     * check.
     */
    public static boolean isSymlinkViaLibcore(File file) throws Exception {
        if (libcoreOs != null) {
            try {
                boolean isLink = ((Boolean) isLinkModeMethod.invoke(null, new Object[]{Integer.valueOf(((Integer) stModeField.get(lstatMethod.invoke(libcoreOs, new Object[]{file.getPath()}))).intValue())})).booleanValue();
                return isLink;
            } catch (Exception e) {
            }
        }
        return isSymlinkByCanonicalPath(file);
    }

    // With the parent resolved, a symlink's canonical path differs from its absolute path.
    public static boolean isSymlinkByCanonicalPath(File file)
            throws Exception {
        if (file == null) {
            throw new NullPointerException("File must not be null");
        }
        // Only the parent is canonicalized, so a link higher up the path does not make the file
        // itself look like a link. Only a link at the last name changes the comparison.
        File resolvedFile = file;
        if (file.getParent() != null) {
            File parentFile = file.getParentFile();
            resolvedFile = new File(parentFile.getCanonicalFile(), file.getName());
        }
        return resolvedFile.getCanonicalFile().equals(resolvedFile.getAbsoluteFile()) ^ true;
    }

    /**
     * Failures in the API-specific checks are swallowed and the canonical-path check runs instead.
     * That check can still throw to the caller, for example on an I/O error from getCanonicalFile.
     */
    public static boolean isSymlink(File file) throws Exception {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return OsConstants.S_ISLNK(Os.lstat(file.getPath()).st_mode);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return isSymlinkViaLibcore(file);
            }
        } catch (Exception e) {}
        return isSymlinkByCanonicalPath(file);
    }

    /**
     * Holder filled by statFileSystem, where usedBytes is total minus available.
     */
    public static class StorageSpace {
        public long usedBytes;
        public long totalBytes;

        public StorageSpace(long usedBytes, long totalBytes) {
            this.usedBytes = usedBytes;
            this.totalBytes = totalBytes;
        }
    }
}

/*
 * Keeps one Bundle per process that other apps can replace or read through this provider's call
 * method, and offers static helpers that reach the same provider in another package. updateInfo
 * and queryInfo build a content URI whose authority is the target package name, then pass through
 * callWithRetry, which prefers an unstable client and falls back to the resolver. The cached
 * Bundle is static and guarded by its own lock, so every provider instance in a process shares one
 * snapshot.
 */
package IxdaLor;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.dralerio.weapp.engine.WeAppTracker;

public class WeAppInfoProvider extends ContentProvider {

    private static final String TAG = "wz";

    /**
     * Static so the snapshot outlives any single provider instance; every read and write locks on
     * this object.
     */
    private static final Bundle cachedInfo = new Bundle();

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // An update replaces the whole snapshot: it is cleared first, so null or empty extras
        // leave it empty rather than unchanged.
        if ("com.dralerio.weapp.UPDATE_INFO".equals(method)) {
            synchronized (cachedInfo) {
                cachedInfo.clear();
                if (extras != null && !extras.isEmpty()) {
                    cachedInfo.putAll(extras);
                }
            }
        } else if ("com.dralerio.weapp.QUERY_INFO".equals(method)) {
            // Cached entries are merged into the caller's extras, overwriting any key they share,
            // and that same Bundle is returned.
            if (extras == null) {
                extras = new Bundle();
            }
            synchronized (cachedInfo) {
                extras.putAll(cachedInfo);
            }
            return extras;
        }

        // Any other method name falls through to the base implementation.
        return super.call(method, arg, extras);
    }

    /**
     * Returns null instead of throwing when every attempt fails, after reporting the failure to
     * the tracker and the log.
     */
    public static Bundle queryInfo(Context ctx, String targetPkgName) {
        try {
            Uri uri = Uri.parse("content://" + targetPkgName);
            return callWithRetry(ctx.getContentResolver(), uri, "com.dralerio.weapp.QUERY_INFO", null, null, 3);
        } catch (Throwable e) {
            WeAppTracker.onExceptionEvent("provider queryInfo exception");
            Logger.warnFormatted(TAG, "provider queryInfo errMsg=%s", e.getMessage());
        }
        return null;
    }

    public static void updateInfo(Context ctx, String targetPkgName, Bundle info) {
        // Null or empty info is skipped here, so this helper never clears the remote snapshot even
        // though the provider itself would.
        if (info == null || info.isEmpty()) {
            return;
        }
        try {
            Uri uri = Uri.parse("content://" + targetPkgName);
            callWithRetry(ctx.getContentResolver(), uri, "com.dralerio.weapp.UPDATE_INFO", null, info, 3);
        } catch (Throwable e) {
            WeAppTracker.onExceptionEvent("provider updateInfo exception");
            Logger.warnFormatted(TAG, "provider updateInfo errMsg=%s", e.getMessage());
        }
    }

    // Calls the provider, retrying on failure until tryCount is used up; the client is released afterwards.
    private static Bundle callWithRetry(ContentResolver contentResolver, Uri uri, String method, String arg, Bundle extras, int tryCount) {
        ContentProviderClient unstableClient = null;
        try {
            unstableClient = contentResolver.acquireUnstableContentProviderClient(uri);
            if (unstableClient != null) {
                return unstableClient.call(method, arg, extras);
            } else {
                return contentResolver.call(uri, method, arg, extras);
            }
        } catch (Throwable e) {
            // With a starting count of 3 the attempts run at counts 3, 2, 1 and 0, four in all;
            // only a failure at count 0 throws.
            if (tryCount - 1 < 0) {
                throw new RuntimeException("content provider call error");
            }
            // The recursive attempt acquires its own client; this attempt's client is closed in
            // the finally block only once the retry returns or throws.
            return callWithRetry(contentResolver, uri, method, arg, extras, tryCount - 1);
        } finally {
            if (unstableClient != null) {
                try {
                    // close() exists from API level 24, so older platforms use release(); any
                    // error from either is ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        unstableClient.close();
                    } else {
                        unstableClient.release();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Only call serves data; every row-based operation here fails with
     * UnsupportedOperationException.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

}

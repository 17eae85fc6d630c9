package IxdaLor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A provider that hands out the binders of the services registered with it: call("getService",
 * name) answers a Bundle holding the binder under "binder", so other processes reach a service
 * through the provider's authority.
 */
public abstract class BinderProvider extends ContentProvider {

    public static final String METHOD_GET_SERVICE = "getService";
    public static final String EXTRA_BINDER = "binder";

    protected ServiceRegistry serviceRegistry;

    @Override
    public boolean onCreate() {
        serviceRegistry = new ServiceRegistry();
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (TextUtils.equals(METHOD_GET_SERVICE, method)) {
            IBinder binder = serviceRegistry.getService(getContext().getPackageName(), arg);
            if (binder != null) {
                Bundle result = new Bundle();
                result.putBinder(EXTRA_BINDER, binder);
                return result;
            }
            return null;
        }
        return super.call(method, arg, extras);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public static final class ServiceRegistry {
        private final Map<String, IBinder> services = new HashMap<>();

        public synchronized void addService(String packageName, String name, IBinder binder) {
            services.put(packageName + "/" + name, binder);
        }

        public synchronized IBinder getService(String packageName, String name) {
            return services.get(packageName + "/" + name);
        }
    }
}

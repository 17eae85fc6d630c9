package IxdaLor;

import android.os.Bundle;
import android.os.IBinder;

/**
 * Binders carried in a bundle, as extras of an intent.
 */
public class BundleBinderUtils {

    public static void putBinder(Bundle bundle, String key, IBinder binder) {
        bundle.putBinder(key, binder);
    }

    public static IBinder getBinder(Bundle bundle, String key) {
        return bundle.getBinder(key);
    }
}

package IxdaLor;

import android.net.Uri;

/**
 * Calls on a provider's binder interface, which is hidden from apps.
 */
public class ContentProviderReflect {

    /** The provider's own MIME type for the uri, or null when the call fails. */
    public static String getType(Object provider, Uri uri) {
        try {
            return (String) provider.getClass().getMethod("getType", Uri.class).invoke(provider, uri);
        } catch (Exception e) {
            return null;
        }
    }
}

package IxdaLor;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

/**
 * Calls a method of a content provider, so that other processes reach the main one.
 */
public class ProviderCaller {

    public static Bundle call(ContentResolver resolver, Uri uri, String method, String arg, Bundle extras) {
        return resolver.call(uri, method, arg, extras);
    }
}

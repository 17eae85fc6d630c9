/*
 * Assembles a download request row from a caller's ContentValues. buildRequestValues copies chosen
 * keys one at a time through copyValue, which keeps each value's boxed type. It then adds fixed
 * entries for enabled, path, type, status and visibility. isFromGooglePlay separately compares the
 * installer package name.
 */
package IxdaLor;

import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;

import java.util.Iterator;

public final class RequestValues {
    /**
     * When keepNull is true, a key that is present with a null value is copied as an explicit
     * null; otherwise missing and null keys are skipped. Values of any type outside the listed
     * ones are not copied.
     */
    private static void copyValue(ContentValues target, ContentValues source, String key, boolean keepNull) {
        Object value = source.get(key);
        if (value == null) {
            if (keepNull && source.containsKey(key)) {
                target.putNull(key);
                return;
            }
            return;
        }
        if (value instanceof String) {
            target.put(key, (String) value);
            return;
        }
        if (value instanceof Integer) {
            target.put(key, (Integer) value);
        } else if (value instanceof Boolean) {
            target.put(key, (Boolean) value);
        } else if (value instanceof Long) {
            target.put(key, (Long) value);
        } else if (value instanceof Byte) {
            target.put(key, (Byte) value);
        } else if (value instanceof Short) {
            target.put(key, (Short) value);
        } else if (value instanceof byte[]) {
            target.put(key, (byte[]) value);
        } else if (value instanceof Float) {
            target.put(key, (Float) value);
        } else {
            if (!(value instanceof Double)) {
                return;
            }
            target.put(key, (Double) value);
        }
    }

    public static boolean isFromGooglePlay() {
        try {
            // Any exception from the installer lookup is reported as false.
            return TextUtils.equals(AppInfo2.getInstallerPackageName(), "com.android.vending");
        } catch (Exception e) {
            return false;
        }
    }

    public static ContentValues buildRequestValues(ContentValues source, String path) {
        ContentValues result = new ContentValues();
        copyValue(result, source, DownloadKeys.Columns.KEY_URL, false);
        result.put(DownloadKeys.Columns.KEY_ENABLED, Boolean.TRUE);
        result.put(DownloadKeys.Columns.KEY_PATH, path);
        Object description = source.get(DownloadKeys.Columns.KEY_DESCRIPTION);
        // The type entry records whether the description was a String, and a description of any
        // other type is not copied.
        if (description instanceof String) {
            result.put(DownloadKeys.Columns.KEY_TYPE, Integer.valueOf(DownloadKeys.Columns.TYPE_STRING));
            result.put(DownloadKeys.Columns.KEY_DESCRIPTION, (String) description);
        } else {
            result.put(DownloadKeys.Columns.KEY_TYPE, Integer.valueOf(DownloadKeys.Columns.TYPE_OTHER));
        }
        copyValue(result, source, DownloadKeys.Columns.KEY_USER_AGENT, true);
        // Every key that starts with http_header_ is copied with its type, nulls included, so
        // callers can pass arbitrary headers through.
        Iterator it = source.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (key.startsWith("http_header_")) {
                copyValue(result, source, key, true);
            }
        }
        copyValue(result, source, DownloadKeys.Columns.KEY_TITLE, false);
        copyValue(result, source, DownloadKeys.Columns.KEY_DESTINATION, false);
        copyValue(result, source, DownloadKeys.Columns.KEY_FLAGS, false);
        // The status written here is replaced by 0 further down, so the returned row always
        // carries status 0.
        result.put(DownloadKeys.Columns.KEY_STATUS, Integer.valueOf(2));
        // An absent key gets -1, while a key that is present but null is copied as null.
        if (source.containsKey(DownloadKeys.Columns.KEY_ALLOWED_NETWORK_TYPES)) {
            copyValue(result, source, DownloadKeys.Columns.KEY_ALLOWED_NETWORK_TYPES, true);
        } else {
            result.put(DownloadKeys.Columns.KEY_ALLOWED_NETWORK_TYPES, Integer.valueOf(-1));
        }
        copyValue(result, source, DownloadKeys.Columns.KEY_ALLOWED_OVER_ROAMING, true);
        // Visibility is copied only on API levels above ICE_CREAM_SANDWICH_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            copyValue(result, source, DownloadKeys.Columns.KEY_VISIBILITY, true);
        }
        copyValue(result, source, DownloadKeys.Columns.KEY_IS_VISIBLE, true);
        // Cookie data becomes a header value with a "Cookie:" prefix, so "a=1" is stored as
        // "Cookie:a=1". Because this runs after the header loop, it overwrites any
        // http_header_Cookie the caller supplied.
        if (source.containsKey(DownloadKeys.Columns.KEY_COOKIE_DATA)) {
            result.put("http_header_Cookie", "Cookie:" + source.getAsString(DownloadKeys.Columns.KEY_COOKIE_DATA));
        }
        // Forces is-visible to true, whatever value was copied above.
        result.put(DownloadKeys.Columns.KEY_IS_VISIBLE, Boolean.TRUE);
        result.put(DownloadKeys.Columns.KEY_STATUS, Integer.valueOf(0));
        // Built the same way as the cookie header, so it also replaces a caller-supplied
        // http_header_Referer.
        if (source.containsKey(DownloadKeys.Columns.KEY_REFERER)) {
            result.put("http_header_Referer", "Referer:" + source.getAsString(DownloadKeys.Columns.KEY_REFERER));
        }
        return result;
    }
}

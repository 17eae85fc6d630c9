/*
 * Reads and writes typed SharedPreferences values from any process of the app. Every accessor
 * compares the current process name from PluginManager2 with c.l.a. In that process it opens the
 * named file directly from the host context. In any other process it packs file_name, key_name,
 * value_type and the value or default into a Bundle and asks ApkContentProvider through
 * ProviderCaller. Each accessor catches every exception, so a failed write is dropped silently and
 * a failed read returns the caller's default. The unsuffixed getters only forward to their
 * numbered twins.
 */
package IxdaLor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;
import c.l.a.contentprovider.ApkContentProvider;

/**
 * SharedPreference 操作，非主进程时通过 ContentProvider 读写
 */
public class SharedPrefs {
    /**
     * Key of the flag read by isInForbiddenCity, kept in the file_system_data file.
     */
    private static final String KEY_IS_IN_FORBIDDEN = "key_is_in_forbidden_city";

    /**
     * remove routes by process like the other accessors: outside c.l.a it goes through the
     * ContentProvider call removeSharedPreference, with the bundle keys file_name and key_name.
     */
    public static void remove(String fileName, String name) {
        try {
            if (!TextUtils.equals(PluginManager2.getInstance().getProcessName(), "c.l.a")) {
                Bundle bundle = new Bundle();
                bundle.putString("file_name", fileName);
                bundle.putString("key_name", name);
                // The reply of this call is ignored, so whether the key was removed is not known
                // here.
                ProviderCaller.call(AppBoxApplication.getAppContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "removeSharedPreference", null, bundle);
            } else {
                SharedPreferences sPrefs = AppBoxApplication.getHostContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sPrefs.edit();
                editor.remove(name);
                // apply updates the in-memory map at once and writes to disk in the background, so
                // a later read in this process already sees the change.
                editor.apply();
            }
        } catch (Exception e) {
            // nothing need to do
        }
    }

    /**
     * 保存字符串信息。
     */
    public static void putString(String fileName, String name, String value) {
        try {
            // TextUtils.equals treats a null process name as unequal to c.l.a, so an unknown name
            // takes the provider path.
            if (!TextUtils.equals(PluginManager2.getInstance().getProcessName(), "c.l.a")) {
                Bundle bundle = new Bundle();
                bundle.putString("file_name", fileName);
                bundle.putString("key_name", name);
                // value_type names the Bundle type used for request_value; the other writers use
                // long, int, float and boolean the same way.
                bundle.putString("value_type", "string");
                bundle.putString("request_value", value);
                // The provider reply is not checked, so the caller gets no result from a write
                // through this path.
                ProviderCaller.call(AppBoxApplication.getAppContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "saveSharedPreference", null, bundle);
            } else {
                SharedPreferences sPrefs = AppBoxApplication.getHostContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sPrefs.edit();
                editor.putString(name, value);
                editor.apply();
            }
        } catch (Exception e) {
            // nothing need to do
        }
    }

    /**
     * 获取字符串信息。
     */
    public static String getString2(String fileName, String name, String defaultValue) {
        // Preloading the default means any exception, including a null reply Bundle at the
        // getString call, returns defaultValue.
        String response = defaultValue;
        try {
            if (!TextUtils.equals(PluginManager2.getInstance().getProcessName(), "c.l.a")) {
                Bundle bundle = new Bundle();
                bundle.putString("file_name", fileName);
                bundle.putString("key_name", name);
                bundle.putString("value_type", "string");
                // The default travels with the request and is also applied here when
                // response_value is absent.
                bundle.putString("defaultValue", defaultValue);
                Bundle extra = ProviderCaller.call(AppBoxApplication.getAppContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "getSharedPreference", null, bundle);
                response = extra.getString("response_value", defaultValue);
            } else {
                SharedPreferences sPrefs = AppBoxApplication.getHostContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
                // getString throws ClassCastException if the key holds another type; the catch
                // turns that into defaultValue.
                response = sPrefs.getString(name, defaultValue);
            }
        } catch (Exception e) {
            // nothing need to do
        }
        return response;
    }

    /**
     * Same result as getString2 for the same arguments.
     */
    public static String getString(String fileName, String name, String defaultValue) {
        return getString2(fileName, name, defaultValue);
    }

    /**
     * Same result as getInt2 for the same arguments.
     */
    public static int getInt(String fileName, String name, int defaultValue) {
        return getInt2(fileName, name, defaultValue);
    }

    /**
     * Same result as getBoolean2 for the same arguments.
     */
    public static boolean getBoolean(String fileName, String name, boolean defaultValue) {
        return getBoolean2(fileName, name, defaultValue);
    }

    /**
     * 保存 long 信息。
     */
    public static void putLong(String fileName, String name, long value) {
        try {
            if (!TextUtils.equals(PluginManager2.getInstance().getProcessName(), "c.l.a")) {
                Bundle bundle = new Bundle();
                bundle.putString("file_name", fileName);
                bundle.putString("key_name", name);
                bundle.putString("value_type", "long");
                // Stored as a long under request_value, matching value_type long.
                bundle.putLong("request_value", value);
                ProviderCaller.call(AppBoxApplication.getAppContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "saveSharedPreference", null, bundle);
            } else {
                SharedPreferences sPrefs = AppBoxApplication.getHostContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sPrefs.edit();
                editor.putLong(name, value);
                editor.apply();
            }
        } catch (Exception e) {
            // nothing need to do
        }
    }

    /**
     * 获取 long 信息。
     */
    public static long getLong2(String fileName, String name, long defaultValue) {
        long response = defaultValue;
        try {
            if (!TextUtils.equals(PluginManager2.getInstance().getProcessName(), "c.l.a")) {
                Bundle bundle = new Bundle();
                bundle.putString("file_name", fileName);
                bundle.putString("key_name", name);
                bundle.putString("value_type", "long");
                bundle.putLong("defaultValue", defaultValue);
                Bundle extra = ProviderCaller.call(AppBoxApplication.getAppContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "getSharedPreference", null, bundle);
                // Bundle.getLong gives defaultValue when response_value is missing or holds
                // another type, so a mismatch does not throw here.
                response = extra.getLong("response_value", defaultValue);
            } else {
                SharedPreferences sPrefs = AppBoxApplication.getHostContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
                // Example: a key saved earlier with putInt makes getLong throw ClassCastException,
                // so the method returns defaultValue rather than the stored number.
                response = sPrefs.getLong(name, defaultValue);
            }
        } catch (Exception e) {
            // nothing need to do
        }
        return response;
    }

    /**
     * 保存 int 信息。
     */
    public static void putInt(String fileName, String name, int value) {
        try {
            if (!TextUtils.equals(PluginManager2.getInstance().getProcessName(), "c.l.a")) {
                Bundle bundle = new Bundle();
                bundle.putString("file_name", fileName);
                bundle.putString("key_name", name);
                bundle.putString("value_type", "int");
                // Same Bundle layout as putString, with the value stored as an int under
                // request_value.
                bundle.putInt("request_value", value);
                ProviderCaller.call(AppBoxApplication.getAppContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "saveSharedPreference", null, bundle);
            } else {
                SharedPreferences sPrefs = AppBoxApplication.getHostContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sPrefs.edit();
                editor.putInt(name, value);
                editor.apply();
            }
        } catch (Exception e) {
            // nothing need to do
        }
    }

    /**
     * 获取 int 信息。
     */
    public static int getInt2(String fileName, String name, int defaultValue) {
        // Same flow as getLong2 with int types: a missing key, a mismatched type or a failed call
        // all return defaultValue.
        int response = defaultValue;
        try {
            if (!TextUtils.equals(PluginManager2.getInstance().getProcessName(), "c.l.a")) {
                Bundle bundle = new Bundle();
                bundle.putString("file_name", fileName);
                bundle.putString("key_name", name);
                bundle.putString("value_type", "int");
                bundle.putInt("defaultValue", defaultValue);
                Bundle extra = ProviderCaller.call(AppBoxApplication.getAppContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "getSharedPreference", null, bundle);
                response = extra.getInt("response_value", defaultValue);
            } else {
                SharedPreferences sPrefs = AppBoxApplication.getHostContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
                response = sPrefs.getInt(name, defaultValue);
            }
        } catch (Exception e) {
            // nothing need to do
        }
        return response;
    }

    /**
     * 保存 float 信息。
     */
    public static void putFloat(String fileName, String name, float value) {
        try {
            if (!TextUtils.equals(PluginManager2.getInstance().getProcessName(), "c.l.a")) {
                Bundle bundle = new Bundle();
                bundle.putString("file_name", fileName);
                bundle.putString("key_name", name);
                bundle.putString("value_type", "float");
                // Stored as a float under request_value, matching value_type float.
                bundle.putFloat("request_value", value);
                ProviderCaller.call(AppBoxApplication.getAppContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "saveSharedPreference", null, bundle);
            } else {
                SharedPreferences sPrefs = AppBoxApplication.getHostContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sPrefs.edit();
                editor.putFloat(name, value);
                editor.apply();
            }
        } catch (Exception e) {
            // nothing need to do
        }
    }

    /**
     * 获取 float 类型数据。
     */
    public static float getFloat2(String fileName, String name, float defaultValue) {
        // SharedPreferences keeps float and long values apart, so a key saved with putLong makes
        // getFloat throw, and defaultValue comes back.
        float response = defaultValue;
        try {
            if (!TextUtils.equals(PluginManager2.getInstance().getProcessName(), "c.l.a")) {
                Bundle bundle = new Bundle();
                bundle.putString("file_name", fileName);
                bundle.putString("key_name", name);
                bundle.putString("value_type", "float");
                bundle.putFloat("defaultValue", defaultValue);
                Bundle extra = ProviderCaller.call(AppBoxApplication.getAppContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "getSharedPreference", null, bundle);
                response = extra.getFloat("response_value", defaultValue);
            } else {
                SharedPreferences sPrefs = AppBoxApplication.getHostContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
                response = sPrefs.getFloat(name, defaultValue);
            }
        } catch (Exception e) {
            // nothing need to do
        }
        return response;
    }

    /**
     * 保存布尔类型数据。
     */
    public static void putBoolean(String fileName, String name, boolean value) {
        try {
            if (!TextUtils.equals(PluginManager2.getInstance().getProcessName(), "c.l.a")) {
                Bundle bundle = new Bundle();
                bundle.putString("file_name", fileName);
                bundle.putString("key_name", name);
                bundle.putString("value_type", "boolean");
                // With boolean, the five writers in this class cover string, long, int, float and
                // boolean.
                bundle.putBoolean("request_value", value);
                ProviderCaller.call(AppBoxApplication.getAppContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "saveSharedPreference", null, bundle);
            } else {
                SharedPreferences sPrefs = AppBoxApplication.getHostContext().getSharedPreferences(fileName, Context
                        .MODE_PRIVATE);
                SharedPreferences.Editor editor = sPrefs.edit();
                editor.putBoolean(name, value);
                editor.apply();
            }
        } catch (Exception e) {
            // nothing need to do
        }
    }

    /**
     * 获取布尔类型数据。
     */
    public static boolean getBoolean2(String fileName, String name, boolean defaultValue) {
        // The default is sent to the provider and also used here when the reply has no boolean
        // response_value.
        boolean response = defaultValue;
        try {
            if (!TextUtils.equals(PluginManager2.getInstance().getProcessName(), "c.l.a")) {
                Bundle bundle = new Bundle();
                bundle.putString("file_name", fileName);
                bundle.putString("key_name", name);
                bundle.putString("value_type", "boolean");
                bundle.putBoolean("defaultValue", defaultValue);
                Bundle extra = ProviderCaller.call(AppBoxApplication.getAppContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "getSharedPreference", null, bundle);
                response = extra.getBoolean("response_value", defaultValue);
            } else {
                SharedPreferences sPrefs = AppBoxApplication.getHostContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
                // A key stored as another type makes getBoolean throw ClassCastException, which
                // also ends in defaultValue.
                response = sPrefs.getBoolean(name, defaultValue);
            }
        } catch (Exception e) {
            // nothing need to do
        }
        return response;
    }


    /**
     * Reads KEY_IS_IN_FORBIDDEN from file_system_data with true as the default. A fresh install
     * with no stored key, or any read failure, reports true; it reports false once false is stored
     * under that key.
     */
    public static boolean isInForbiddenCity() {
        return getBoolean2("file_system_data", KEY_IS_IN_FORBIDDEN, true);
    }
}

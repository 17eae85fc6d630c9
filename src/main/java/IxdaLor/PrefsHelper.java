package IxdaLor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide wrapper over the SharedPreferences file named by Constants.adConfigKey.
 */
public class PrefsHelper {

    /**
     * volatile is required for the double-checked locking in getInstance.
     */
    private volatile static PrefsHelper instance = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private PrefsHelper(Context context) {
        if (context != null) {
            prefs = context.getApplicationContext().getSharedPreferences(Constants.adConfigKey, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    /**
     * Only the context from the first call is used. If that context was null, prefs stays null for
     * good, getters return "" or 0, and puts do nothing.
     */
    public static PrefsHelper getInstance(Context c) {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper(c);
                }
            }
        }

        return instance;
    }

    public String getString(String key) {
        if (prefs != null) {
            return prefs.getString(key, "");
        }
        return "";
    }

    public void putInt(String key, int value) {
        if (editor != null) {
            // commit() writes synchronously on the calling thread.
            editor.putInt(key, value).commit();
        }
    }

    public void putString(String key, String value) {
        if (editor != null) {
            editor.putString(key, value).commit();
        }
    }

    public int getInt(String key) {
        if (prefs != null) {
            return prefs.getInt(key, 0);
        }

        return 0;
    }

    public String getStringOrDefault(String key, String defaultValue) {
        if (prefs != null) {
            return prefs.getString(key, defaultValue);
        }
        // Without prefs this returns "", not defaultValue.
        return "";
    }

}

package com.draralio.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {

    private static final Preference instance = new Preference();

    private SharedPreferences preferences;

    public static Preference instance() {
        return instance;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("ylsdk", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences == null ? "" : preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }
}

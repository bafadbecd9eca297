package com.vs98.tsapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in shared preferences.
 */
public class SettingsCache {
    private static SettingsCache instance;
    private final SharedPreferences prefs;

    private SettingsCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized SettingsCache getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsCache(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}

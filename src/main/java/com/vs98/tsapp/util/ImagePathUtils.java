package com.vs98.tsapp.util;

import android.content.Context;

/**
 * Switches of the app settings screen, and the latest snapshot of each device, kept in shared
 * preferences.
 */
public class ImagePathUtils {
    private static final String PREFS = "image_path";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /** Records path as the latest snapshot of the device. */
    public static void addToGallery(Context context, String devId, String path) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("image_" + devId, path).apply();
    }

    /** The latest snapshot of the device, or defPath when it has none. */
    public static String getImagePath(Context context, String devId, String defPath) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("image_" + devId, defPath);
    }
}

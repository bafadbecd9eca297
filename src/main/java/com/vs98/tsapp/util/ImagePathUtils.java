package com.vs98.tsapp.util;

import android.content.Context;

/**
 * Switches of the app settings screen, and the latest snapshot of each device.
 */
public class ImagePathUtils {
    private static final String PREFS = "image_path";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}

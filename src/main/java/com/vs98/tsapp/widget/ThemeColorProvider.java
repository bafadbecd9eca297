/*
 * Reads the app_main_bg colour once, for the first caller, and hands that same value to every
 * later caller.
 */
package com.vs98.tsapp.widget;

import android.content.Context;

import com.vs98.tsapp.R;

/**
 * The app's theme colour, for views that draw themselves.
 */
public class ThemeColorProvider {
    private static ThemeColorProvider instance;
    private final int themeColor;

    private ThemeColorProvider(Context context) {
        themeColor = context.getResources().getColor(R.color.app_main_bg);
    }

    public static synchronized ThemeColorProvider getInstance(Context context) {
        if (instance == null) {
            // Built from the application context; the Context passed to any later call is ignored.
            instance = new ThemeColorProvider(context.getApplicationContext());
        }
        return instance;
    }

    public int getThemeColor() {
        return themeColor;
    }
}

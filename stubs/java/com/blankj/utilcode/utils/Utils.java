// Stand-in for the utility library's init class: keeps the application context that the other
// utility classes use. Before init(Context) has run, the process's application is taken from
// ActivityThread.
package com.blankj.utilcode.utils;

import android.annotation.SuppressLint;
import android.content.Context;

public class Utils {
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    @SuppressLint("PrivateApi")
    static Context getContext() {
        // Before init the library throws; this stub doesn't.
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("no application context", e);
            }
        }
        return context;
    }
}

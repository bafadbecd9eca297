// Stand-in for the utility library's init class: keeps the application context that the other
// letters use. Before a(Context) has run, the process's application is taken from ActivityThread.
package com.blankj.utilcode.utils;

import android.annotation.SuppressLint;
import android.content.Context;

public class l {
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void a(Context c) {
        context = c.getApplicationContext();
    }

    @SuppressLint("PrivateApi")
    static Context b() {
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

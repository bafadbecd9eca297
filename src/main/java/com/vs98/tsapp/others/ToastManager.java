package com.vs98.tsapp.others;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast for the app: showing a new text replaces the one on screen.
 */
public class ToastManager {
    private static ToastManager instance;
    private Toast toast;

    public static synchronized ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    public Toast setText(Context context, int resId, int duration) {
        cancel();
        toast = Toast.makeText(context.getApplicationContext(), resId, duration);
        return toast;
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}

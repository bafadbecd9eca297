package com.vs98.tsapp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * Screen helpers.
 */
public class DensityUtil {

    /** Colours the status bar where the platform allows it (Android 5 and later). */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

package com.vs98.tsapp.util;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class NavBarUtil {

    /** Whether the device has on-screen navigation keys rather than hardware ones. */
    public static boolean hasNavBar(Activity activity) {
        return !ViewConfiguration.get(activity).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /** Whether the navigation keys take room at the bottom of the screen now. */
    public static boolean isNavBarShown(Activity activity) {
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        Rect visible = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        return visible.bottom < screen.y;
    }
}

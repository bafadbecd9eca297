/*
 * Keeps every row built from a layout in a static weak set, so closeAll can walk the rows still
 * alive and animate shut each one whose menu is open.
 */
package com.vs98.tsapp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.vs98.tsapp.others.SwipeMenuLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A device row whose actions a swipe reveals; closeAll closes every row left open.
 */
public class PullRightLayout extends SwipeMenuLayout {
    /**
     * Weak keys let a row be collected once no view holds it, and the set then drops it with no
     * remove call.
     */
    private static final Set<PullRightLayout> rows = Collections.newSetFromMap(new WeakHashMap<PullRightLayout, Boolean>());

    public PullRightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows.add(this);
    }

    public static void closeAll() {
        for (PullRightLayout row : rows) {
            if (row.isMenuOpen()) {
                row.smoothCloseMenu();
            }
        }
    }
}

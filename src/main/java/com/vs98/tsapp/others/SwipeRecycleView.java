/*
 * Keeps swipe menus from lingering: a finger landing on the list closes every open menu except the
 * one on the touched row, and starting to drag the list closes them all.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A list of SwipeMenuLayout rows in which one menu at most stays open: touching another row or
 * scrolling the list closes it.
 */
public class SwipeRecycleView extends RecyclerView {

    public SwipeRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_DRAGGING) {
                    // Null excludes no row, so every open menu closes.
                    closeMenus(null);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Runs before any row sees the touch; sparing the touched row lets its own menu keep
            // moving, and a touch that lands on no row spares none.
            closeMenus(findChildViewUnder(e.getX(), e.getY()));
        }
        return super.onInterceptTouchEvent(e);
    }

    private void closeMenus(View except) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != except && child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).isMenuOpen()) {
                ((SwipeMenuLayout) child).smoothCloseMenu();
            }
        }
    }
}

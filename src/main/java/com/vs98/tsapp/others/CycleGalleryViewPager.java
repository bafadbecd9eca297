package com.vs98.tsapp.others;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager of cards in which the cards beside the middle one are shown smaller, and which, in
 * recycle mode, wraps around: dragging past the last card shows the first, and past the first
 * the last.
 */
public class CycleGalleryViewPager extends ViewPager {
    private float narrowFactor = 1f;
    private boolean recycleMode;
    private boolean dragging;
    private int dragStart;

    public CycleGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Scale falls linearly from 1 in the middle to narrowFactor one card away and
                // stays there beyond. With 0.8, a card half a page out is 0.9.
                float scale = 1f - (1f - narrowFactor) * Math.min(1f, Math.abs(position));
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    dragging = true;
                    // The starting card is kept so wrap can tell whether the drag changed card.
                    dragStart = getCurrentItem();
                } else if (state == SCROLL_STATE_IDLE && dragging) {
                    dragging = false;
                    wrap();
                }
            }
        });
    }

    /** After a drag that could not move past an end, goes round to the other end. */
    private void wrap() {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        // Wraps only when the drag ended on its starting card, which at an end means it hit the
        // edge. A drag that changed card is left alone.
        if (!recycleMode || count < 2 || getCurrentItem() != dragStart) {
            return;
        }
        if (dragStart == count - 1) {
            // Without animation, so the jump is not shown as a scroll across every card.
            setCurrentItem(0, false);
        } else if (dragStart == 0) {
            setCurrentItem(count - 1, false);
        }
    }

    /** The scale of the cards beside the middle one. */
    public void setNarrowFactor(float factor) {
        narrowFactor = factor;
    }

    public void setRecycleMode(boolean recycle) {
        recycleMode = recycle;
    }

    public void addPageChangeListener(OnPageChangeListener listener) {
        addOnPageChangeListener(listener);
    }
}

// Stand-in for the vendor's GL video view with gestures: pinch zooms the picture between 1 and
// 4 times and reports it; while a control bar is handed over, a tap shows or hides it.
package com.vs98.PlaySDK;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class GL2JNIViewGesture extends GL2JNIView {
    public interface OnScaleChangedListener {
        void onScaleChanged();
    }

    public boolean gestureEnabled = true;
    public int offset;
    public int spacing;
    private OnScaleChangedListener scaleListener;
    private View bar;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;

    public GL2JNIViewGesture(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                renderer.zoom = Math.max(1f, Math.min(4f, renderer.zoom * detector.getScaleFactor()));
                invalidate();
                if (scaleListener != null) {
                    scaleListener.onScaleChanged();
                }
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (bar != null) {
                    bar.setVisibility(bar.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
                return true;
            }
        });
    }

    public void setScaleChanged(OnScaleChangedListener listener) {
        scaleListener = listener;
    }

    /** Hands over a control bar that a tap on the video shows or hides. */
    public void setView(View bar) {
        this.bar = bar;
    }

    public void restoreView(View bar) {
        this.bar = null;
        bar.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        tapDetector.onTouchEvent(event);
        return true;
    }
}

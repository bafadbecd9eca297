/*
 * Turns gestures into one image matrix for a single picture. The scale detector changes the zoom,
 * and the gesture detector pans on drags, clicks on single taps and handles double taps. Every
 * change goes through apply, which rebuilds the matrix from zoom, minimum zoom and pan offsets.
 * Type, path and activity must be set before a double tap can open the preview.
 */
package com.vs98.tsapp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.vs98.tsapp.MediaPreActivity;

/**
 * A picture page that pinches to zoom and drags to pan. A double tap on a fisheye picture (type
 * 0 or more) opens it in the GL preview; on another picture it switches between the smallest
 * zoom and twice that.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private float zoom = 1f;
    private float minZoom = 1f;
    private float panX;
    private float panY;
    private Activity activity;
    /**
     * With the default -1, double taps only toggle the zoom.
     */
    private int picType = -1;
    private String picPath;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (picType >= 0 && activity != null) {
                    activity.startActivity(new Intent(activity, MediaPreActivity.class)
                            .putExtra("path", picPath).putExtra("type", picType));
                } else {
                    // With minZoom 1, a double tap at zoom 1.5 goes back to 1, and one at zoom 1
                    // goes to 2.
                    setZoom(zoom > minZoom ? minZoom : minZoom * 2);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are the last position minus the current one, so subtracting
                // them moves the picture with the finger.
                panX -= dx;
                panY -= dy;
                apply();
                return true;
            }
        });
    }

    public void setFromActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPicType(int type) {
        picType = type;
    }

    public void setPicPath(String path) {
        picPath = path;
    }

    public void setZoom(float zoom) {
        // Clamped to minZoom..4, so with minZoom 1 a pinch to 6 gives 4 and one to 0.5 gives 1;
        // max is taken last, so a minZoom above 4 wins.
        this.zoom = Math.max(minZoom, Math.min(4f, zoom));
        apply();
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
        // Re-clamps the current zoom, so raising the minimum pulls the picture up to it.
        setZoom(zoom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        apply();
    }

    /** Fits the picture in the view, then zooms about the centre and pans. */
    private void apply() {
        Drawable d = getDrawable();
        // Until a drawable and a laid-out width exist, there is nothing to fit.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        // For a 1080x1920 view and a 1000x500 picture, min(1.08, 3.84) = 1.08, and the 1080x540
        // result is centred with offsets 0 and 690.
        float scale = Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        matrix.postScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        matrix.postTranslate(panX, panY);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Both detectors see every event, and returning true keeps the rest of each gesture coming
        // here.
        gestureDetector.onTouchEvent(event);
        return true;
    }
}

/*
 * Draws a toggle button as a rounded track with a white circular thumb and animates the thumb and
 * the track color whenever the checked state flips. The button registers itself as its own
 * checked-change listener. Each change forwards to the user's listener and then runs a 200 ms
 * ObjectAnimator that drives animationProgress from 0 to 1. onMeasure fixes the track bounds and
 * the left and right thumb stops that the animation moves between. The view is disabled while
 * animating, and drawBackground uses the disabled state to blend the two colors by progress.
 */
package com.vs98.tsapp.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.vs98.tsapp.R;

public class SwitchButton extends ToggleButton implements CompoundButton.OnCheckedChangeListener {

    /**
     * Track rectangle, inset by 1 px on each side so the 2 px border stroke is not clipped.
     */
    private final RectF bounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    private final Point thumbCenter = new Point(0, 0);
    /**
     * Thumb centers for the off and on positions, set in onMeasure.
     */
    private final Point leftPosition = new Point(0, 0);
    private final Point rightPosition = new Point(0, 0);
    /**
     * Eases thumb movement only; colors are blended linearly.
     */
    private final Interpolator interpolator = new DecelerateInterpolator(1.0f);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * User listener, kept here because the superclass listener slot holds this view itself.
     */
    private OnCheckedChangeListener checkedListener;
    private boolean initialized;
    private int radius;
    private int offColor;
    private int onColor;

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Eased value between left and right. DecelerateInterpolator(1.0) maps x to 1-(1-x)², so
     * fraction 0.5 gives 0.75, and with left=20, right=80 the result is 0.75*60+20=65.
     */
    private int interpolateInt(float fraction, int left, int right) {
        return (int) (this.interpolator.getInterpolation(fraction) * (right - left) + left);
    }

    /**
     * Blends each 8-bit channel separately. Each result lies between the start and end channel, so
     * it stays within 0–255. For example, a channel going from 0 to 255 at fraction 0.5 gives
     * 0+(int)127.5=127.
     */
    private int interpolateColor(float fraction, int startColor, int endColor) {
        int startA = (startColor >> 24) & 0xFF;
        int startR = (startColor >> 16) & 0xFF;
        int startG = (startColor >> 8) & 0xFF;
        int startB = (startColor) & 0xFF;

        int endA = (endColor >> 24) & 0xFF;
        int endR = (endColor >> 16) & 0xFF;
        int endG = (endColor >> 8) & 0xFF;
        int endB = (endColor) & 0xFF;

        return ((startA + (int) (fraction * (endA - startA))) << 24) |
                ((startR + (int) (fraction * (endR - startR))) << 16) |
                ((startG + (int) (fraction * (endG - startG))) << 8) |
                (startB + (int) (fraction * (endB - startB)));
    }

    /**
     * Guarded by initialized so work is not repeated. The transparent background leaves all
     * drawing to onDraw, and super.setOnCheckedChangeListener is used because this class's
     * override only stores the user listener.
     */
    private void init() {
        if (!initialized) {
            setBackgroundColor(Color.argb(0, 0, 0, 0));
            super.setOnCheckedChangeListener(this);
            offColor = getResources().getColor(R.color.clouds);
            onColor = ThemeColorProvider.getInstance(getContext()).getThemeColor();
            initialized = true;
        }
    }

    private int getBgColor() {
        if (isChecked()) {
            return onColor;
        }
        return offColor;
    }

    /**
     * While enabled (idle), the track is filled solid with the current state's color. During the
     * animation the view is disabled, so the fill blends from the old color to the new one by
     * animationProgress.
     */
    private void drawBackground(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        if (isEnabled()) {
            paint.setColor(getBgColor());
        } else if (isChecked()) {
            paint.setColor(interpolateColor(this.animationProgress, this.offColor, this.onColor));
        } else {
            paint.setColor(interpolateColor(this.animationProgress, this.onColor, this.offColor));
        }
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }

    private void drawBorder(Canvas canvas) {
        paint.setStrokeWidth(2.0f);// 边框宽度
        paint.setStyle(Paint.Style.STROKE);// 空心
        paint.setColor(getResources().getColor(R.color.clouds));
        canvas.drawRoundRect(bounds,
                radius,
                radius,
                paint); // RoundRect
    }


    private void drawThumb(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
        // Thumb radius is 85% of the track's corner radius, so a margin of track shows around it.
        canvas.drawCircle(thumbCenter.x, thumbCenter.y, (int) (radius * 0.85f), paint);
    }

    /**
     * Disables the view so taps during the 200 ms animation cannot toggle it again, and re-enables
     * it when the animation ends. The animator sets the "animationProgress" property through
     * setAnimationProgress.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (this.checkedListener != null) {
            this.checkedListener.onCheckedChanged(compoundButton, checked);
        }
        setEnabled(false);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "animationProgress", new float[]{0.0f, 1.0f});
        objectAnimator.setDuration(200);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });
        objectAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the border is drawn over the fill, and the thumb is drawn over both.
        drawBackground(canvas);
        drawBorder(canvas);
        drawThumb(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Size is the spec size plus padding. The corner radius is half the height, and the thumb
        // stops sit one radius in from each end. For example, width 100 and height 40 give radius
        // 20, stops at (20,20) and (80,20), and bounds 1,1,99,39.
        int width = ViewCompat.resolveSizeAndState(MeasureSpec.getSize(widthMeasureSpec) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec, 1);
        int height = ViewCompat.resolveSizeAndState(MeasureSpec.getSize(heightMeasureSpec) + getPaddingBottom() + getPaddingTop(), heightMeasureSpec, 0);
        this.radius = height / 2;
        this.rightPosition.set(width - this.radius, height / 2);
        this.leftPosition.set(this.radius, height / 2);
        // Places the thumb at the stop for the current state without animating, so the first draw
        // is already correct.
        if (isChecked()) {
            this.thumbCenter.set(this.rightPosition.x, this.rightPosition.y);
        } else {
            this.thumbCenter.set(this.leftPosition.x, this.leftPosition.y);
        }
        this.bounds.set(1.0f, 1.0f, width - 1, height - 1);
        setMeasuredDimension(width, height);
    }

    /**
     * Animation fraction from 0 to 1; drawBackground also reads it for the color blend.
     */
    float animationProgress;

    /**
     * Always interpolates left to right, then mirrors the result across the width when unchecked
     * so the thumb travels right to left. With width 100 and stops 20/80, progress 0.5 gives 65
     * when checked and 35 when unchecked. postInvalidate lets it be called off the UI thread.
     */
    public void setAnimationProgress(float progress) {
        this.animationProgress = progress;
        this.thumbCenter.x = interpolateInt(progress, this.leftPosition.x, this.rightPosition.x);
        if (!isChecked()) {
            this.thumbCenter.x = getWidth() - this.thumbCenter.x;
        }
        postInvalidate();
    }

    /**
     * Replaces the checked color and redraws.
     */
    public void setEnableColor(int enableColor) {
        onColor = enableColor;
        postInvalidate();
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.checkedListener = onCheckedChangeListener;
    }
}

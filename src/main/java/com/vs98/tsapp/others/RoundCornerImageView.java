/*
 * ImageView that clips everything it draws to a rectangle with 4 dp rounded corners, built from
 * the view's current width and height on every draw.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vs98.tsapp.util.DensityUtil;

/**
 * 大矩形圆角imgeview
 */
public class RoundCornerImageView extends ImageView{
    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Rebuilt each draw, so the clip follows size changes without extra bookkeeping.
        Path path = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        RectF rectF = new RectF(0, 0, w, h);//上下左右的偏移
        path.addRoundRect(rectF, DensityUtil.dp2px(getContext(), 4), DensityUtil.dp2px(getContext(), 4), Path.Direction.CW);//值越大角度越明显
        canvas.clipPath(path);
        // The clip is set before the image is drawn, so the image corners come out rounded.
        super.onDraw(canvas);
}

}

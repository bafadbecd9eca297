// Stand-in for the vendor's GL video view: a plain View (no GL) that draws the picture of its
// renderer's player, or the still bitmap given to the renderer, fitted to the view and zoomed.
package com.vs98.PlaySDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GL2JNIView extends View {
    public VideoRenderer renderer = new VideoRenderer();

    /** What the view shows: a player's frames or a still picture, and how. */
    public class VideoRenderer {
        public long playerHandle;
        public byte[] initData;
        public float zoom = 1;
        public boolean isWide;
        public int yawMax;
        public int pitchMax;
        private int glType = -1;
        private Bitmap bitmap;

        public void setVideoSize(int width, int height) {
            isWide = width > height;
            postInvalidate();
        }

        public void setGLType(int type) {
            glType = type;
            postInvalidate();
        }

        public int getGLType() {
            return glType;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            postInvalidate();
        }

        /** Forgets the picture on show. */
        public void clear() {
            bitmap = null;
            postInvalidate();
        }

        public void release() {
            playerHandle = 0;
            clear();
        }
    }

    public GL2JNIView(Context context) {
        super(context);
    }

    public GL2JNIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
    }

    public void release() {
        renderer.release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        Bitmap picture = renderer.bitmap != null ? renderer.bitmap
                : renderer.playerHandle != 0 ? AVPlaySDK.getInstance().frame(renderer.playerHandle) : null;
        if (picture != null && picture.getWidth() > 0 && picture.getHeight() > 0) {
            float scale = Math.min(getWidth() / (float) picture.getWidth(), getHeight() / (float) picture.getHeight()) * renderer.zoom;
            float w = picture.getWidth() * scale;
            float h = picture.getHeight() * scale;
            RectF to = new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            canvas.drawBitmap(picture, new Rect(0, 0, picture.getWidth(), picture.getHeight()), to, null);
        }
        if (renderer.playerHandle != 0) {
            postInvalidateDelayed(100);
        }
    }
}

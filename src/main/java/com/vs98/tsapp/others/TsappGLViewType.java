package com.vs98.tsapp.others;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.R;

/**
 * The button over a fisheye video that switches its view: each tap moves to the next of the three
 * GL view types. Cameras without one (type -1) do not show it.
 */
public class TsappGLViewType extends TextView implements View.OnClickListener {
    private GL2JNIViewGesture glView;
    private int glType = -1;

    public TsappGLViewType(Context context) {
        this(context, null);
    }

    public TsappGLViewType(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundResource(R.drawable.select_tsapp_btn);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setOnClickListener(this);
    }

    public void setUiGLView(GL2JNIViewGesture glView) {
        this.glView = glView;
    }

    public void setGLType(int type) {
        glType = type;
    }

    /** Shows the current type, on the button and in the GL view. */
    public void refresh() {
        setVisibility(glType < 0 ? GONE : VISIBLE);
        setText(getResources().getString(R.string.label_view_type, glType + 1));
        if (glView != null && glType >= 0) {
            glView.renderer.setGLType(glType);
        }
    }

    @Override
    public void onClick(View v) {
        glType = (glType + 1) % 3;
        refresh();
    }
}

package com.vs98.tsapp.others;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vs98.tsapp.R;

/**
 * Title bar with a left action (back arrow or text), a title and a right text. A tap on the right
 * reports event 2; a tap on the left finishes the screen, or reports event 1 while the intercept
 * tag is set.
 */
public class TsappTitle extends RelativeLayout implements View.OnClickListener {

    public interface TitleListener {
        void onTitleAction(int action);
    }

    private final TextView leftText;
    private final TextView middleText;
    private final TextView rightText;
    private TitleListener listener;
    private boolean interceptTag;

    public TsappTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftText = addText(ALIGN_PARENT_LEFT);
        middleText = addText(CENTER_IN_PARENT);
        middleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        rightText = addText(ALIGN_PARENT_RIGHT);
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        setLeftDrawable(R.drawable.ic_chevron_left_black_24dp);
    }

    private TextView addText(int rule) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, 0, padding, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(text, params);
        return text;
    }

    public void setListener(TitleListener listener) {
        this.listener = listener;
    }

    public void setMiddleText(int resId) {
        middleText.setText(resId);
    }

    public void setRightText(int resId) {
        rightText.setText(resId);
    }

    /** 0 clears the text. */
    public void setLeftText(int resId) {
        leftText.setText(resId == 0 ? "" : getResources().getString(resId));
    }

    /** Shows the drawable before the left text, at a quarter of its size. */
    public void setLeftDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 4, drawable.getIntrinsicHeight() / 4);
        leftText.setCompoundDrawables(drawable, null, null, null);
    }

    public void clearLeftDrawable() {
        leftText.setCompoundDrawables(null, null, null, null);
    }

    public void showLeftText() {
        leftText.setVisibility(VISIBLE);
    }

    public void showRightText() {
        rightText.setVisibility(VISIBLE);
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    public void setInterceptTag(boolean intercept) {
        interceptTag = intercept;
    }

    @Override
    public void onClick(View v) {
        if (v == rightText) {
            if (listener != null) {
                listener.onTitleAction(2);
            }
        } else if (interceptTag && listener != null) {
            listener.onTitleAction(1);
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }
}

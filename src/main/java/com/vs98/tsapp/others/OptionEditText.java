/*
 * Text field with a drop-down arrow at its right edge. A lift of the finger inside the arrow's
 * area calls the OptionClickListener and moves the cursor to the end of the text. The touch is
 * then still passed to the normal EditText handling. If no right drawable is set in XML, a
 * built-in arrow is loaded at a quarter of its natural size.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vs98.tsapp.R;

public class OptionEditText extends AppCompatEditText {

    private Drawable arrowDrawable;
    private OptionClickListener clickListener;

    public OptionEditText(Context context) {
        this(context, null);
    }

    public OptionEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public OptionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initArrowDrawable();
    }

    /**
     * 装载下拉箭头 图标
     */
    private void initArrowDrawable() {
        // Index 2 is the right drawable in the left, top, right, bottom order; one set in XML is
        // kept as it is.
        arrowDrawable = getCompoundDrawables()[2];
        if (arrowDrawable == null) {
            loadDropDownDrawable();
        }
    }

    /**
     * 装载下拉箭头 图标
     */
    public void loadDropDownDrawable() {
        if (Build.VERSION.SDK_INT >= 21) {
            arrowDrawable = getResources().getDrawable(R.drawable.drop_down, null);
        } else {
            arrowDrawable = getResources().getDrawable(R.drawable.drop_down);
        }
        // Quarter size; for example, a 96x96 image is drawn at 24x24. setCompoundDrawables keeps
        // these bounds as given.
        arrowDrawable.setBounds(0, 0,
                arrowDrawable.getIntrinsicWidth() / 4,
                arrowDrawable.getIntrinsicHeight() / 4);
        // The other three compound drawables are passed back unchanged, so only the right one is
        // replaced.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], arrowDrawable,
                getCompoundDrawables()[3]);
    }

    /**
     * 点击下拉箭头时接口回调
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                Drawable drawable = getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable == null)
                    break;
                //如果不是按下的区域不做处理
                boolean tappedX = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));
                if (tappedX) {
                    if (clickListener != null) {
                        clickListener.onOptionClick(this);
                    }
                    // Keeps the cursor at the end of the text after the option tap.
                    this.setSelection(getText().length());
                }
                break;
        }
        // Always called, so focus, cursor placement and the keyboard still behave as in a plain
        // EditText.
        return super.onTouchEvent(event);
    }

    public void setOptionClickListener(OptionClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Implemented by the owner, which receives this field as the view argument.
     */
    public interface OptionClickListener {
        void onOptionClick(View v);
    }

}

/*
 * Password field with an eye icon at its right edge. A lift of the finger inside the icon's area
 * flips passwordVisible, swaps the icon between open and closed eye, switches the input type
 * between visible and hidden password, and moves the cursor to the end. The touch is still passed
 * on to the normal EditText handling.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.vs98.tsapp.R;

/**
 * 封装带有密码显示
 */
public class PasswdEditText extends AppCompatEditText {

    private Drawable eyeDrawable;
    /**
     * Starts hidden, so the first icon loaded is the closed eye.
     */
    private boolean passwordVisible = false;

    public PasswdEditText(Context context) {
        this(context, null);
    }

    public PasswdEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initEyeIcon();
    }

    private void initEyeIcon() {
        // A right drawable set in XML is kept until the first toggle replaces it with an eye icon.
        eyeDrawable = getCompoundDrawables()[2];
        if (eyeDrawable == null) {
            setEyeIcon(passwordVisible);
        }
    }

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
                // Uses the same hit-area test as OptionEditText: between width minus total right
                // padding and width minus plain right padding.
                if (tappedX) {
                    passwordVisible = !passwordVisible;
                    // 输入框状态
                    setEyeIcon(passwordVisible);
                    if (passwordVisible) {
                        // 设置显示密码
                        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        // 设置隐藏密码
                        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // Puts the cursor back at the end after the input type has been switched.
                    this.setSelection(getText().length());
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Changes only the icon; the input type is switched separately in onTouchEvent.
     */
    public void setEyeIcon(boolean passwordVisible) {
        if (passwordVisible == false) {
            // 图标状态
            if (Build.VERSION.SDK_INT >= 21) {
                eyeDrawable = getResources().getDrawable(R.drawable.icon_close_eye, null);
            } else {
                eyeDrawable = getResources().getDrawable(R.drawable.icon_close_eye);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                eyeDrawable = getResources().getDrawable(R.drawable.icon_open_eye, null);
            } else {
                eyeDrawable = getResources().getDrawable(R.drawable.icon_open_eye);
            }
        }
        // Half size; for example, a 64x64 image is drawn at 32x32, and setCompoundDrawables keeps
        // these bounds.
        eyeDrawable.setBounds(0, 0, eyeDrawable.getIntrinsicWidth() / 2, eyeDrawable.getIntrinsicHeight() / 2);
        // Only the right drawable is replaced; left, top and bottom are passed back as they are.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], eyeDrawable, getCompoundDrawables()[3]);
    }
}

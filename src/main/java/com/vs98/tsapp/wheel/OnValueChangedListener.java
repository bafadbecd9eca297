package com.vs98.tsapp.wheel;

/******************************************************************************
 * Description : 滚轮值改变监听器
 ******************************************************************************/

public interface OnValueChangedListener {
    // Notified when the current picker position changes.
    void onValueChanged(WheelView picker, int oldVal, int newVal);
}

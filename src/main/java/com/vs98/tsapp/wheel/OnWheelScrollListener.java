package com.vs98.tsapp.wheel;

/******************************************************************************
 * Description : 滚轮滚动监听器。
 ******************************************************************************/

public interface OnWheelScrollListener {
    // Scrolling listener interface.Callback method to be invoked when scrolling
    // started.
    void onScrollingStarted(WheelView wheel);

    // Callback method to be invoked when scrolling ended.
    void onScrollingFinished(WheelView wheel);
}

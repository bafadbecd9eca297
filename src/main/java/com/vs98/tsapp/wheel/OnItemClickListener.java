package com.vs98.tsapp.wheel;

/******************************************************************************
 * Description : 点击内容监听器
 ******************************************************************************/

public interface OnItemClickListener {

    /**
     * Callback method to be invoked when current item clicked
     *
     * @param wheel WheelView object
     * @param itemIndex index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}

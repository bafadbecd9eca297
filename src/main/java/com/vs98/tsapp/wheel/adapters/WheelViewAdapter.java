package com.vs98.tsapp.wheel.adapters;

/**
 * The items of a wheel.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    /**
     * The text the wheel shows for the item at this index.
     */
    CharSequence getItemText(int index);
}

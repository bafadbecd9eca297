package com.vs98.tsapp.wheel.adapters;

import android.content.Context;

/**
 * The numbers from min to max, each followed by a label.
 */
public class NumericWheelAdapter implements WheelViewAdapter {
    private int min;
    private int max;
    private final String label;
    private int currentIndex;

    public NumericWheelAdapter(Context context, int min, int max, String label) {
        this.min = min;
        this.max = max;
        this.label = label;
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        currentIndex = Math.min(currentIndex, getItemsCount() - 1);
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        return (min + index) + label;
    }
}

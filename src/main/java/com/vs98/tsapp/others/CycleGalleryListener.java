package com.vs98.tsapp.others;

import com.vs98.tsapp.manager.DeviceManager.DeviceInfo;

/**
 * Hears the device gallery: the card that moved to the middle, and a tap on a card.
 */
public interface CycleGalleryListener {
    /**
     * Called with the index and device of the card that settled in the middle.
     */
    void onPageSelected(int position, DeviceInfo dev);

    void onItemClick(int position, DeviceInfo dev);
}

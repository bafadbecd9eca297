package com.vs98.tsapp.adapter;

import com.vs98.tsapp.manager.DeviceManager;

/**
 * A tap on a device card.
 */
public interface DeviceActionListener {
    /**
     * position is the card's index in the list; item is the entry shown on that card.
     */
    void onDeviceAction(int position, DeviceManager.DeviceInfo item);
}

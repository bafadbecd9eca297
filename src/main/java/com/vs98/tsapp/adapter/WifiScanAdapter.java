/*
 * Shows Android ScanResult entries as list rows using the same view ids as the wifi row layout.
 * The SSID goes into the text view, and the signal image is hidden because no strength is drawn
 * here.
 */
package com.vs98.tsapp.adapter;

import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vs98.tsapp.R;

public class WifiScanAdapter extends AdapterCallback {
    public WifiScanAdapter(int layout) {
        super(layout);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object data) {
        if (holder != null) {
            BaseViewHolder baseViewHolder = (BaseViewHolder)holder;
            baseViewHolder.findView(R.id.wifi_ssid);
            // GONE rather than INVISIBLE, so the hidden icon takes no space in the row.
            baseViewHolder.findView(R.id.wifi_sigin_img).setVisibility(View.GONE);
            // The data must be a ScanResult, or this cast throws ClassCastException.
            ScanResult result = (ScanResult)data;
            baseViewHolder.setText(R.id.wifi_ssid, result.SSID);
        }
    }
}

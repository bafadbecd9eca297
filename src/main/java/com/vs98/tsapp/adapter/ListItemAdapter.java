/*
 * Binds each item of a raw AdapterCallback by writing item.toString() into the row's
 * R.id.wifi_ssid text view.
 */
package com.vs98.tsapp.adapter;

import android.support.v7.widget.RecyclerView;

import com.vs98.tsapp.R;

public class ListItemAdapter extends AdapterCallback{


    public ListItemAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item) {
        if (holder != null) {
            // The cast holds because AdapterCallback creates every holder as a BaseViewHolder.
            BaseViewHolder baseViewHolder = (BaseViewHolder)holder;
            baseViewHolder.findView(R.id.wifi_ssid);
            baseViewHolder.setText(R.id.wifi_ssid, item.toString());
        }
    }

}

/*
 * Shows each saved wireless account as one list row by writing the account's SSID into the row's
 * text view. The layout id given to the constructor is passed to the AdapterCallback base class.
 */
package com.vs98.tsapp.adapter;

import android.support.v7.widget.RecyclerView;

import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.WlanAccountBean;

public class HistoryItemAdapter extends AdapterCallback {

    public HistoryItemAdapter(int layout) {
        super(layout);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object data) {
        if (holder != null) {
            BaseViewHolder baseViewHolder = (BaseViewHolder)holder;
            baseViewHolder.findView(R.id.history_list_item_info);
            // The data must be a WlanAccountBean, because any other type makes this cast throw
            // ClassCastException.
            WlanAccountBean bean = (WlanAccountBean) data;
            baseViewHolder.setText(R.id.history_list_item_info, bean.getSsid());
        }
    }
}

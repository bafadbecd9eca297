/*
 * Lists access points held as CppStruct.SWifiAp records in a RecyclerView, one row per entry with
 * its SSID and a signal icon. The owner supplies the list through setWifiList and a click callback
 * through setOnItemClickListener. onCreateViewHolder inflates wifi_list_item, and WifiViewHolder
 * looks up its two views once so they can be reused. onBindViewHolder then fills those views and
 * makes the SSID text report the tapped access point to the callback.
 */
package com.vs98.tsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs98.tsapp.R;
import com.vs98.tsapp.manager.tutk.CppStruct;

import java.util.List;

/**
 * 搜索到的wifi
 */

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.WifiViewHolder> {

    /**
     * Held by reference exactly as passed to setWifiList; while it is null the list shows zero
     * rows.
     */
    private List<CppStruct.SWifiAp> wifiList;
    private Context context;
    private ItemClickListener onItemClickListener;

    public WifiListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return wifiList == null ? 0 : wifiList.size();
    }

    @Override
    public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_list_item, parent, false);
        WifiViewHolder holder = new WifiViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(WifiViewHolder holder, int position) {
        if (holder != null) {
            // Declared final so the click listener below can capture this position's entry. A new
            // listener is set on every bind, so a recycled row always reports the entry it
            // currently shows.
            final CppStruct.SWifiAp wifi = wifiList.get(position);
            holder.ssidText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener registered, taps on the SSID are ignored.
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(v, wifi);
                }
            });
            if (!wifi.getSsid().isEmpty()) {
                holder.ssidText.setText(wifi.getSsid());
            } else {
                holder.ssidText.setText("");
            }
            // signal is a byte and picks one of six icons. 0 and any negative or above-100 value
            // get singal_normal, 1–25 get singal_01, 26–50 singal_02, 51–75 singal_03, 76–99
            // singal_04, and exactly 100 gets singal. For example, 60 falls in the 51–75 band and
            // shows singal_03.
            byte signal = wifi.signal;
            if (signal == 0) {
                holder.signalImage.setImageResource(R.drawable.singal_normal);
            } else if (signal > 0 && signal <= 25) {
                holder.signalImage.setImageResource(R.drawable.singal_01);
            } else if (25 < signal && signal <= 50) {
                holder.signalImage.setImageResource(R.drawable.singal_02);
            } else if (50 < signal && signal <= 75) {
                holder.signalImage.setImageResource(R.drawable.singal_03);
            } else if (75 < signal && signal < 100) {
                holder.signalImage.setImageResource(R.drawable.singal_04);
            } else if (signal == 100) {
                holder.signalImage.setImageResource(R.drawable.singal);
            } else {
                holder.signalImage.setImageResource(R.drawable.singal_normal);
            }
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View v, CppStruct.SWifiAp ap);
    }

    /**
     * Only swaps the reference; nothing here calls notifyDataSetChanged, so the rows change when
     * the caller triggers a refresh.
     */
    public void setWifiList(List<CppStruct.SWifiAp> wifiList) {
        this.wifiList = wifiList;
    }

    public class WifiViewHolder extends RecyclerView.ViewHolder {
        TextView ssidText;
        ImageView signalImage;

        public WifiViewHolder(View itemView) {
            super(itemView);
            ssidText = (TextView) itemView.findViewById(R.id.wifi_ssid);
            signalImage = (ImageView) itemView.findViewById(R.id.wifi_sigin_img);
        }
    }
}

/*
 * Shows each stored DevItem by name in a row that is a single TextView, and hands the tapped item
 * to the DevListener. The list and listener are fixed at construction, and the list is read on
 * each bind, so changes to it show once the adapter is notified.
 */
package com.vs98.tsapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vs98.tsapp.R;
import com.vs98.tsapp.db.DevItem;

import java.util.List;

/**
 * The stored devices to pick from, by name.
 */
public class DevAdapter extends RecyclerView.Adapter<DevAdapter.Holder> {

    public interface DevListener {
        void onDevClick(DevItem item);
    }

    private final List<DevItem> devs;
    private final DevListener listener;

    public DevAdapter(List<DevItem> devs, DevListener listener) {
        this.devs = devs;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dev_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final DevItem item = devs.get(position);
        holder.name.setText(item.getDevName());
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so the one given to the constructor
                // must not be null.
                listener.onDevClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return devs == null ? 0 : devs.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            // The inflated layout root is itself the TextView, which this cast needs.
            name = (TextView) view;
        }
    }
}

/*
 * The list from setDevs appears only after refreshList; each row shows getDevIDName on the ID line
 * and getDevName on the info line. A tap hands the SearchListener the ID string, not the list
 * entry, so the receiver looks the camera up by that ID.
 */
package com.vs98.tsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.SearchDevList;

import java.util.List;

/**
 * The cameras a LAN search found: each row shows the camera's ID and what the search reported
 * with it; a tap picks the camera.
 */
public class SearchDevAdapter extends RecyclerView.Adapter<SearchDevAdapter.Holder> {

    public interface SearchListener {
        void onDevClick(View view, String id);
    }

    private final Context context;
    private List<SearchDevList> devs;
    private SearchListener listener;

    public SearchDevAdapter(Context context) {
        this.context = context;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify by itself; refreshList must follow for the new list to show.
     */
    public void setDevs(List<SearchDevList> devs) {
        this.devs = devs;
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.search_dev_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final SearchDevList dev = devs.get(position);
        holder.id.setText(dev.getDevIDName());
        holder.info.setText(dev.getDevName());
        // The whole row is clickable, not only the ID text, and the listener is replaced on each
        // bind so a recycled row reports its current camera.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDevClick(v, dev.getDevIDName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list before setDevs shows as no rows.
        return devs == null ? 0 : devs.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView id;
        final TextView info;

        Holder(View view) {
            super(view);
            id = (TextView) view.findViewById(R.id.search_dev_id);
            info = (TextView) view.findViewById(R.id.search_dev_info);
        }
    }
}

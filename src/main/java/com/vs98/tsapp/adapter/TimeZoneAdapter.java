package com.vs98.tsapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.vs98.tsapp.R;

/**
 * Time zone rows, each {offset in minutes, label}; a tap selects one row.
 */
public class TimeZoneAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Each row is {offset in minutes, label}. The label is an int, so setText treats it as a
     * string resource ID.
     */
    private final int[][] zones;
    private int selected = -1;

    public TimeZoneAdapter(Context context, int[][] zones) {
        this.context = context;
        this.zones = zones;
    }

    /** Selects the row of this offset and returns its position, or 0 when no row has it. */
    public int indexOfOffset(int minutes) {
        for (int i = 0; i < zones.length; i++) {
            if (zones[i][0] == minutes) {
                selected = i;
                return i;
            }
        }
        // When no row matches, selected is left unchanged, so selectedOffset may still give an
        // earlier choice, or 0 if there was none.
        return 0;
    }

    /** The offset of the selected row in minutes; 0 (GMT) while none is selected. */
    public int selectedOffset() {
        return selected < 0 ? 0 : zones[selected][0];
    }

    @Override
    public int getCount() {
        return zones.length;
    }

    @Override
    public Object getItem(int position) {
        return zones[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The root of time_zone_item must be a RadioButton.
        RadioButton row = (RadioButton) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.time_zone_item, parent, false));
        row.setText(zones[position][1]);
        row.setChecked(position == selected);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row is redrawn so that only the tapped row stays checked.
                selected = position;
                notifyDataSetChanged();
            }
        });
        return row;
    }
}

/*
 * Lists recordings grouped by day: each outer row turns its day number into a date label and fills
 * a nested three-column grid with the database rows that carry that day, read again on every bind
 * and ordered by id, descending. Each bind builds a fresh ImagePickAdapter whose callbacks turn
 * image events back into video events for the DateListener. Ticks are kept by video path in
 * selectedPaths, so a row rebuilt by scrolling or refresh comes back with the same boxes ticked.
 * New days from setDates show only after refresh.
 */
package com.vs98.tsapp.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.ImageBean;
import com.vs98.tsapp.bean.VideoImageBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.VideoModel;
import com.vs98.tsapp.util.FormatUtils;
import com.vs98.tsapp.util.GridDividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Recorded videos, one row per day (days since the epoch) with a grid of that day's recordings,
 * shown by their first picture.
 */
public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DayHolder> {

    public interface DateListener {
        void onItemLongClick(View view, String videoPath);

        void onItemClick(View view, List<VideoImageBean> videos, int position);

        void onItemChecked(VideoImageBean bean);
    }

    public boolean editMode;
    /** Video paths ticked in edit mode, kept across rebinding. */
    public List<String> selectedPaths = new ArrayList<>();
    private final Context context;
    private List<Integer> dates;
    private DateListener listener;

    public DateAdapter(Context context) {
        this.context = context;
    }

    public void setDates(List<Integer> dates) {
        this.dates = dates;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setListener(DateListener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // The ImagePickAdapter flag is static, so it is shared by every grid, not only this
        // adapter's rows.
        ImagePickAdapter.selectMode = editMode;
    }

    @Override
    public int getItemCount() {
        // Before setDates is called the list is null, which shows as no rows.
        return dates == null ? 0 : dates.size();
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.demo_out_item, parent, false);
        DayHolder holder = new DayHolder(view);
        // Layout manager and divider are set once per holder; since addItemDecoration adds one
        // more decoration each call, setting them in onBindViewHolder would stack dividers on
        // every rebind.
        holder.grid.setLayoutManager(new GridLayoutManager(context, 3));
        holder.grid.addItemDecoration(new GridDividerDecoration(context));
        return holder;
    }

    @Override
    public void onBindViewHolder(DayHolder holder, int position) {
        int date = dates.get(position);
        // The day count is multiplied in long arithmetic: day 1 gives 86400000 ms, and day 19000
        // gives 1641600000000, far past the int range.
        holder.dateText.setText(FormatUtils.formatDate(date * 86400000L, "yyyy-MM-dd"));
        final List<VideoImageBean> videos = new ArrayList<>();
        try {
            // If the query throws, videos stays empty and the day shows an empty grid.
            for (VideoModel model : DBHelper.getInstance(context).<VideoModel>findAll(
                    Selector.from(VideoModel.class).where("date", "=", date).orderBy("id", true))) {
                // The tick state is taken from selectedPaths, not from the database; a null time
                // is shown as 0.
                videos.add(new VideoImageBean(model.id, model.FilePath, selectedPaths.contains(model.VideoPath),
                        model.type, model.VideoPath, model.time == null ? 0 : model.time));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        ImagePickAdapter cells = new ImagePickAdapter();
        // The grid gets a copy typed as ImageBean, while the callbacks below keep using videos,
        // which is in the same order, so a position means the same item in both lists.
        cells.setImages(new ArrayList<ImageBean>(videos));
        cells.setListener(new ImagePickAdapter.ImageActionListener() {
            @Override
            public void onImageSelected(int position, ImageBean bean) {
                VideoImageBean video = (VideoImageBean) bean;
                // selectedPaths follows the bean's isSelect, keyed by video path, and the listener
                // hears of the change only after that.
                if (video.isSelect) {
                    selectedPaths.add(video.video_path);
                } else {
                    selectedPaths.remove(video.video_path);
                }
                if (listener != null) {
                    listener.onItemChecked(video);
                }
            }

            @Override
            public void onImageLongClick(View view, String imagePath) {
                // Maps the pressed image back to its video by image path; every video sharing that
                // path reports a long click.
                for (VideoImageBean video : videos) {
                    if (video.str_imagePath.equals(imagePath) && listener != null) {
                        listener.onItemLongClick(view, video.video_path);
                    }
                }
            }

            @Override
            public void onImageClick(View view, List<ImageBean> images, int position) {
                if (listener != null) {
                    // Passes the typed videos list instead of the grid's images; position indexes
                    // both lists alike.
                    listener.onItemClick(view, videos, position);
                }
            }
        });
        // Each bind replaces the row's previous grid adapter along with its callbacks.
        holder.grid.setAdapter(cells);
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView dateText;
        final RecyclerView grid;

        DayHolder(View view) {
            super(view);
            dateText = (TextView) view.findViewById(R.id.demo_out_time_text);
            grid = (RecyclerView) view.findViewById(R.id.demo_out_recyclerview);
        }
    }
}

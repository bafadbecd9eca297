/*
 * Adapter for a list of days, where each row shows the formatted date above a three-column grid of
 * that day's pictures. bindDay queries the picture table for the day, drops rows whose file is
 * gone, builds ImageBeans marked from selectedPaths and hands them to a fresh ImagePickAdapter.
 * Checkbox changes in any inner grid come back through an anonymous listener that updates
 * selectedPaths, so selection survives rebinding and scrolling. Tap, long-press and selection
 * events are forwarded to PictureActionListener.
 */
package com.vs98.tsapp.adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.ImageBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.FormatUtils;
import com.vs98.tsapp.util.GridDividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片Adapter类
 */
public class PictureAdapter extends RecyclerView.Adapter {

    /**
     * Each entry is a count of days since the epoch, also matched against the pictures' date
     * column.
     */
    List<Integer> dayIds;
    public boolean selectable;
    /**
     * Reassigned on every bindDay, so it refers only to the inner adapter of the most recently
     * bound row.
     */
    public ImagePickAdapter imageAdapter;//嵌套的adapter
    /**
     * Paths checked across all days; bindDay reads it to restore checkbox state, and the inner
     * listener adds and removes paths.
     */
    public List<String> selectedPaths = new ArrayList<>();

    PictureActionListener listener;
    Context context;

    public PictureAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return dayIds == null ? 0 : dayIds.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDay((DayViewHolder) holder, position);
    }

    /**
     * 图片回调接口
     */
    public void setListener(PictureActionListener listener) {
        this.listener = listener;
    }

    /**
     * 创建图片嵌套adapter
     */
    public void bindDay(DayViewHolder holder, int position) {

        if (holder != null && dayIds != null) {

            //格式化日期
            int date = dayIds.get(position);
            // The long literals keep the product out of int range: for date 19000 it is 19000 ×
            // 86,400,000 = 1,641,600,000,000 ms, far above the int maximum of about 2.1 billion.
            long dayMillis = date * 24L * 3600L * 1000L;
            String formatDate = FormatUtils.formatDate(dayMillis, "yyyy-MM-dd");
            holder.dateText.setText(formatDate);

            //创建内部adapter
            imageAdapter = new ImagePickAdapter();

            // Starts empty, so a failed query leaves an empty grid instead of a null list.
            List<Pcture> result = new ArrayList<Pcture>();

            //获取图片数据
            DbUtils db = DBHelper.getInstance(context);
            try {
                result = db.findAll(Selector.from(Pcture.class).where("date", "=", date)
                        .orderBy("id", true));
            } catch (DbException e) {
                e.printStackTrace();
            }

            List<ImageBean> list = new ArrayList<>();

            for (Pcture pcture : result) {
                // Rows whose file no longer exists are deleted from the database here, so the
                // table is pruned as days are displayed.
                if (!AppUtils.fileExists(pcture.FilePath)) {
                    try {
                        db.delete(pcture);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    continue;
                } else {
                    // A bean starts selected only when its path is in selectedPaths; with an empty
                    // list every bean starts unselected.
                    if(selectedPaths!= null&&selectedPaths.size()>0){
                        if (selectedPaths.contains(pcture.FilePath)) {
                            list.add(new ImageBean(pcture.FilePath, true,pcture.type));
                        } else {
                            list.add(new ImageBean(pcture.FilePath, false,pcture.type));
                        }
                    }else{
                        list.add(new ImageBean(pcture.FilePath, false,pcture.type));
                    }

                }
            }

            imageAdapter.setImages(list);
            holder.recyclerView.setAdapter(imageAdapter);
            holder.recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Sets the static flag shared by every ImagePickAdapter, so all day rows follow the
            // same mode.
            imageAdapter.setSelectMode(selectable);
            imageAdapter.setListener(new ImagePickAdapter.ImageActionListener() {
                @Override
                public void onImageSelected(int position, ImageBean bean) {
                    if(listener != null) listener.onImageSelected(bean);
                    // The outer listener is called before selectedPaths changes, so it sees the
                    // old set; remove runs only for a path that is already present.
                    if (bean.isSelect) {
                        selectedPaths.add(bean.str_imagePath);
                    } else if (selectedPaths.contains(bean.str_imagePath)) {
                        selectedPaths.remove(bean.str_imagePath);
                    }
                }

                //图片长按监听
                @Override
                public void onImageLongClick(View view, String imagePath) {
                    if(listener != null) listener.onItemLongClick(view, imagePath);

                }

                @Override
                public void onImageClick(View view, List<ImageBean> images, int position) {
                    if(listener != null) listener.onItemClick(view, images, position);
                }
            });
        }
    }

    /**
     * 设置日期列表
     */
    public void setDayIds(List<Integer> dayIds) {
        // Neither this setter nor setSelectable notifies the adapter; callers must refresh it to
        // rebind rows.
        this.dayIds = dayIds;
    }

    /**
     * selectable确认状态
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public interface PictureActionListener {

        void onItemLongClick(View view, String imagePath);

        void onItemClick(View view, List<ImageBean> images, int position);

        void onImageSelected(ImageBean bean);
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        RecyclerView recyclerView;

        public DayViewHolder(View itemView) {
            super(itemView);
        }
    }

    public DayViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.demo_out_item, null);
        DayViewHolder holder = new DayViewHolder(view);
        holder.dateText = (TextView) view.findViewById(R.id.demo_out_time_text);
        holder.recyclerView = (RecyclerView) view.findViewById(R.id.demo_out_recyclerview);
        // The layout manager and divider are set once per holder here rather than in bindDay, so a
        // recycled row does not stack another decoration each time it is bound.
        holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        holder.recyclerView.addItemDecoration(new GridDividerDecoration(context));
        return holder;
    }
}

/*
 * Lists locally recorded videos grouped by date, and lets the user play a video, delete one, or
 * select several and delete them. Dates come from queryDates, which reads distinct dates from the
 * video table, and the adapter is reloaded with them after every deletion. The selection lives in
 * selectedPaths and is updated through onItemChecked. Title action 2 enters edit mode, action 1
 * asks for confirmation and then deletes the selected videos, and toggleEditMode clears the
 * selection whenever the mode changes. Deleting a video removes its database row, then the video
 * and picture files that row names.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.util.ViewInject;
import com.vs98.tsapp.adapter.DateAdapter;
import com.vs98.tsapp.bean.VideoImageBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.VideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFileActivity extends BaseAddActivity {

    @ViewInject(viewId = R.id.rec_video_recyclerview)
    RecyclerView recyclerView;
    DateAdapter adapter;
    /**
     * Flipped only by toggleEditMode. While it is true, tapping an item does not open playback.
     */
    boolean editing;
    List<String> selectedPaths = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.list_vodeo;
    }

    @Override
    public void initViews() {
        titleBar.setMiddleText(R.string.main_playBack);
        titleBar.setRightText(R.string.local_playback_list_edit);
        titleBar.showRightText();
    }

    @Override
    public void initData() {
        adapter = new DateAdapter(this);
        adapter.setDates(queryDates());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new DateAdapter.DateListener() {

            @Override
            public void onItemLongClick(View v, String path) {
                deleteVideo(path);
                adapter.setDates(queryDates());
                adapter.refresh();
            }

            @Override
            public void onItemClick(View view, List<VideoImageBean> lists, int pos) {
                if (!editing) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The tapped bean is passed as a Parcelable under "GLdata".
                    bundle.putParcelable("GLdata", lists.get(pos));
                    intent.putExtras(bundle);
                    intent.setClass(VideoFileActivity.this, LocalPlayBackActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemChecked(VideoImageBean bean) {
                selectItem(bean);
            }

        });
    }

    public void toggleEditMode() {
        if (!adapter.editMode) {
            adapter.setEditMode(true);
            titleBar.setRightText(R.string.playView_stop);
            titleBar.setLeftText(R.string.local_playback_list_del);
            titleBar.showLeftText();
        } else {
            adapter.setEditMode(false);
            titleBar.setRightText(R.string.local_playback_list_edit);
            titleBar.setLeftText(0);
            titleBar.setLeftDrawable(R.drawable.ic_chevron_left_black_24dp);
        }
        // setInterceptTag receives the new mode before editing flips: true when entering edit
        // mode, false when leaving it.
        titleBar.setInterceptTag(!editing);
        editing = !editing;
        // Both the adapter's selection and this activity's selection are cleared, so a mode change
        // never keeps old picks.
        adapter.selectedPaths.clear();
        selectedPaths.clear();
        adapter.refresh();
    }

    public void selectItem(VideoImageBean bean) {
        // Keeps selectedPaths free of duplicates: a selected bean's path is added once, and an
        // unselected bean's path is removed.
        if (bean.isSelect) {
            if (!selectedPaths.contains(bean.video_path))
                selectedPaths.add(bean.video_path);
        } else {
            if (selectedPaths.contains(bean.video_path))
                selectedPaths.remove(bean.video_path);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTitleAction(int actionId) {
        switch (actionId) {
            case 1:
                if (selectedPaths == null || selectedPaths.size() == 0) {
                    ToastUtils.showToast(R.string.local_playback_list_no_choose, false);
                    return;
                }
                new AlertDialog.Builder(this)
                        .setTitle(R.string.local_playback_list_hint)
                        .setMessage(R.string.local_playback_list_yes_del)
                        .setNegativeButton(R.string.set_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteSelected();
                                toggleEditMode();
                                adapter.setDates(queryDates());
                                adapter.refresh();
                            }
                        }).setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        toggleEditMode();
                    }
                }).show();
                break;
            case 2:
                // Action 2 enters edit mode only if there are videos; queryDates returns null on
                // a query failure.
                List<Integer> dates = queryDates();
                if (dates == null || dates.size() == 0) {
                    ToastUtils.showToast(R.string.no_pic, false);
                    return;
                }
                toggleEditMode();
                break;
            default:
                break;
        }
    }

    public void deleteSelected() {
        // deleteVideo does not change selectedPaths, so the loop never modifies the list it is
        // iterating.
        for (String path : selectedPaths) {
            deleteVideo(path);
        }
        selectedPaths.clear();
    }

    /**
     * Looks up the first row whose VideoPath equals path. If the lookup throws or finds nothing,
     * nothing is deleted. If only the row delete throws, the files named by the row are still
     * removed. Each file is removed only when it exists as a regular file.
     */
    public void deleteVideo(String path) {
        DbUtils db = DBHelper.getInstance(VideoFileActivity.this);
        VideoModel model = null;
        try {
            model = db.findFirst(Selector.from(VideoModel.class).where("VideoPath", "=", path));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (model != null) {
            try {
                db.delete(model);
            } catch (DbException e) {
                e.printStackTrace();
            }
            File videoFile = new File(model.VideoPath);
            File pictureFile = new File(model.FilePath);
            if (videoFile.isFile() && videoFile.exists()) {
                videoFile.delete();
            }
            if (pictureFile.isFile() && pictureFile.exists()) {
                pictureFile.delete();
            }
        }
    }

    /**
     * Returns the distinct date values as ints, ordered by descending id. The result is an empty
     * list when the table has no rows and null when the query throws. The cursor is closed either
     * way.
     */
    public List<Integer> queryDates() {
        List<Integer> dates = new ArrayList<>();
        DbUtils db = DBHelper.getInstance(VideoFileActivity.this);
        Cursor cursor = null;
        try {
            cursor = db.execQuery("SELECT distinct date FROM com_vs98_tsapp_db_VideoModel ORDER BY id DESC");
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                dates.add(cursor.getInt(cursor.getColumnIndex("date")));
            }
        } else {
            dates = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return dates;
    }
}

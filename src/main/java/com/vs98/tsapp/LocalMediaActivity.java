/*
 * Lists the locally saved pictures by handing a PictureAdapter the distinct date values read from
 * the Pcture table, and lets the user view, select and delete them. Outside edit mode, a tap opens
 * a full-screen popup pager, and a long press deletes that picture at once. In edit mode,
 * selection changes flow through updateSelection into selectedPaths. Title action 2 enters or
 * leaves edit mode, and action 1 asks for confirmation before deleteSelected removes each chosen
 * picture's database row and file. After any deletion the date list is queried again and the
 * adapter refreshed, since the rows shown come from the database.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.util.ViewInject;
import com.vs98.tsapp.adapter.SlidPageAdapter;
import com.vs98.tsapp.adapter.PictureAdapter;
import com.vs98.tsapp.bean.ImageBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.Pcture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalMediaActivity extends BaseAddActivity implements View.OnClickListener{
    @ViewInject(viewId = R.id.rec_video_recyclerview)
    RecyclerView recyclerView;
    /**
     * Built in initData; toggleEditMode reads its selectable flag and clears its selectedPaths, so
     * it must exist before any title action arrives.
     */
    PictureAdapter adapter;
    /**
     * Flipped only by toggleEditMode, alongside adapter.selectable; while true, taps on items do
     * not open the picture browser.
     */
    boolean editMode;
    /**
     * Paths chosen in edit mode, kept free of duplicates by updateSelection and emptied by both
     * deleteSelected and toggleEditMode.
     */
    List<String> selectedPaths = new ArrayList<>();

    /**
     * Reassigned by showPictureBrowser to the pager inside each newly opened popup.
     */
    @ViewInject(viewId = R.id.popwind_viewpager)
    ViewPager viewPager;

    /**
     * Opens a full-screen popup over the parent view with a pager over images starting at
     * position, plus a counter label that is rewritten on every page change.
     */
    private void showPictureBrowser(View parent , final List<ImageBean> images, int position){
        View contentView = View.inflate(this, R.layout.picturebrow_viewpager, null);
        final TextView countPage = (TextView) contentView.findViewById(R.id.tvCountPage);
        PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);//设置点popupWindow外围是否获取焦点
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();//刷新状态
        popupWindow.setTouchable(true);//设置 popupWindow里面的东西是否能响应touch事件
        popupWindow.setFocusable(true);//设置能不能获取焦点
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);//在父布局底部显示弹出框
        RelativeLayout popupLayout=(RelativeLayout)contentView.findViewById(R.id.popwind);
        // The counter is one-based while pager positions are zero-based: position 0 of 5 images
        // reads "1 / 5".
        countPage.setText((position+1)+" / "+images.size());
        viewPager = (ViewPager) contentView.findViewById(R.id.popwind_viewpager);
        final SlidPageAdapter adapter = new SlidPageAdapter(images, popupWindow);
        adapter.setActivity(this);
        adapter.setContainer(popupLayout);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                countPage.setText((position+1)+" / "+images.size());
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_vodeo;
    }

    @Override
    public void onTitleAction(int actionId) {
        // Action 1 confirms and deletes the selection, and action 2 toggles edit mode; any other
        // id is ignored.
        switch (actionId){
            case 1:
                // With nothing selected only a toast is shown, and edit mode stays on.
                if (selectedPaths == null || selectedPaths.size()==0) {
                    ToastUtils.showShortToast(R.string.local_playback_list_no_choose);
                    return;
                }
                // The negative button, labelled set_sure, is the one that deletes; the positive
                // button, labelled no, only leaves edit mode and discards the selection.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.local_playback_list_hint)
                        .setMessage(R.string.local_playback_list_yes_del)
                        .setNegativeButton(R.string.set_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Order matters: files are deleted first, then toggleEditMode leaves
                                // edit mode and clears the selection, and only then is the list
                                // reloaded from the database.
                                deleteSelected();
                                toggleEditMode();
                                adapter.setDayIds(queryDates());
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                toggleEditMode();
                            }
                        })
                        .show();
                break;
            case 2:
                // queryDates yields null when the query fails and an empty list when there are no
                // pictures; either case shows a toast instead of entering edit mode.
                if (queryDates() == null||queryDates().size()==0 ) {
                    ToastUtils.showShortToast(R.string.no_pic);
                    return;
                }
               toggleEditMode();
                break;
        }
    }

    /**
     * Mirrors one item's isSelect flag into selectedPaths: it adds the path only if selected and
     * absent and removes it only if deselected and present, so repeated callbacks for the same
     * state change nothing.
     */
    public void updateSelection(ImageBean imageBean){
        if (imageBean.isSelect && !selectedPaths.contains(imageBean.str_imagePath)){
            selectedPaths.add(imageBean.str_imagePath);
        }else if (!imageBean.isSelect && selectedPaths.contains(imageBean.str_imagePath)){
            selectedPaths.remove(imageBean.str_imagePath);
        }
    }

    /**
     * Removes the first Pcture row whose FilePath matches, then the file itself. Database errors
     * are only printed and do not stop the file deletion. A path that is not an existing regular
     * file is left alone.
     */
    public void deletePicture(String filePath) {
        DbUtils db = DBHelper.getInstance(this);
        Pcture model = null;
        try {
            model = db.findFirst(Selector.from(Pcture.class).where("FilePath", "=", filePath));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (model != null) {
            try {
                db.delete(model);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }

    @Override
    public void initViews() {
        titleBar.setMiddleText(R.string.main_localMedia);
        titleBar.setRightText(R.string.local_playback_list_edit);
        titleBar.refresh();
        initData();
    }

    @Override
    public void initData() {
        // Creates the adapter, gives it the current dates and attaches the list's listeners.
        adapter = new PictureAdapter(this);
        adapter.setDayIds(queryDates());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        adapter.setListener(new PictureAdapter.PictureActionListener() {
            @Override
            public void onItemLongClick(View v, String path) {
                // A long press deletes immediately, with no confirmation and whether or not edit
                // mode is on, then reloads the dates so the removed picture disappears.
                deletePicture(path);
                adapter.setDayIds(queryDates());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemClick(View v, List<ImageBean> images, int position) {
                if (!editMode)
                    showPictureBrowser(v,images,position);
            }

            @Override
            public void onImageSelected(ImageBean imageBean) {
                updateSelection(imageBean);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Switches between browsing and selecting. The branch follows adapter.selectable, while
     * editMode is flipped separately, so the two stay in step only while nothing else changes
     * them. Entering shows the delete text on the left and hides its icon; leaving clears the left
     * text and restores the back chevron.
     */
    public void toggleEditMode(){
        if (!adapter.selectable){
            adapter.setSelectable(true);
            titleBar.setRightText(R.string.playView_stop);
            titleBar.setLeftText(R.string.local_playback_list_del);
            titleBar.clearLeftDrawable();
        }else{
            adapter.setSelectable(false);
            titleBar.setRightText(R.string.local_playback_list_edit);
            titleBar.setLeftText(0);
            titleBar.setLeftDrawable(R.drawable.ic_chevron_left_black_24dp);
        }
        // This runs before the flip, so the title bar receives the new value of editMode.
        titleBar.setInterceptTag(!editMode);
        editMode = !editMode;
        // Both the adapter's and the activity's selections are emptied on every toggle, so a
        // selection never carries over into the next edit session.
        adapter.selectedPaths.clear();
        selectedPaths.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the distinct date values from the Pcture table, newest id first. It returns null if
     * the query throws; otherwise it returns a list, which is empty when the table has no rows.
     * The cursor is closed after reading.
     */
    public List<Integer> queryDates(){
        List<Integer> dates = new ArrayList<>();
        DbUtils db = DBHelper.getInstance(getApplicationContext());
        Cursor cursor = null;
        try {
            cursor = db.execQuery("SELECT distinct date FROM com_vs98_tsapp_db_Pcture ORDER BY id DESC");
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int item = cursor.getInt(cursor.getColumnIndex("date"));
                dates.add(item);
            }
            cursor.close();
        } else {
            dates = null;
        }
        return dates;
    }

    public void deleteSelected(){
        // Deletes each selected path from a copy of the list, then empties the list; per-item
        // failures are only printed inside deletePicture.
        for (String path : new ArrayList<>(selectedPaths)) {
            deletePicture(path);
        }
        selectedPaths.clear();
    }

    @Override
    protected void onDestroy() {
        super.finishSelf();
        super.onDestroy();
    }
}

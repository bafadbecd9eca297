/*
 * Lists stored push messages ordered by event_time descending in a SwipeRecycleView, and deletes
 * all of them after a confirmation dialog. setupViews does the first load and makes this screen
 * the NotificationUtils push callback, so each new push reloads the whole list from the database.
 * The checkbox listener is wired up but takes no action for any id.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.others.CustomContentAdapter;
import com.vs98.tsapp.others.SwipeRecycleView;
import com.vs98.tsapp.server.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, NotificationUtils.PushMsgCB {
    private TextView backButton;
    private TextView clearButton;
    private SwipeRecycleView recyclerView;
    private CustomContentAdapter adapter;
    private List<custom_content> messages;
    private DbUtils dbUtils;

    private CheckBox googlePushCheck;

    /**
     * Reloads from the database; on a DbException the previous list is kept and handed to the
     * adapter again.
     */
    private void loadMessages() {
        try {
            messages = dbUtils.findAll(Selector.from(custom_content.class).orderBy("event_time", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        adapter.setData(messages);
        adapter.notifyDataSetChanged();
    }

    @Override
    void setupViews() {
        backButton = (TextView) findViewById(R.id.tv_left_title);
        recyclerView = (SwipeRecycleView) findViewById(R.id.msgRecycView);

        googlePushCheck = (CheckBox) findViewById(R.id.googlePushSet);
        googlePushCheck.setOnCheckedChangeListener(this);

        dbUtils = DBHelper.getInstance(this);

        findViewById(R.id.iv_confirm).setVisibility(View.GONE);
        clearButton = (TextView) findViewById(R.id.right_confirm_text);
        clearButton.setText(R.string.msg_center_clear);
        clearButton.setVisibility(View.VISIBLE);

        clearButton.setTextSize(14);
        clearButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title1)).setText(R.string.main_alertmMes);

        Drawable drawable= getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // Draws the back arrow at a quarter of its intrinsic size, so a 96 by 96 icon becomes 24
        // by 24. setCompoundDrawables uses the bounds as given, so they must be set first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 4, drawable.getIntrinsicHeight() / 4);
        backButton.setCompoundDrawables(drawable, null, null, null);

        backButton.setOnClickListener(this);

        // Makes this screen the receiver of new pushes; MainActivity takes the callback back in
        // its onResume.
        NotificationUtils.getInstance().setPushMsgCB(this);

        messages = new ArrayList<>();
        try {
            messages = dbUtils.findAll(Selector.from(custom_content.class).orderBy("event_time", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        adapter = new CustomContentAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setData(messages);
        recyclerView.setAdapter(adapter);
    }

    @Override
    void setLayout() {
        setContentView(R.layout.activity_push_settings);
    }

    /**
     * Deletes every row of the table named in the statement, then reloads so the view shows the
     * result. A failed delete still reloads and shows the old rows.
     */
    public void clearAllMessages() {
        try {
            dbUtils.execNonQuery("DELETE FROM com_vs98_tsapp_bean_custom_content");
        } catch (DbException e) {
            e.printStackTrace();
        }
        loadMessages();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.googlePushSet:
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                finish();
                break;
            case R.id.right_confirm_text:
                // An empty list shows a toast instead of the confirmation dialog.
                if (messages != null && messages.size() == 0) {
                    ToastUtils.showShortToast(R.string.msg_center_empty);
                    break;
                }
                // A new dialog is built on each click. Both buttons dismiss it first, and only the
                // yes button clears the messages.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
                final View dialogView = LayoutInflater.from(this).inflate(R.layout.del_dialog_item, null, false);
                final TextView yesButton = (TextView) dialogView.findViewById(R.id.yes);
                final TextView noButton = (TextView) dialogView.findViewById(R.id.no);
                TextView clearHintText = (TextView) dialogView.findViewById(R.id.hint);
                clearHintText.setText(R.string.msg_center_clear_all);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        clearAllMessages();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void pushMsg(custom_content customContent) {
        // Reloads the whole list for each incoming push rather than inserting the one message.
        loadMessages();
    }
}

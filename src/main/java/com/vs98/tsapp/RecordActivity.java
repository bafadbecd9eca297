/*
 * Edits a device's recording schedule: an on/off switch plus start and close times. loadSettings
 * sends requests 786 and 2134. onDataReceived fills the form from reply 787 and keeps reply 2135
 * as SD card info, which the handler then checks to set tfAvailable. The time popup refuses a
 * start that is not before the close, and posts the accepted time to the handler, which writes the
 * text field. The confirm icon builds an SMsgAVIoctrlGetRecordReq from the form and, only while
 * tfAvailable, sends it as 784; reply 785 shows success and goes back.
 */
package com.vs98.tsapp;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.LoadingDialog;

public class RecordActivity extends BaseSettingActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView leftTitleView;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private TextView startTimeText;
    private TextView closeTimeText;
    private CheckBox recordCheckBox;
    private CppStruct.SMsgAVIoctrlGetSDCardResp sdCardInfo;
    private LoadingDialog loadingDialog;
    /**
     * Starts true so the form works before card info arrives; it becomes false when the card
     * status is TUTK_SD_STATUS_NOTINIT.
     */
    private boolean tfAvailable = true;
    /**
     * Created with the activity on the main thread, so the handler runs there and may touch views;
     * what 1 carries a picked time, and what 0 follows a card reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.what == 1) {
                // The bundle values were stored with putInt, so the cast unboxes an Integer; tag 1
                // targets the start text and any other tag the close text.
                int minute = (int) msg.getData().get("minute");
                int hour = (int) msg.getData().get("hour");
                if (msg.getData().getInt("tag") == 1) {
                    startTimeText.setText(BaojinActivity.formatTime(hour, minute));
                } else {
                    closeTimeText.setText(BaojinActivity.formatTime(hour,
                            minute));
                }
            }
            if (msg.what == 0) {
                // Reads the sdCardInfo that onDataReceived set just before sending message 0;
                // without a card the switch is forced off.
                if (sdCardInfo.status == CppStruct.ENUM_SD_STATUS_TYPE.TUTK_SD_STATUS_NOTINIT) {
                    tfAvailable = false;
                    ToastUtils.showShortToast(R.string.tfSet_noTf);
                    recordCheckBox.setChecked(false);
                }
                else
                {
                    tfAvailable = true;
                }
                // Drops further queued message 0 entries, so back-to-back card replies are applied
                // once.
                removeMessages(msg.what);
            }

        }

    };

    /**
     * Shows a full-screen time popup; tag 1 edits the start time and tag 2 the close time, and
     * only an accepted pick reaches the handler.
     */
    private void showTimePicker(View parentView, final int tag) {
        View view = View.inflate(this, R.layout.dialog_datepicker, null);
        final TimePicker picker = (TimePicker) view
                .findViewById(R.id.TimePicker);
        // 24-hour view, so picked hours run 0 to 23.
        picker.setIs24HourView(true);
        picker.setDescendantFocusability(TimePicker.FOCUS_AFTER_DESCENDANTS);
        picker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable is set so touches outside the popup can dismiss it on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        view.findViewById(R.id.datepicker_btcancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
        view.findViewById(R.id.datepicker_btsure).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Built without padding, e.g. hour 7 and minute 5 give "7:5"; it is then
                        // compared with the two texts through parseMinutes.
                        String pickedTime = picker.getCurrentHour() + ":"
                                + picker.getCurrentMinute();
                        String startText = RecordActivity.this.startTimeText
                                .getText().toString().trim();
                        String closeText = RecordActivity.this.closeTimeText
                                .getText().toString().trim();
                        int startMin = BaojinActivity.parseMinutes(startText);
                        int closeMin = BaojinActivity.parseMinutes(closeText);
                        int pickedMin = BaojinActivity.parseMinutes(pickedTime);
                        // The start must stay strictly before the close: a start at or after the
                        // close, or a close at or before the start, shows same_time and keeps the
                        // popup open.
                        if (tag == 1) {
                            if (pickedMin >= closeMin) {
                                ToastUtils.showShortToast(R.string.same_time);
                                return;
                            }
                        } else if (tag == 2) {
                            if (startMin >= pickedMin) {
                                ToastUtils.showShortToast(R.string.same_time);
                                return;
                            }
                        }
                        popupWindow.dismiss();
                        // The text is not set here; the time goes to the handler as message 1 with
                        // hour, minute and tag.
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();// 存放数据
                        b.putInt("hour", picker.getCurrentHour());
                        b.putInt("minute", picker.getCurrentMinute());
                        b.putInt("tag", tag);
                        msg.setData(b);
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                });
        // Tapping the popup's outer layout closes it without changing either time.
        view.findViewById(R.id.ll_pop).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
    }

    private void sendRecordRequest() {
        // Without a usable card the confirm icon sends nothing and shows nothing.
        if (tfAvailable)
        sendSettingCommand(784,
                CppStruct.toBuffer(buildRecordRequest()));
    }

    @Override
    void setupViews() {
        loadingDialog = new LoadingDialog(this);
        titleView = (TextView) findViewById(R.id.tv_title1);
        findViewById(R.id.iv_right_title).setOnClickListener(this);
        leftTitleView = (TextView) findViewById(R.id.tv_left_title);

        recordCheckBox = (CheckBox) findViewById(R.id.triggerVideotape);
        ImageView confirmView = (ImageView) findViewById(R.id.iv_confirm);
        // Clears the background before the confirm icon is set as the new one.
        confirmView.setBackgroundResource(0);
        confirmView
                .setBackgroundResource(R.drawable.navigation_bar_icons_confirm);
        startTimeText = (TextView) findViewById(R.id.recode_start_time);
        closeTimeText = (TextView) findViewById(R.id.recode_close_time);
        startTimeLayout = (RelativeLayout) findViewById(R.id.starttime);
        endTimeLayout = (RelativeLayout) findViewById(R.id.endtime);
        titleView.setText(R.string.dev_set_list_record_set);
        leftTitleView.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        // While tfAvailable is false, any check is undone with a toast; after that,
        // setChecked(false) on an unchecked box does not call the listener again.
        recordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!tfAvailable) {
                    ToastUtils.showShortToast(R.string.tfSet_noTf);
                    recordCheckBox.setChecked(false);
                }
            }
        });
        Drawable leftImg = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        leftImg.setBounds(0, 0, leftImg.getIntrinsicWidth() / 4,
                leftImg.getIntrinsicHeight() / 4);
        leftTitleView.setCompoundDrawables(leftImg, null, null, null);
    }

    /**
     * Null is ignored; any record type other than OFF checks the switch, and the four time fields
     * are shown through formatTime.
     */
    public void applyRecordSettings(CppStruct.SMsgAVIoctrlGetRecordReq settings) {
        if (settings != null) {
            if (settings.recordType == CppStruct.ENUM_RECORD_TYPE.AVIOTC_RECORDTYPE_OFF) {
                recordCheckBox.setChecked(false);
            } else {
                recordCheckBox.setChecked(true);
            }
            startTimeText.setText(BaojinActivity.formatTime(settings.startHour,
                    settings.startMins));
            closeTimeText.setText(BaojinActivity.formatTime(settings.closeHour,
                    settings.closeMins));
        }
    }

    @Override
    public void onDataReceived(String deviceId, int type, byte[] data) {
        switch (type) {
            case 785:
                CppStruct.SMsgAVIoctrlSetRecordResp setRecordResp = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlSetRecordResp.class);
                // Any reply that parses counts as success; its fields are not read.
                if (setRecordResp != null) {
                    ToastUtils.showShortToast(R.string.set_ok);
                    goBackDelayed();
                }
                break;
            case 787:
                CppStruct.SMsgAVIoctrlGetRecordReq getRecordReq = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlGetRecordReq.class);
                if (getRecordReq != null) {
                    applyRecordSettings(getRecordReq);
                }
                break;
            case 2135:
                // Kept in a field because the handler reads it later on the main thread.
                sdCardInfo = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlGetSDCardResp.class);
                if (sdCardInfo != null) {
                    handler.sendEmptyMessage(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    void setLayout() {
        setContentView(R.layout.activity_record);
    }

    @Override
    protected void loadSettings() {
        // Both requests carry no payload; their replies arrive in onDataReceived.
        sendRequest(786, null);
        sendRequest(2134, null);
    }

    /**
     * Reads both texts as "H:M", and each part must be a number in byte range. E.g. "08:30" gives
     * startHour 8 and startMins 30, while text without a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public CppStruct.SMsgAVIoctrlGetRecordReq buildRecordRequest() {
        CppStruct.SMsgAVIoctrlGetRecordReq request = new CppStruct.SMsgAVIoctrlGetRecordReq();
        String[] startTime = startTimeText.getText().toString().split(":");
        String[] closeTime = closeTimeText.getText().toString().split(":");
        request.startHour = Byte.parseByte(startTime[0]
                .equals("00") ? "0"
                : startTime[0]);
        request.startMins = Byte.parseByte(startTime[1]
                .equals("00") ? "0"
                : startTime[1]);
        request.closeHour = Byte.parseByte(closeTime[0]
                .equals("00") ? "0"
                : closeTime[0]);
        request.closeMins = Byte.parseByte(closeTime[1]
                .equals("00") ? "0"
                : closeTime[1]);
        // Checked means SCHEDULE and unchecked means OFF; the value is narrowed to a byte.
        request.recordType = (byte)
                (recordCheckBox.isChecked() ? CppStruct.ENUM_RECORD_TYPE.AVIOTC_RECORDTYPE_SCHEDULE : CppStruct.ENUM_RECORD_TYPE.AVIOTC_RECORDTYPE_OFF);
        return request;
    }

    public void playEnterAnimation() {
        overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.starttime:
                // Tag 1 edits the start time; the endtime row below uses tag 2 for the close time.
                showTimePicker(startTimeText, 1);
                this.playEnterAnimation();
                break;
            case R.id.endtime:
                showTimePicker(startTimeText, 2);
                break;
            case R.id.tv_left_title:
                onBackPressed();
                break;
            case R.id.iv_right_title:
                // The right title icon saves; the switch and both times are sent together.
                sendRecordRequest();
                break;
            default:
                break;
        }
    }
}

/*
 * Loads a device's alarm configuration into checkboxes, a level spinner and start/close time
 * fields, and sends the edited values back. loadSettings sends code 2178, and onDataReceived fills
 * the views from a code-2179 struct through applyAlarmSettings. A code-2181 struct that parses is
 * treated as a successful save. Saving builds the struct from the current views with buildAlarmReq
 * and sends it with code 2180. Times live as "HH:MM" text in the two TextViews: formatTime writes
 * them, parseMinutes and buildAlarmReq read them back, and the time picker popup updates them
 * through timeHandler.
 */
package com.vs98.tsapp;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.LoadingDialog;
import com.vs98.tsapp.util.ViewInject;
import com.vs98.tsapp.util.ViewInjector;

/**
 * 报警设置界面
 *
 */
public class BaojinActivity extends BaseSettingActivity implements View.OnClickListener {

    private static final String TAG = "BaojinActivity";

    // Views
    @ViewInject(viewId = R.id.tv_title1)
    private TextView titleView;
    @ViewInject(viewId = R.id.iv_right_title,clickable = true)
    private LinearLayout saveButton;
    @ViewInject(viewId = R.id.tv_left_title,clickable = true)
    private TextView backButton;
    @ViewInject(viewId = R.id.level)
    private Spinner levelSpinner;
    @ViewInject(viewId = R.id.on_off)
    private CheckBox enableCheck;
    @ViewInject(viewId = R.id.triggerSpeaker)
    private CheckBox speakerCheck;
    @ViewInject(viewId = R.id.triggerVideotape)
    private CheckBox videotapeCheck;
    @ViewInject(viewId = R.id.triggerMessagePush)
    private CheckBox pushCheck;
    @ViewInject(viewId = R.id.start_time,clickable = true)
    private TextView startTimeView;
    @ViewInject(viewId = R.id.close_time,clickable = true)
    private TextView closeTimeView;
    @ViewInject(viewId = R.id.iv_confirm)
    private ImageView confirmImage;

    // Other
    private LoadingDialog loadingDialog;
    /**
     * Mirrors the enable checkbox as it stood when settings were last applied from the device;
     * toggling the box does not change it.
     */
    private boolean alarmEnabled;
    /**
     * Writes a picked time into the field chosen by "tag": 1 means the start field and any other
     * value the close field. For example, hour 9 and minute 5 become "09:05".
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                int min = (Integer) msg.getData().get("minute");
                int hour = (Integer) msg.getData().get("hour");
                int tag = msg.getData().getInt("tag");
                if (tag == 1) {
                    startTimeView.setText(formatTime(hour, min));
                } else {
                    closeTimeView.setText(formatTime(hour, min));
                }
            }
        }
    };

    /**
     * Converts "H:M" text to minutes since midnight, e.g. "08:30" gives 8*60+30 = 510 and the
     * unpadded "9:5" gives 545. Null or empty text gives 0; text that does not split into two
     * parts logs an error and gives 0; non-numeric parts throw NumberFormatException from
     * Integer.parseInt.
     */
    public static int parseMinutes(String timeStr) {
        int result = 0;
        if (timeStr != null && !timeStr.isEmpty()) {
            String[] timeArrays = timeStr.split(":");
            if (timeArrays.length != 2) {
                Log.e(TAG, "str2Min: 时间字符串格式异常");
            } else {
                int hour = Integer.parseInt(timeArrays[0]);
                int minute = Integer.parseInt(timeArrays[1]);
                result = hour * 60 + minute;
            }
        }
        return result;
    }

    /**
     * Zero-pads both parts to two digits, e.g. (7, 5) gives "07:05". An hour outside 0-23 or a
     * minute outside 0-59 logs an error and returns an empty string.
     */
    public static String formatTime(int hour, int minute) {
        String result = "";
        if (hour <= 23 && hour >= 0 && minute >= 0 && minute <= 59) {
            String minuteText = minute < 10 ? "0" + minute : String.valueOf(minute);
            String hourText = hour < 10 ? "0" + hour : String.valueOf(hour);
            result = hourText + ":" + minuteText;
        } else {
            Log.e(TAG, "formatTime: 参数异常");
        }

        return result;
    }

    /**
     * Opens a full-screen popup with a 24-hour TimePicker preset from the current text of the
     * start field (tag 1) or the close field (tag 2), so that text must already be in "H:M" form
     * for the parse to succeed.
     */
    private void showTimePicker(View anchorView, int tag) {
        // 加载popupWindow的布局文件
        View contentView = View.inflate(this, R.layout.dialog_datepicker, null);
        final TimePicker timePicker = (TimePicker) contentView.findViewById(R.id.TimePicker);
        String[] time = new String[2];
        if (tag == 1)
            time = startTimeView.getText().toString().trim().split(":");
        else if (tag == 2)
            time = closeTimeView.getText().toString().trim().split(":");

        timePicker.setCurrentHour(Integer.parseInt(time[0]));
        timePicker.setCurrentMinute(Integer.parseInt(time[1]));
        timePicker.setIs24HourView(true);//设置为二十四小时制
        timePicker.setDescendantFocusability(TimePicker.FOCUS_AFTER_DESCENDANTS);
        // This later call replaces the earlier focusability setting, so descendants stay blocked.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);//阻止弹出软键盘
        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // 设置popupWindow的背景视图为透明
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置进入和退出的动画
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        //在窗口底部显示popWindow
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

        contentView.findViewById(R.id.datepicker_btcancel).setOnClickListener(new View.OnClickListener()//取消监听
        {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.datepicker_btsure).setOnClickListener(new View.OnClickListener()//确定监听
        {
            @Override
            public void onClick(View v) {
                String pickedTime = timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
                String startText = startTimeView.getText().toString().trim();
                String closeText = closeTimeView.getText().toString().trim();
                int startMin = parseMinutes(startText);
                int closeMin = parseMinutes(closeText);
                int pickedMin = parseMinutes(pickedTime);
                // 比较开始时间和结束时间
                if (tag == 1) {
                    // A new start time must be strictly before the current close time, and a new
                    // close time strictly after the current start time. For example, with the
                    // close time at 18:00 (1080), picking 18:00 as the start gives 1080 >= 1080,
                    // so a toast shows and the popup stays open.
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
                // 使用handler通知数据已经更改
                Message msg = timeHandler.obtainMessage();
                // The picker's hour, minute and tag travel under the Bundle keys that timeHandler
                // reads; the field itself changes only when the handler runs.
                Bundle bundle = new Bundle();
                bundle.putInt("hour", timePicker.getCurrentHour());
                bundle.putInt("minute", timePicker.getCurrentMinute());
                bundle.putInt("tag", tag);
                msg.setData(bundle);
                timeHandler.sendMessage(msg);
            }
        });
        // Tapping the ll_pop view also closes the popup, without applying the picked time.
        contentView.findViewById(R.id.ll_pop).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    void setupViews() {
        loadingDialog = new LoadingDialog(this);
        // Binds every @ViewInject field; the lines below dereference those fields, so this call
        // must come first.
        ViewInjector.injectViews(this);
        confirmImage.setBackgroundResource(R.drawable.transparent_bg);
        // This second background call replaces the first.
        confirmImage.setBackgroundResource(R.drawable.navigation_bar_icons_confirm);
        final Drawable backIcon = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // Scales the back icon to a quarter of its intrinsic size, e.g. 96x96 becomes 24x24.
        backIcon.setBounds(0, 0, backIcon.getIntrinsicWidth() / 4, backIcon.getIntrinsicHeight() / 4);
        backButton.setCompoundDrawables(backIcon, null, null, null);
        // Spinner positions 0-4 map to these five labels in order, and that position is exchanged
        // with the device as the alarm level in applyAlarmSettings and buildAlarmReq.
        final String[] levelStrings = new String[]{getResources().getString(R.string.alertSet_veryLow)
                , getResources().getString(R.string.alertSet_low)
                , getResources().getString(R.string.alertSet_mid)
                , getResources().getString(R.string.alertSet_high)
                , getResources().getString(R.string.alertSet_veryHigh)};
        titleView.setText(R.string.dev_set_list_aler_set);
        saveButton.setOnClickListener(this);
        ArrayAdapter<String> levelAdapter = new ArrayAdapter<>(this, R.layout.spinnerview, levelStrings);
        levelAdapter.setDropDownViewResource(R.layout.spinnerview);
        levelSpinner.setAdapter(levelAdapter);
    }

    public void applyAlarmSettings(CppStruct.SMsgAVIoctrlMDAlarmReq alarm){
        // Each byte flag counts as on only when it equals 1. The level is used directly as the
        // spinner position, and the times go through formatTime, so an out-of-range hour or minute
        // leaves that field empty.
        enableCheck.setChecked(alarm.enable == 1);
        levelSpinner.setSelection(alarm.level);
        speakerCheck.setChecked(alarm.trigAudioOut == 1);
        videotapeCheck.setChecked(alarm.trigRecord == 1);
        pushCheck.setChecked(alarm.trigMsgPush == 1);
        startTimeView.setText(formatTime(alarm.startHour, alarm.startMins));
        closeTimeView.setText(formatTime(alarm.closeHour, alarm.closeMins));
        if (enableCheck.isChecked()) {
            alarmEnabled = true;
        } else {
            alarmEnabled = false;
        }
    }

    @Override
    public void onDataReceived(String devId, int type, byte[] data) {
        switch (type) {
            case 2179:
                CppStruct.SMsgAVIoctrlMDAlarmReq alarm = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlMDAlarmReq.class);
                // A reply that fails to parse shows an error through the loading dialog instead of
                // changing any view.
                if (alarm != null) {
                    applyAlarmSettings(alarm);
                } else {
                    loadingDialog.showShortMessage(R.string.peizi_err);
                }

                break;
            case 2181:
                CppStruct.SMsgAVIoctrlMDAlarmReq reply = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlMDAlarmReq.class);
                // Only whether the reply parses matters here: any parsable struct counts as a
                // successful save and goBackDelayed follows; otherwise a failure toast shows.
                if (reply != null) {
                    ToastUtils.showShortToast(R.string.set_ok);
                    goBackDelayed();
                } else {
                    ToastUtils.showShortToast(R.string.configSSID_setFail);
                }

                break;
            default:
                // Any other code is only logged.
                Log.e(TAG, "onCfgMsg: 未知配置码 " + type);
                break;
        }
    }

    @Override
    void setLayout() {
        setContentView(R.layout.baojin_setting);
    }

    @Override
    protected void loadSettings() {
        sendRequest(2178, null);
    }

    /**
     * Reads the current views into a new struct: each checkbox becomes byte 1 or 0, the level is
     * the spinner position, and each time part is parsed from the "HH:MM" text, e.g. "07:30" gives
     * hour 7 and minute 30. Both fields must hold such text, because a field without a colon makes
     * the [1] index access throw.
     */
    public CppStruct.SMsgAVIoctrlMDAlarmReq buildAlarmReq(){
        CppStruct.SMsgAVIoctrlMDAlarmReq alarmReq = new CppStruct.SMsgAVIoctrlMDAlarmReq();
        alarmReq.enable = (byte) (enableCheck.isChecked() ? 1 : 0);
        alarmReq.level = (byte) levelSpinner.getSelectedItemPosition();
        alarmReq.trigAudioOut = (byte) (speakerCheck.isChecked() ? 1 : 0);
        alarmReq.trigRecord = (byte) (videotapeCheck.isChecked() ? 1 : 0);
        alarmReq.trigMsgPush = (byte) (pushCheck.isChecked() ? 1 : 0);
        String[] start = startTimeView.getText().toString().split(":");
        String[] close = closeTimeView.getText().toString().split(":");
        alarmReq.startHour = Byte.parseByte(start[0].equals("00") ? "0" : start[0]);
        alarmReq.startMins = Byte.parseByte(start[1].equals("00") ? "0" : start[1]);
        alarmReq.closeHour = Byte.parseByte(close[0].equals("00") ? "0" : close[0]);
        alarmReq.closeMins = Byte.parseByte(close[1].equals("00") ? "0" : close[1]);
        return alarmReq;
    }

    public void applyTransition(){
        // Applies the ac_st_in/ac_st_out animation pair to the pending window transition.
        overridePendingTransition(R.anim.ac_st_in,R.anim.ac_st_out);
    }

    @Override
    public void onClick(View v) {
        // Both starttime and start_time open the start picker, and both endtime and close_time
        // open the close picker; only the start branch also applies the opening animation.
        switch (v.getId()) {
            case R.id.start_time:
            case R.id.starttime:
                showTimePicker(startTimeView, 1);
                applyTransition();
                break;
            case R.id.endtime:
            case R.id.close_time:
                showTimePicker(closeTimeView, 2);
                break;
            case R.id.tv_left_title:
                onBackPressed();
                break;
            case R.id.iv_right_title:
                // The current view state is sent as is; the start-before-close rule is checked in
                // the time picker, not here.
                sendSettingCommand(2180, CppStruct.toBuffer(buildAlarmReq()));
                break;
            default:
                break;
        }
    }
}

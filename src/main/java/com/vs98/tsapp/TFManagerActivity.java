/*
 * Shows an SD card's state, total size and free size for a device, and lets the user format the
 * card. loadSettings sends code 2134. A 2135 reply is parsed and posted to MessageHandler as
 * message 1, so handleSdState updates the views on the handler's thread. A message 1 with no
 * parsed object makes handleSdState send 2134 again, and that is how polling works: after a format
 * request, and while the card reports formatting, each reply queues the next message 1. sdStatus
 * keeps the last reported status and gates the format button. The handler is cleared and nulled in
 * onDestroy, and after that replies are dropped.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.manager.tutk.CppStruct;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class TFManagerActivity extends BaseSettingActivity implements View.OnClickListener {

    private static final String TAG = TFManagerActivity.class.getSimpleName();
    private TextView stateText;
    private TextView sizeText;
    private TextView availableText;
    private Button formatButton;
    /**
     * True from the moment a format is requested until a reply reports status OK. While it is set,
     * handleSdState keeps polling.
     */
    private boolean formatting;
    private TextView leftTitleView;
    private MessageHandler handler;

    /**
     * Last status from a parsed reply; it stays 0 until the first reply arrives.
     */
    private int sdStatus;

    @Override
    void setupViews() {
        // The no-argument Handler binds to the looper of the thread running setupViews, so its
        // messages are processed there.
        handler = new MessageHandler(this);
        ((TextView) findViewById(R.id.tv_title1)).setText(R.string.dev_set_list_tf_manager);
        sizeText = (TextView) findViewById(R.id.sd_size);
        availableText = (TextView) findViewById(R.id.available_size);
        leftTitleView = (TextView) findViewById(R.id.tv_left_title);
        leftTitleView.setOnClickListener(this);
        findViewById(R.id.iv_right_title).setVisibility(View.INVISIBLE);
        formatButton = (Button) findViewById(R.id.sdFormat);
        // The button starts with no listener. Only a status reply of OK, not-formatted or
        // format-done attaches one.
        formatButton.setOnClickListener(null);
        formatButton.setBackgroundResource(R.drawable.bg_type_select);
        final Drawable drawable = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 4, drawable.getIntrinsicHeight() / 4);
        leftTitleView.setCompoundDrawables(drawable, null, null, null);
        stateText = (TextView) findViewById(R.id.sd_state);
    }

    @Override
    public void onDataReceived(String devId, int msgType, byte[] msgBuf) {
        switch (msgType) {
            case 2135:
                CppStruct.SMsgAVIoctrlGetSDCardResp getSDCardResp = CppStruct.fromBuffer(msgBuf, CppStruct.SMsgAVIoctrlGetSDCardResp.class);
                // handler is null after onDestroy, so a late reply is dropped here instead of
                // touching finished views. The parsed object is posted even when it is null, and
                // handleSdState treats null as a cue to ask again.
                if (handler != null) {
                    final Message message = handler.obtainMessage();
                    message.obj = getSDCardResp;
                    message.what = 1;
                    handler.sendMessage(message);
                }
                break;
        }
    }


    @Override
    void setLayout() {
        setContentView(R.layout.activity_tf_manager);
    }

    @Override
    protected void loadSettings() {
        sendRequest(2134, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sdFormat:
                // Formatting is offered for a ready card (1) and for one not yet formatted (2);
                // the button can still be clickable in state 3, which shows an error instead.
                if (sdStatus != CppStruct.ENUM_SD_STATUS_TYPE.TUTK_SD_STATUS_OK && sdStatus != CppStruct.ENUM_SD_STATUS_TYPE.TUTK_SD_STATUS_NOTFORMAT) {
                    ToastUtils.showShortToast(R.string.sd_error);
                    return;
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(TFManagerActivity.this, R.style.dialog);
                final View dialogView = LayoutInflater.from(this).inflate(R.layout.del_dialog_item, null, false);
                final TextView yes = (TextView) dialogView.findViewById(R.id.yes);
                final TextView no = (TextView) dialogView.findViewById(R.id.no);
                final TextView hint = (TextView) dialogView.findViewById(R.id.hint);
                hint.setText(R.string.format_info);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Format request for storage 0 with a 4-byte zeroed reserved field,
                        // serialized by CppStruct and sent with code 896.
                        CppStruct.SMsgAVIoctrlFormatExtStorageReq request = new CppStruct.SMsgAVIoctrlFormatExtStorageReq();
                        request.storage = 0;
                        request.reserved = new byte[4];
                        sendSetting(896, CppStruct.toBuffer(request));
                        formatting = true;
                        // Pending messages are cleared first so that the empty message 1 below
                        // starts a single poll chain. Its null obj makes handleSdState request
                        // status with 2134.
                        handler.removeCallbacksAndMessages(null);
                        handler.sendEmptyMessage(1);
                        stateText.setText(R.string.formating);
                        // The button stays disabled until a later status reply re-attaches the
                        // listener.
                        formatButton.setOnClickListener(null);
                        formatButton.setBackgroundResource(R.drawable.bg_type_select);
                    }
                });
                dialog.show();
                break;
            case R.id.tv_left_title:
                onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued messages stops the poll chain, and nulling the field makes
        // onDataReceived ignore later replies.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    private static class MessageHandler extends Handler {

        /**
         * Held weakly so that a queued or delayed message does not keep a destroyed activity
         * reachable. A cleared reference turns the message into a no-op.
         */
        private WeakReference<TFManagerActivity> activityRef;

        public MessageHandler(TFManagerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final TFManagerActivity activity = activityRef.get();
            if (activity == null) return;

            // 更新SD卡状态信息
            activity.handleSdState(msg);
        }
    }

    /**
     * Message 2 blanks the sizes and closes the screen. Message 1 carries either a parsed reply or
     * nothing. With nothing, it re-requests status with 2134. With a reply, it records sdStatus
     * and sets the text and the format button's listener per status.
     */
    private void handleSdState(Message message) {
        switch (message.what) {
            case 2:
                stateText.setText("");
                availableText.setText("0.0G");
                sizeText.setText("0.0G");
                finish();
                break;
            case 1:
                CppStruct.SMsgAVIoctrlGetSDCardResp getSDCardResp = (CppStruct.SMsgAVIoctrlGetSDCardResp) message.obj;
                if (getSDCardResp == null) {
                    sendRequest(2134, null);
                } else {
                    sdStatus = getSDCardResp.status;
                    switch (getSDCardResp.status) {
                        case CppStruct.ENUM_SD_STATUS_TYPE.TUTK_SD_STATUS_NOTINIT:
                            stateText.setText(R.string.tfSet_noTf);
                            formatButton.setOnClickListener(null);
                            formatButton.setBackgroundResource(R.drawable.bg_type_select);
                            break;
                        case CppStruct.ENUM_SD_STATUS_TYPE.TUTK_SD_STATUS_OK:
                            stateText.setText(R.string.tfSet_normal);
                            // formatSize divides the reported values by 1024 for display.
                            sizeText.setText(formatSize(getSDCardResp.size));
                            availableText.setText(formatSize(getSDCardResp.free));
                            // Reaching OK ends a format run, which stops the extra polling at the
                            // end of this method.
                            formatting = false;
                            formatButton.setOnClickListener(this);
                            formatButton.setBackgroundResource(R.drawable.select_tsapp_btn);
                            break;
                        case CppStruct.ENUM_SD_STATUS_TYPE.TUTK_SD_STATUS_NOTFORMAT:
                            stateText.setText(R.string.tfSet_noFormat);
                            formatButton.setOnClickListener(this);
                            formatButton.setBackgroundResource(R.drawable.select_tsapp_btn);
                            break;
                        case CppStruct.ENUM_SD_STATUS_TYPE.TUTK_SD_STATUS_FORMAT_OK:
                            stateText.setText(R.string.format_done);
                            formatButton.setOnClickListener(this);
                            formatButton.setBackgroundResource(R.drawable.select_tsapp_btn);
                            // Queues an immediate poll so the card's state after formatting is
                            // fetched again. Because formatting stays true, the hasMessages check
                            // below then adds no second poll.
                            handler.sendEmptyMessage(1);
                            formatButton.setOnClickListener(this);
                            formatButton.setBackgroundResource(R.drawable.select_tsapp_btn);
                            break;
                        case CppStruct.ENUM_SD_STATUS_TYPE.TUTK_SD_STATUS_READONLY:
                            stateText.setText(R.string.tfSet_readOnly);
                            break;
                        case CppStruct.ENUM_SD_STATUS_TYPE.TUTK_SD_STATUS_FORMATING:
                            formatButton.setOnClickListener(null);
                            formatButton.setBackgroundResource(R.drawable.bg_type_select);
                            // formating2 is a format string filled with the progress value from
                            // the reply.
                            stateText.setText(String.format(getString(R.string.formating2), getSDCardResp.format_process));
                            // Polls again after 1 ms. Each reply in this state queues the next
                            // request, so polling continues until a different status arrives.
                            handler.sendEmptyMessageDelayed(1, 1);
                            break;
                        default:
                            stateText.setText(R.string.tfSet_noTf);
                            formatButton.setOnClickListener(null);
                            formatButton.setBackgroundResource(R.drawable.bg_type_select);
                            // Unrecognised statuses also keep polling with the same 1 ms delay.
                            handler.sendEmptyMessageDelayed(1, 1);
                            break;
                    }

                    // While formatting, a reply that queued no poll of its own queues one, so
                    // exactly one request follows each reply until status 1 clears the flag.
                    if (formatting && !handler.hasMessages(1)) {
                        handler.sendEmptyMessageDelayed(1, 1);
                    }
                }
                break;
        }
    }

    /**
     * Divides by 1024 as a float and prints two decimals with a literal G suffix. For example,
     * 30436 gives 29.72265625 and prints "29.72G", and 0 prints "0.00G".
     */
    public static String formatSize(int sizeMb) {
        final DecimalFormat df = new DecimalFormat("0.00G");
        return df.format((float) sizeMb / 1024);
    }
}

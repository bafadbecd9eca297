/*
 * Shows two checkboxes for a device's audio input and output and keeps them in step with the
 * device. loadSettings sends code 2182, and a 2183 reply is parsed into an audio-device struct
 * whose enableIn and enableOut flags set the boxes. The right title button packs the boxes into
 * the same struct type and sends it as code 2184. A 2185 reply shows a success toast and leaves
 * the screen after a delay.
 */
package com.vs98.tsapp;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.util.ViewInjector;
import com.vs98.tsapp.util.ViewInject;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.LoadingDialog;

public class SoundSettingActivity extends BaseSettingActivity implements View.OnClickListener {


    @ViewInject(viewId = R.id.sound_in)
    private CheckBox soundIn;
    @ViewInject(viewId = R.id.sound_out)
    private CheckBox soundOut;
    @ViewInject(viewId = R.id.tv_title1)
    TextView titleText;

    @ViewInject(viewId = R.id.iv_confirm)
    ImageView confirmIcon;

    @ViewInject(viewId = R.id.iv_right_title, clickable = true)
    LinearLayout rightTitle;

    @ViewInject(viewId = R.id.tv_left_title, clickable = true)
    TextView leftTitle;

    /**
     * Created in setupViews and used here only to show a short error when a 2183 reply cannot be
     * parsed.
     */
    private LoadingDialog toaster;

    @Override
    void setLayout() {
        setContentView(R.layout.activity_sound_setting);
    }

    @Override
    public void onDataReceived(String devId, int msgType, byte[] msgBuf) {
        switch (msgType) {
            case 2183:
                CppStruct.SMsgAVIoctrlAudioDevice audioDevice = CppStruct.fromBuffer(msgBuf, CppStruct.SMsgAVIoctrlAudioDevice.class);
                // A null result means the buffer did not parse, so the boxes keep their current
                // state and an error is shown instead.
                if (audioDevice == null) {
                    toaster.showShortMessage(R.string.peizi_err);
                } else {
                    // A flag counts as on only when it equals exactly 1, so any other byte
                    // unchecks the box.
                    soundIn.setChecked(audioDevice.enableIn == 1);
                    soundOut.setChecked(audioDevice.enableOut == 1);
                }
                break;
            case 2185:
                ToastUtils.showShortToast(R.string.set_ok);
                goBackDelayed();
                break;
            default:
                Log.e("SoundSettingActivity", "onCfgMsg: 未知配置码 " + msgType);
        }
    }

    @Override
    protected void loadSettings() {
        sendRequest(2182, null);
    }

    @Override
    void setupViews() {
        // Injection must run before the lines below, because they dereference the injected views.
        ViewInjector.injectViews(this);
        toaster = new LoadingDialog(this);
        rightTitle.setOnClickListener(this);
        titleText.setText(R.string.dev_set_list_sound_set);
        final Drawable drawable = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // The chevron is scaled to a quarter of its intrinsic size. setBounds is needed because
        // setCompoundDrawables draws with whatever bounds the drawable already has.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 4, drawable.getIntrinsicHeight() / 4);
        leftTitle.setCompoundDrawables(drawable, null, null, null);
        confirmIcon.setBackgroundResource(R.drawable.transparent_bg);
        confirmIcon.setBackgroundResource(R.drawable.navigation_bar_icons_confirm);
    }

    protected CppStruct.SMsgAVIoctrlAudioDevice buildRequest() {
        CppStruct.SMsgAVIoctrlAudioDevice requestMessage = new CppStruct.SMsgAVIoctrlAudioDevice();
        // Each checkbox maps to 1 when checked and 0 when not, e.g. input checked and output
        // unchecked gives enableIn 1 and enableOut 0.
        requestMessage.enableIn = (byte) (soundIn.isChecked() ? 1 : 0);
        requestMessage.enableOut = (byte) (soundOut.isChecked() ? 1 : 0);
        return requestMessage;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                onBackPressed();
                break;
            case R.id.iv_right_title:
                sendSettingCommand(2184, CppStruct.toBuffer(buildRequest()));
                break;
        }
    }
}

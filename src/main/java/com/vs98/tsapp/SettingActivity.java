/*
 * Settings screen for the whole app, with two checkboxes kept in SettingsCache (push and device
 * network info), three switches mirrored into static fields of MyAppLication and saved through
 * ImagePathUtils.saveBoolean, and an update check. setupViews restores the checkboxes before
 * attaching this activity as their listener, so restoring them does not re-run push registration.
 * The three switches get their listeners first and are restored afterwards, so a true value passes
 * through its listener and is written back unchanged. onCheckedChanged and onClick then handle the
 * user's changes.
 */
package com.vs98.tsapp;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.vs98.tsapp.manager.PushRegistrar;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.DialogUtils;
import com.vs98.tsapp.util.ImagePathUtils;
import com.vs98.tsapp.util.SettingsCache;
import com.vs98.tsapp.widget.SwitchButton;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView titleView;
    private RelativeLayout updateLayout;
    private CheckBox pushCheck;
    private CheckBox devNetInfoCheck;
    private CheckBox flowCheck;

    private SwitchButton baojinSwitch;
    private SwitchButton baojinSoundSwitch;

    @Override
    void setupViews() {
        titleView = (TextView) findViewById(R.id.tv_left_title);
        Drawable backIcon = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // setCompoundDrawables draws with the bounds given, so the icon appears at a quarter of
        // its intrinsic size; for example, a 96-pixel icon is drawn 24 pixels square.
        backIcon.setBounds(0, 0, backIcon.getIntrinsicWidth() / 4, backIcon.getIntrinsicHeight() / 4);
        titleView.setCompoundDrawables(backIcon, null, null, null);
        updateLayout = (RelativeLayout) findViewById(R.id.update);
        updateLayout.setOnClickListener(this);
        pushCheck = (CheckBox) findViewById(R.id.baiDuPushSet);
        devNetInfoCheck = (CheckBox) findViewById(R.id.devNetInfoViewSet);
        // Push defaults to on and network info to off when nothing has been stored yet.
        pushCheck.setChecked(SettingsCache.getInstance(this).getBoolean("baidu_push_enable", true));
        devNetInfoCheck.setChecked(SettingsCache.getInstance(this).getBoolean("devNetInfoViewSet_enable", false));
        pushCheck.setOnCheckedChangeListener(this);
        devNetInfoCheck.setOnCheckedChangeListener(this);
        findViewById(R.id.iv_right_title).setVisibility(View.INVISIBLE);

        TextView titleText = (TextView) findViewById(R.id.tv_title1);
        titleText.setText(R.string.main_appSet);
        titleView.setOnClickListener(this);

        flowCheck = (CheckBox) findViewById(R.id.flow_switch);
        baojinSwitch = (SwitchButton) findViewById(R.id.baojin_switch);
        baojinSoundSwitch = (SwitchButton) findViewById(R.id.baojin_sound_switch);

        flowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyAppLication.flowEnabled = isChecked;
                ImagePathUtils.saveBoolean(SettingActivity.this, "key_flow",
                        isChecked);
            }
        });

        baojinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyAppLication.alarmEnabled = isChecked;
                ImagePathUtils.saveBoolean(SettingActivity.this, "key_baojin",
                        isChecked);
            }
        });

        baojinSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyAppLication.alarmSoundEnabled = isChecked;
                ImagePathUtils.saveBoolean(SettingActivity.this, "key_baojin_sound",
                        isChecked);
            }
        });

        // Only true values are restored; a false field leaves the switch in its layout state.
        if (MyAppLication.flowEnabled) {
            flowCheck.setChecked(true);
        }

        if (MyAppLication.alarmEnabled) {
            baojinSwitch.setChecked(true);
        }

        if (MyAppLication.alarmSoundEnabled) {
            baojinSoundSwitch.setChecked(true);
        }
    }

    @Override
    void setLayout() {
        setContentView(R.layout.fragment5);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            case R.id.baiDuPushSet:
                SettingsCache.getInstance(this).putBoolean("baidu_push_enable", isChecked);
                // Turning push off stops the Baidu service, unregisters every device and then
                // registers the client again. Turning it on registers first and then registers
                // every device. Both branches call register, so it runs on every change.
                if (!isChecked) {
                    PushManager.stopWork(this);
                    PushRegistrar.getInstance().unregisterAllDevices();
                    PushRegistrar.getInstance().register(this);
                } else {
                    PushRegistrar.getInstance().register(this);
                    PushRegistrar.getInstance().registerAllDevices();
                }
                break;
            case R.id.devNetInfoViewSet:
                SettingsCache.getInstance(this).putBoolean("devNetInfoViewSet_enable", isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.update:
                // On a mobile data connection the user must confirm in a dialog before checkUpdate
                // runs, and choosing no does nothing. On any other connection the check starts at
                // once.
                if (AppUtils.isMobileConnected(this)) {
                    DialogUtils.showResDialog(SettingActivity.this, R.string.local_playback_list_hint,
                            R.string.app_set_no_wifi_update_hint,
                            R.string.set_sure, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppUtils.checkUpdate(SettingActivity.this, null);
                                }
                            }, R.string.no, null, null);
                } else {
                    AppUtils.checkUpdate(this, null);
                }
                break;
            case R.id.tv_left_title:
                // The title view carries the back arrow, so tapping it acts as back.
                onBackPressed();
                break;

            default:
                break;
        }
    }
}

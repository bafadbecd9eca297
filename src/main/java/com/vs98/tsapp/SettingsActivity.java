/*
 * Device settings menu in which each row opens a device screen, forwards the caller's "devID"
 * extra and uses the same slide animation. setupViews decides whether the Wi-Fi configuration row
 * shows, and which screen it opens, from the capacity reported for that device and the phone's
 * current network name. onClick reads the useOldWifiConf flag set there. When the device or its
 * capacity is unknown, the row keeps its layout visibility and opens WifiConfActivity.
 */
package com.vs98.tsapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.manager.tutk.CppStruct;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView leftTitle;
    private RelativeLayout recordLayout;
    private RelativeLayout wifiConfLayout;
    private boolean useOldWifiConf;
    private LinearLayout rightTitle;
    private RelativeLayout baojinLayout;
    private RelativeLayout soundLayout;
    private RelativeLayout tfLayout;
    private RelativeLayout timeLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout firmwareLayout;

    @Override
    void setupViews() {
        titleView = (TextView) findViewById(R.id.tv_title1);
        recordLayout = (RelativeLayout) findViewById(R.id.record);
        wifiConfLayout = (RelativeLayout) findViewById(R.id.wifiConf);
        wifiConfLayout.setOnClickListener(this);
        titleView.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        rightTitle = (LinearLayout) findViewById(R.id.iv_right_title);
        rightTitle.setOnClickListener(this);

        leftTitle = (TextView) findViewById(R.id.tv_left_title);
        Drawable backIcon = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        backIcon.setBounds(0, 0, backIcon.getIntrinsicWidth() / 4, backIcon.getIntrinsicHeight() / 4);
        leftTitle.setCompoundDrawables(backIcon, null, null, null);
        leftTitle.setOnClickListener(this);

        baojinLayout = (RelativeLayout) findViewById(R.id.baojin);
        baojinLayout.setOnClickListener(this);

        soundLayout = (RelativeLayout) findViewById(R.id.sound);
        soundLayout.setOnClickListener(this);

        tfLayout = (RelativeLayout) findViewById(R.id.tf_manager);
        tfLayout.setOnClickListener(this);

        timeLayout = (RelativeLayout) findViewById(R.id.time_setting);
        timeLayout.setOnClickListener(this);

        passwordLayout = (RelativeLayout) findViewById(R.id.password_manager);
        passwordLayout.setOnClickListener(this);

        firmwareLayout = (RelativeLayout) findViewById(R.id.firmware_manager);
        firmwareLayout.setOnClickListener(this);

        // The right-hand title control is hidden, and its clicks fall through to the default case
        // in onClick.
        rightTitle.setVisibility(View.INVISIBLE);
        rightTitle.setOnClickListener(this);
        titleView.setText(R.string.dev_set);
        titleView.setOnClickListener(this);

        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WifiManager returns the SSID wrapped in double quotes when it decodes as UTF-8, which is
        // why the substring below drops the first and last characters.
        String connectedSSID = wifi.getConnectionInfo().getSSID();

        DeviceManager.DeviceInfo info = DeviceManager.getInstance().getDevice(getIntent().getStringExtra("devID"));

        CppStruct.SMsgAVIoctrlGetCapacityResp capacity = null;
        if (info != null) {
            capacity = info.getCapacity();
        }
        // 判断是否使用新UI
        if (capacity != null) {
            long version;
            try {
                // A version that does not parse as a number becomes 0, so it counts as older than
                // the cutoff.
                version = Long.valueOf(capacity.getVersion());
            } catch (Exception e) {
                version = 0;
            }

            // 版本号格式：年月日时分秒
            if (capacity.manufacture == 0 && version < 20171128000000L) {
                if (connectedSSID.substring(1, connectedSSID.length() - 1).startsWith("IPcam")) {
                    wifiConfLayout.setVisibility(View.VISIBLE);
                    useOldWifiConf = true;
                } else {
                    wifiConfLayout.setVisibility(View.GONE);
                }
            } else {
                wifiConfLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    void setLayout() {
        setContentView(R.layout.activity_settings);
    }

    /**
     * Called after each startActivity so every opened screen slides in with the same animation
     * pair.
     */
    public void animateTransition() {
        overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The extra is forwarded with getSerializableExtra, so whatever type the caller stored
        // under "devID" reaches the next screen unchanged.
        Intent intent = new Intent();
        intent.putExtra("devID", getIntent().getSerializableExtra("devID"));
        switch (id) {
            case R.id.wifiConf:
                // useOldWifiConf is true only after setupViews found an old device on an "IPcam"
                // network.
                if (useOldWifiConf) {
                    intent.setClass(this, WifiConf.class);
                } else {
                    intent.setClass(this, WifiConfActivity.class);
                }
                startActivity(intent);
                animateTransition();
                break;
            case R.id.baojin:
                intent.setClass(this, BaojinActivity.class);
                startActivity(intent);
                animateTransition();
                break;
            case R.id.record:
                intent.setClass(this, RecordActivity.class);
                startActivity(intent);
                animateTransition();
                break;
            case R.id.sound:
                intent.setClass(this, SoundSettingActivity.class);
                startActivity(intent);
                animateTransition();
                break;
            case R.id.tf_manager:
                intent.setClass(this, TFManagerActivity.class);
                startActivity(intent);
                animateTransition();
                break;
            case R.id.time_setting:
                intent.setClass(this, TimenSettingActivity.class);
                startActivity(intent);
                animateTransition();
                break;
            case R.id.password_manager:
                intent.setClass(this, PasswdManagerActivity.class);
                startActivity(intent);
                animateTransition();
                break;
            case R.id.firmware_manager:
                intent.setClass(this, FWManagerActivity.class);
                startActivity(intent);
                animateTransition();
                break;
            case R.id.tv_left_title:
                finishWithAnim();
                break;
            default:
                break;
        }
    }
}

/*
 * Sends the user on to device Wi-Fi setup. toConnectWiFi opens WifiListActivity with innerConf set
 * when the phone's current SSID contains "IPcam", and opens the system Wi-Fi settings otherwise.
 */
package com.vs98.tsapp;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

public class WifiConf extends TsclientBaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_wifi_conf;
    }

    @Override
    public void initView() {
        super.setMiddleText(R.string.connect_dev_info);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initListener() {

    }

    public void toConnectWiFi(View v) {
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo info = wifiManager.getConnectionInfo();

        // A plain substring test, so any network whose name includes "IPcam" counts.
        if (info.getSSID().contains("IPcam")) {
            Intent intent = new Intent();
            intent.setClass(this, WifiListActivity.class);
            intent.putExtra("innerConf", true);
            startActivity(intent);
        } else {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
}

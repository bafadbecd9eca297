/*
 * Offers three ways to add a camera, each a click handler taking a View. APAction opens WifiConf,
 * while IntranetAction and QRAction both open WifiListActivity and differ only in that
 * IntranetAction sets the "innerConf" extra to true. initView sets the title and looks up the
 * apAction layout.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

public class AddCameraOptionActivity extends TsclientBaseActivity {

    private RelativeLayout apActionView;

    public void APAction(View v){
        startActivity(new Intent(this, WifiConf.class));
    }

    public void IntranetAction(View v){
        Intent intent = new Intent();
        intent.setClass(this, WifiListActivity.class);
        intent.putExtra("innerConf", true);
        startActivity(intent);
    }

    public void QRAction(View v){
        startActivity(new Intent(this, WifiListActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_camera_option;
    }

    @Override
    public void initView() {
        super.setMiddleText(R.string.wifi_conf);
        this.apActionView = (RelativeLayout) findViewById(R.id.apAction);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initListener() {

    }
}

/*
 * Add-device screen whose one action, jumpToConfAct, opens WifiListActivity with the "innerConf"
 * extra set to true; of the lifecycle hooks, only initView does anything, setting the title.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.view.View;

public class AddCameraActivity extends TsclientBaseActivity {


    @Override
    public int getLayoutId() {
        return R.layout.activity_add_camera;
    }

    @Override
    public void initView() {
        super.setMiddleText(R.string.add_dev);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initListener() {

    }

    public void jumpToConfAct(View view){
        Intent intent = new Intent();
        intent.setClass(this, WifiListActivity.class);
        intent.putExtra("innerConf", true);
        startActivity(intent);
    }
}

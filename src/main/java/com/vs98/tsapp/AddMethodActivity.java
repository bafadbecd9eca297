/*
 * Lets the user add a device either by scanning a QR code or by searching the local network.
 * btnScanQROption starts CaptureActivity for request code 4, and onActivityResult parses the
 * returned "codedContent" text with AppUtils.parseQRCode. jumpToInnerSearch opens
 * InnerNetSearchActivity.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.util.AppUtils;
import com.zxing.android.CaptureActivity;

public class AddMethodActivity extends TsclientBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_method;
    }

    @Override
    public void initView() {
        super.setMiddleText(R.string.add_dev);
    }

    public void btnScanQROption(View v){
        startActivityForResult(new Intent(this,CaptureActivity.class),4);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initListener() {

    }

    public void jumpToInnerSearch(View v){
        startActivity(new Intent(this,InnerNetSearchActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or one with no data is ignored.
        if(requestCode == 4 && resultCode == RESULT_OK && data != null){
            String[] split = AppUtils.parseQRCode(data.getStringExtra("codedContent"));
            // Only a three-part result with non-empty first and third parts is forwarded, as a
            // String array under the extra key "1"; an empty middle part still passes.
            if (split != null && split.length == 3 && !split[0].isEmpty() && !split[2].isEmpty()) {
                Intent intent = new Intent();
                intent.setClass(this, ModifyDevActivity.class);
                intent.putExtra("1", split);
                startActivity(intent);
            } else {
                ToastUtils.showShortToast(R.string.scan_noUserCode);
            }
        }
    }
}

/*
 * Form for adding a device by ID and credentials, opened with the ID in the "0" extra. The confirm
 * icon runs connectDevice, which rejects an empty user or password and refuses an ID already in
 * the local database. It then registers the device with DeviceManager and starts connecting. Two
 * seconds later the connection's error code decides between an error tip and opening
 * APdevListActivity for that ID, and handler message 0 closes the loading dialog in both paths.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.others.LoadingDialog;

public class ConnectActivity extends TsclientBaseActivity {
    private String devId;

    private EditText devIdEdit;
    private EditText nameEdit;
    private EditText userEdit;
    private EditText passEdit;

    private LoadingDialog loadingDialog;
    private DeviceManager deviceManager = DeviceManager.getInstance();

    /**
     * Message 0 is the only one acted on; it dismisses the loading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadingDialog.dismissDialog();
                    break;

                default:
                    break;
            }

        }

    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_dev;
    }

    @Override
    public void initView() {

        loadingDialog = new LoadingDialog(this);

        super.setMiddleText(R.string.connect_dev);
        super.setRightImage(R.drawable.navigation_bar_icons_confirm);
        super.getRightImage().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                connectDevice();
            }
        });

    }

    @Override
    public void loadData() {
        devIdEdit = (EditText) findView(R.id.edt_ID);
        nameEdit = (EditText) findView(R.id.equipment_name);
        userEdit = (EditText) findView(R.id.edite_user_name);
        passEdit = (EditText) findView(R.id.edite_password);

    }

    @Override
    public void initListener() {
        // devId comes from the intent, and it is this value, not the text typed into devIdEdit,
        // that connectDevice stores and connects.
        devId = getIntent().getStringExtra("0");

        devIdEdit.setText(devId);
        nameEdit.setText(devId);
    }

    public void connectDevice() {

        String devName = nameEdit.getText().toString().trim();
        String userName = userEdit.getText().toString().trim();
        String password = passEdit.getText().toString().trim();
        // Fields are trimmed first, so input of only spaces counts as empty; the device name alone
        // may be left blank.
        if (userName.isEmpty() || password.isEmpty()) {
            ToastUtils.showLongToast(R.string.no_null);
        } else {
            DbUtils db = DBHelper.getInstance(this);
            DevItem devItem = null;
            // A DbException is only printed; devItem then stays null and the device is treated as
            // new.
            try {
                devItem = db.findFirst(
                        Selector.from(DevItem.class).where("devID", "=", devId));
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (devItem != null) {
                ToastUtils.showLongToast(R.string.wifi_contain);
            } else {
                DevItem dev = new DevItem();
                dev.setDevID(devId);
                // A blank name falls back to the ID: ID "ABC" with an empty name field gets the
                // name "ABC".
                dev.setDevName(devName.equals("") ? devId : devName);
                dev.setUser(userName);
                dev.setPass(password);
                loadingDialog.showShortMessage(R.string.connect_ing);

                deviceManager.addDevice(dev);
                final DeviceManager.DeviceInfo info = deviceManager.connect(dev);

                // The error code is read once, 2000 ms after connect. A nonzero code shows the tip
                // and closes the dialog after another 2000 ms. Zero closes it at once and opens
                // the AP device list with the ID in "AP_devID".
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (info.getErrorCode() != 0) {
                            loadingDialog.showTip(R.string.main_infoError);
                            handler.sendEmptyMessageDelayed(0, 2000);
                        } else {
                            handler.sendEmptyMessage(0);
                            Intent intent = new Intent();
                            intent.setClass(ConnectActivity.this, APdevListActivity.class);
                            intent.putExtra("AP_devID", devId);
                            startActivity(intent);
                            handler.sendEmptyMessage(0);
                        }
                    }

                }, 2000);

            }

        }
    }

}

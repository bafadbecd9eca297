/*
 * Lets the user add a device or edit a stored one, then writes it to the local database and to the
 * in-memory device list. initViews fills the form from up to three intent extras in a fixed order:
 * a bare id under "0", a stored device found through the "devID" extra, and a string array under
 * "1". Each later source overwrites the title and fields. saveDevice checks the credentials, looks
 * the row up by id, and picks add, unchanged or modify; it then saves, hands the row to
 * DeviceManager and closes. The add-mode markers kept by initViews decide whether an unchanged row
 * is refused as a duplicate.
 */
package com.vs98.tsapp;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.util.ViewInject;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.others.PasswdEditText;

public class ModifyDevActivity extends BaseAddActivity {
    private static final String TAG = ModifyDevActivity.class.getSimpleName();

    @ViewInject(viewId = R.id.tv_left_title, clickable = true)
    TextView leftTitleView;
    @ViewInject(viewId = R.id.tv_title1)
    TextView titleText;
    @ViewInject(viewId = R.id.iv_confirm, clickable = true)
    ImageView confirmView;
    @ViewInject(viewId = R.id.edt_ID)
    EditText devIdEdit;
    @ViewInject(viewId = R.id.equipment_name)
    EditText devNameEdit;
    @ViewInject(viewId = R.id.edite_user_name)
    EditText userNameEdit;
    @ViewInject(viewId = R.id.edite_password)
    PasswdEditText passwordEdit;

    /**
     * Id passed under extra "0"; when non-empty the screen is in add mode for that id, and
     * saveDevice then refuses an unchanged duplicate.
     */
    private String initialDevId;
    private DevItem devItem;
    /**
     * Array from extra "1", read as user at 0, password at 1, and id and name at 2, so it needs at
     * least three entries; any non-empty array also marks add mode.
     */
    private String[] extraDevInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_dev;
    }

    @Override
    public void onTitleAction(int action) {

    }

    @Override
    public void initViews() {
        titleBar.setVisibility(View.GONE);
        titleText.setText(R.string.modify_dev);
        confirmView.setBackgroundResource(R.drawable.navigation_bar_icons_confirm);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to a
        // quarter of the intrinsic size, e.g. 96x96 becomes 24x24.
        Drawable leftImg = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        leftImg.setBounds(0, 0, leftImg.getIntrinsicWidth() / 4,
                leftImg.getIntrinsicHeight() / 4);
        leftTitleView.setCompoundDrawables(leftImg, null, null, null);

        // The three extras are read in this order and each later block overwrites title and
        // fields, so the array under "1" wins over a stored device, which wins over a bare id.
        initialDevId = getIntent().getStringExtra("0");
        if (!(initialDevId == null || initialDevId.isEmpty())) {
            titleText.setText(R.string.add_dev);
            devIdEdit.setText(initialDevId);
        }
        String devId = getIntent().getStringExtra("devID");
        devItem = DeviceManager.getInstance().getDevice(devId);
        if (devItem != null) {
            titleText.setText(R.string.modify_dev);
            devIdEdit.setText(devItem.getDevID());
            devNameEdit.setText(devItem.getDevName());
            userNameEdit.setText(devItem.getUser());
            passwordEdit.setText(devItem.getPass());
        }
        extraDevInfo = getIntent().getStringArrayExtra("1");
        if (extraDevInfo != null && extraDevInfo.length > 0) {
            titleText.setText(R.string.add_dev);
            devIdEdit.setText(extraDevInfo[2]);
            devNameEdit.setText(extraDevInfo[2]);
            userNameEdit.setText(extraDevInfo[0]);
            passwordEdit.setText(extraDevInfo[1]);
        }
    }

    @Override
    public void initData() {
        String devName = devNameEdit.getText().toString().trim();
        if (devName != null || !devName.isEmpty()) {
            // Puts the cursor after the prefilled name.
            devNameEdit.setSelection(devName.length());
        }
    }

    public void saveDevice() {
        // All three are trimmed, so a user or password made only of spaces counts as empty in the
        // check below.
        String strPwd = passwordEdit.getText().toString().trim();
        String strUser = userNameEdit.getText().toString().trim();
        String strDeviceName = devNameEdit.getText().toString().trim();
        // 设备名称可为空
        if (strPwd.equals("") || strUser.equals(""))
        {
            ToastUtils.showShortToast(R.string.no_null);
            return;
        }
        DbUtils db = DBHelper.getInstance(this);// 初始化数据库
        DevItem existedDevItem = null;
        // The id is read as typed, without trim, and is the lookup key for the stored row.
        String devId = devIdEdit.getText().toString();
        try {
            // A lookup failure stops here, so a stored device is not added a second time.
            existedDevItem = db.findFirst(Selector.from(DevItem.class)
                    .where("devID", "=", devId));
        } catch (DbException e) {
            e.printStackTrace();
            ToastUtils.showShortToast(R.string.configSSID_setFail);
            return;
        }
        if (existedDevItem == null) {// 添加新设备
            existedDevItem = new DevItem();
            existedDevItem.setDevID(devId);
            // A blank name falls back to the id, e.g. id "ABC123" with no name is saved with name
            // "ABC123".
            existedDevItem
                    .setDevName(strDeviceName.equals("") ? devId : strDeviceName);
            existedDevItem.setUser(strUser);
            existedDevItem.setPass(strPwd);
            ToastUtils.showShortToast(R.string.add_addSuccess);
        } else if (existedDevItem.getDevID().equals(devId)
                && existedDevItem.getDevName().equals(strDeviceName)
                && existedDevItem.getPass().equals(strPwd)
                && existedDevItem.getUser().equals(strUser)) {// 重复添加
            // All four fields equal the stored row. In add mode this is reported and nothing is
            // saved; when editing it falls through and the unchanged row is saved again. A blank
            // name never matches a stored non-empty name, so it lands in the modify branch below.
            if ((extraDevInfo != null && extraDevInfo.length > 0) || (initialDevId != null && !initialDevId.isEmpty())) {
                ToastUtils.showShortToast(R.string.wifi_contain);
                return;
            }
            ToastUtils.showShortToast(R.string.no_updelete);
        } else {// 修改设备
            existedDevItem.setDevName(strDeviceName.equals("") ? devId
                    : strDeviceName);
            existedDevItem.setUser(strUser);
            existedDevItem.setPass(strPwd);
            ToastUtils.showShortToast(R.string.add_changSuccess);
        }
        // Zero means never stamped, so the first save sets the time and later edits keep it.
        if (existedDevItem.getTime() == 0) {
            existedDevItem.setTime(System.currentTimeMillis());
        }
        Log.e(TAG, "editData: " + existedDevItem.toString());
        try {
            db.saveOrUpdate(existedDevItem);
        } catch (DbException e) {
            e.printStackTrace();
            // Nothing was stored: the form stays open and the device list keeps its values.
            ToastUtils.showShortToast(R.string.configSSID_setFail);
            return;
        }
        // Reached only after the database write, so the in-memory list gets the row as stored.
        DeviceManager.getInstance().updateDevice(existedDevItem);
        finish();
        // When the screen was opened with a "devID" extra, only this screen closes; without it,
        // finishAllActivities runs as well.
        if (getIntent().getStringExtra("devID") != null) {
            this.finish();
        } else {
            finishAllActivities();
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow behaves like the system back key, and the confirm icon runs saveDevice.
        switch(v.getId()) {
            case R.id.tv_left_title:
                onBackPressed();
                break;
            case R.id.iv_confirm:
                saveDevice();
                break;
            default:
                break;
        }
    }
}

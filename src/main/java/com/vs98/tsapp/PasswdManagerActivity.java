/*
 * Changes the login user and password stored on a device and, once the device confirms, in the
 * local database. setupViews prefills the user name and shows a weak-password hint while the new
 * password is typed. The confirm icon checks the three fields. It then packs the user, the new
 * password and the old password from getPassword into an SMsgAVIoctrlSetPasswdReq and sends it as
 * type 818. initSettings registers this screen as config callback. A reply of type 819 with result
 * 0 copies the edit fields into the device's database row and updates the device manager.
 */
package com.vs98.tsapp;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.util.FormatUtils;
import com.vs98.tsapp.util.StringUtils;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.tutk.CppStruct;

public class PasswdManagerActivity extends BaseSettingActivity implements View.OnClickListener{
    private TextView leftTitleView;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private TextView weakPwdInfo;
    private EditText passwordRepeatEdit;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    void setupViews() {
        leftTitleView = (TextView) findViewById(R.id.tv_left_title);
        leftTitleView.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title1)).setText(R.string.dev_set_list_pwd_set);
        userNameEdit = (EditText) findViewById(R.id.user_name);
        passwordEdit = (EditText) findViewById(R.id.password);
        weakPwdInfo = (TextView) findViewById(R.id.weak_pwd_info);
        passwordRepeatEdit = (EditText) findViewById(R.id.password_repeat);
        findViewById(R.id.iv_right_title).setOnClickListener(this);

        // Prefilled with the current user; both password fields start empty.
        userNameEdit.setText(getUserName());
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The weak-password hint is shown for a password that is not valid, and cleared
                // otherwise.
                if (!FormatUtils.isValidPassword(editable.toString().trim())) {
                    weakPwdInfo.setText(R.string.weak_pwd);
                } else {
                    weakPwdInfo.setText("");
                }
            }
        });
        // Bounds are a quarter of the intrinsic size, since setCompoundDrawables draws with the
        // drawable's own bounds.
        Drawable leftImg = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        leftImg.setBounds(0, 0, leftImg.getIntrinsicWidth() / 4,
                leftImg.getIntrinsicHeight() / 4);
        leftTitleView.setCompoundDrawables(leftImg, null, null, null);
    }

    @Override
    public void onDataReceived(String deviceId, int type, byte[] data) {
        // Only reply type 819 is handled; it is parsed as an SMsgAVIoctrlSetPasswdResp.
        switch (type)
        {
            case 819:
                CppStruct.SMsgAVIoctrlSetPasswdResp result = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlSetPasswdResp.class);
                // Any non-zero result leaves the stored credentials unchanged and shows nothing.
                if (result.result == 0) {
                    ToastUtils.showLongToast(R.string.pwd_successfully);
                    try {
                        DbUtils db = DBHelper.getInstance(this);
                        // The row is found by the id that came with the reply.
                        DevItem devItem = db.findFirst(Selector.from(DevItem.class).where("devID", "=", deviceId));
                        if (devItem != null) {
                            // User and password are read from the edit fields when the reply
                            // arrives, not taken from the values that were sent.
                            devItem.setUser(userNameEdit.getText().toString().trim());
                            devItem.setPass(passwordEdit.getText().toString().trim());
                            db.saveOrUpdate(devItem);
                            // Order: database save, then bindDevice with the saved row, then
                            // deviceManager.updateDevice with the base class's device field.
                            bindDevice(devItem);
                            deviceManager.updateDevice(device);
                        }
                    } catch (DbException e) {
                        // A database error is only printed; the success toast has already been
                        // shown.
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    void setLayout() {
        setContentView(R.layout.activity_passwdmanager);
    }

    /**
     * Nothing is fetched from the device; the old password comes from getPassword when sending.
     */
    @Override
    protected void loadSettings() {

    }

    @Override
    public void initSettings() {
        findViewById(R.id.iv_confirm).setBackgroundResource(R.drawable.navigation_bar_icons_confirm);
        // Registers this screen for device replies.
        deviceManager.setConfigCallback(this);
        loadSettings();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_left_title:
                onBackPressed();
                break;
            case R.id.iv_right_title:
                CppStruct.SMsgAVIoctrlSetPasswdReq setPasswdReq = new CppStruct.SMsgAVIoctrlSetPasswdReq();
                String userName = userNameEdit.getText().toString().trim();
                String oldPasswd = getPassword();
                String newPasswd = passwordEdit.getText().toString().trim();
                String newPasswdCheck = passwordRepeatEdit.getText().toString().trim();
                // User, new password and repeat must all be non-empty after trim; a weak password
                // still passes, since the watcher only sets a hint.
                if (!StringUtils.areNotEmpty(userName, newPasswd, newPasswdCheck))
                {
                    ToastUtils.showShortToast(R.string.no_null);
                }
                else if (!newPasswd.equals(newPasswdCheck)) {
                    // E.g. "abcd1" and "abcd2" stop here, and nothing is sent.
                    ToastUtils.showShortToast(R.string.different);
                }
                else {
                    // Each string is copied into the struct's byte array field before the struct
                    // is turned into the buffer for type 818.
                    CppStruct.string2Bytes(setPasswdReq.newpasswd, newPasswd);
                    CppStruct.string2Bytes(setPasswdReq.oldpasswd, oldPasswd);
                    CppStruct.string2Bytes(setPasswdReq.user, userName);
                    sendSetting(818, CppStruct.toBuffer(setPasswdReq));
                    // The screen starts going back right after sending, without waiting for reply
                    // 819.
                    goBackDelayed();
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Firmware screen for one device. It shows the device ID, model and version from the device's
 * capacity data and asks an update server whether a newer version exists. It also lets the user
 * start an update or, after a hidden tap gesture, reboot or reset the device. The update check
 * runs on a worker thread and reports back through handler message 2, which sets updateAvailable
 * and shows or hides the update button. Starting an update sends the request, marks the device in
 * MyAppLication.updatingMap and schedules message 3, which finishes any MainYuvShowUI and
 * SettingsActivity in the activity stack; the device's progress reply arrives in onDataReceived.
 */
package com.vs98.tsapp;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.manager.NetHelper;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.LoadingDialog;
import com.vs98.tsapp.others.MyAppLication;

import org.json.JSONObject;

public class FWManagerActivity extends BaseSettingActivity implements View.OnClickListener {
	private TextView leftTitleText;
	private TextView cloudIdText;
	private TextView modelText;
	private TextView versionText;

	private LoadingDialog loadingDialog;
	private Button updateButton;
	private Button rebootButton;
	private Button resetButton;
	private RelativeLayout restartLayout;
	private boolean updateAvailable;
	private CppStruct.SMsgAVIoctrlGetCapacityResp capacityResp;

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					// The Boolean comes from the checkForUpdate worker; true shows the update
					// button, false shows a toast and hides it.
					updateAvailable = (Boolean) msg.obj;
					if (updateAvailable) {
						updateButton.setVisibility(View.VISIBLE);
					} else {
						ToastUtils.showShortToast(R.string.firmware_update_no_update);
						updateButton.setVisibility(View.GONE);
					}
					break;
				case 3:

					// Runs 5000 ms after an update is started. It finishes every MainYuvShowUI and
					// SettingsActivity in activityStack and, on the last index, calls
					// goBackDelayed once, so this screen closes 1500 ms later; with an empty stack
					// nothing happens.
					for (int i = 0; i < activityStack.size(); i++) {
						if (activityStack.get(i) instanceof MainYuvShowUI || activityStack.get(i) instanceof SettingsActivity) {
						activityStack.get(i).finish();
						}
					if (i == activityStack.size() - 1) {
						goBackDelayed();
					}
					}
					break;
				default:
					break;
			}
			return false;
		}
	});

	@Override
	void setupViews() {
		loadingDialog = new LoadingDialog(this);
		TextView titleText = (TextView) findViewById(R.id.tv_title1);
		titleText.setText(R.string.dev_set_list_firmware_update);
		leftTitleText = (TextView) findViewById(R.id.tv_left_title);
		restartLayout = (RelativeLayout) findViewById(R.id.restartDev);
		leftTitleText.setOnClickListener(this);
		findViewById(R.id.iv_right_title).setVisibility(View.INVISIBLE);
		cloudIdText = (TextView) findViewById(R.id.cloudID);
		modelText = (TextView) findViewById(R.id.model);
		versionText = (TextView) findViewById(R.id.curVer);
		updateButton = (Button) findViewById(R.id.fwUpdate);
		updateButton.setOnClickListener(this);
		rebootButton = (Button) findViewById(R.id.fwReboot);
		rebootButton.setOnClickListener(this);
		resetButton = (Button) findViewById(R.id.fwReset);
		resetButton.setOnClickListener(this);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 4, drawable.getIntrinsicHeight() / 4);
		leftTitleText.setCompoundDrawables(drawable, null, null, null);
		restartLayout.setOnClickListener(new View.OnClickListener() {
			// Holds the times of the last five taps, oldest at index 0, shifted left on each tap.
			long[] tapTimes = new long[5];

			@Override
			public void onClick(View v) {
				System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
				tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
				// Five taps within 1000 ms reveal the reboot and reset buttons. For example, taps
				// at 10000, 10200, 10400, 10600 and 10900 give 10000 >= 10900 - 1000, so both
				// buttons become visible; a slower series fails the check.
				if (tapTimes[0] >= (tapTimes[tapTimes.length - 1] - 1000)) {
					if (rebootButton.getVisibility() != View.VISIBLE) {
				rebootButton.setVisibility(View.VISIBLE);
					}
					if (resetButton.getVisibility() != View.VISIBLE) {
				resetButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onDataReceived(String devId, int msgType, byte[] data) {
		switch (msgType) {
			case 2189:
				CppStruct.SMsgAVIoctrlUpdateProgressReq updateProgressReq = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlUpdateProgressReq.class);
				// Status 1 shows the done message and leaves after 1500 ms, status 0 shows the
				// fail message and stays, and other values are ignored.
				if (updateProgressReq.status == 1) {
					loadingDialog.showShortMessage(R.string.gu_update_done);
					goBackDelayed();
				} else if (updateProgressReq.status == 0) {
					loadingDialog.showShortMessage(R.string.gu_update_fail);
				}
				break;
			default:
				break;
		}
	}

	@Override
	void setLayout() {
		setContentView(R.layout.activity_firmware_manager);
	}

	@Override
	protected void loadSettings() {
	}

	public void checkForUpdate() {
		//获取云ID，当前版本以及固件型号

		capacityResp = device.getCapacity();
		// Without capacity data no query is built, so no check runs and updateAvailable stays
		// false.
		if (capacityResp == null) {
			return;
		}
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("devid=")
					.append(device.getDevID())
					.append("&cloudid=")
					.append(capacityResp.getHid())
					.append("&curver=")
					.append(capacityResp.getVersion())
					.append("&model=")
					.append(capacityResp.getModel())
					.append("&odm=")
					.append(capacityResp.odmID)
					.append("&lang=")
					.append(capacityResp.language);
		final String updateUrl = "http://update.example:8080/api/v1/updatecheck?" + stringBuffer;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(NetHelper.fetchText(updateUrl, "UTF-8"));
					Message message = handler.obtainMessage();
					message.what = 2;
					// Both versions are parsed as longs: server "105" against device "104" gives
					// true. Any network, JSON or number error is only printed and no message is
					// sent, so updateAvailable keeps its value.
					message.obj = Long.parseLong(jsonObject.getString("ver")) > Long.parseLong(capacityResp.getVersion());
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void initSettings() {
		// Same sequence as the base class plus checkForUpdate, so the check starts as soon as the
		// settings are set up.
		deviceManager.setConfigCallback(this);
		loadSettings();
		checkForUpdate();
	}

	@Override
	public void onClick(View v) {
		/*
		2186 发起固件升级，设备通过 2189 回报升级结果
		*/
		switch (v.getId()) {
			case R.id.tv_left_title:
				onBackPressed();
				break;
			case R.id.fwUpdate:
				// updateAvailable becomes true only after a successful check, so the button does
				// nothing before that.
				if (updateAvailable) {
					CppStruct.SMsgAVIoctrlUpdateReq updateReq = new CppStruct.SMsgAVIoctrlUpdateReq();
					updateReq.updateType = 0;
					deviceManager.sendCommand(device.getDevID(), 2186, CppStruct.toBuffer(updateReq));
					loadingDialog.showStringFor(R.string.firmware_update_update, 5000);
					handler.sendEmptyMessageDelayed(3, 5000);
					MyAppLication.updatingMap.put(device.getDevID(), true);
				}
				break;
			case R.id.fwReboot:
			case R.id.fwReset:
				//power_ctrl 取自按钮的 tag
				if (device != null) {
					CppStruct.SMsgAVIoctrlSetSystemReq setSystemReq = new CppStruct.SMsgAVIoctrlSetSystemReq();
					// lang is 0 when the capacity reports language 3 or higher, and 1 otherwise,
					// including when there is no capacity data.
					setSystemReq.lang = device.getCapacity() != null && device.getCapacity().language >= 3 ? ((byte) 0) : 1;
					setSystemReq.power_ctrl = Integer.parseInt((String) v.getTag());
					boolean ret = deviceManager.sendCommand(device.getDevID(),
							2130, CppStruct.toBuffer(setSystemReq));
					if (ret) {
						ToastUtils.showShortToast(R.string.set_ok);
					} else {
						ToastUtils.showShortToast(R.string.configSSID_setFail);
					}
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CppStruct.SMsgAVIoctrlGetCapacityResp capacityResp = device.getCapacity();
		// Without capacity data the three text views are left unchanged.
		if (capacityResp != null) {
			cloudIdText.setText(device.getDevID());
			modelText.setText(String.valueOf(capacityResp.getModel()));
			versionText.setText(String.valueOf(capacityResp.getVersion()));
		}

	}
}

/*
 * Base for device settings screens: it resolves the target device from the "devID" intent extra
 * through the shared DeviceManager, registers itself as connection listener and config callback,
 * and then calls the subclass's loadSettings. Subclasses send commands through sendSetting
 * (direct) or sendRequest (queued), and both refuse when the device is missing or offline. The
 * screen closes itself when its device reports a status change or the network drops. The network
 * receiver lives only between onResume and onPause, and both manager hooks are detached in
 * onDestroy.
 */
package com.vs98.tsapp;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.server.NetworkBroadcastReceiverHelper;

public abstract class BaseSettingActivity extends BaseActivity implements DeviceManager.ConfigCallback, DeviceManager.ConnectionListener {
	public DeviceManager deviceManager;
	protected DeviceManager.DeviceInfo device;
	private NetworkBroadcastReceiverHelper networkReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!NetworkUtils.isConnected()) {
			ToastUtils.showShortToast(R.string.please_try_again_later);
		}

		// deviceManager and device are set before super.onCreate, so code that runs from within it
		// can already use them.
		deviceManager = DeviceManager.getInstance();
		device = deviceManager.getDevice(getIntent().getStringExtra("devID"));

		super.onCreate(savedInstanceState);

		deviceManager.addConnectionListener(this);
		initSettings();
	}

	@Override
	protected void onDestroy() {
		// Detaching both hooks keeps the manager from calling back into this finished screen.
		deviceManager.setConfigCallback(null);
		deviceManager.removeConnectionListener(this);
		super.onDestroy();
	}

	@Override
	public void onDataReceived(String devId, int msgType, byte[] data) {

	}

	@Override
	public void onDeviceStatusChanged(String devId, String msg, int errorCode) {
		Log.e("BaseSettingActivity", "onError: " + devId);
		// Only events for this screen's own device close it; events for other devices are only
		// logged.
		if (device != null && device.getDevID().equals(devId)) {
			ToastUtils.showShortToast(R.string.peizi_err);
			onBackPressed();
		}
	}

	@Override
	public void onDeviceOnlineChanged(String devId, boolean connected) {
		Log.i("BaseSettingActivity", "onConnect: " + devId);
	}

	protected boolean sendSettingCommand(int msgType, byte[] data) {
		return sendSetting(msgType, data);
	}

	@Override
	void setupViews() {

	}

	@Override
	void setLayout() {

	}

	/**
	 * Same guard as sendSetting, but the command goes to the manager's queued send; returns false
	 * with a toast when device is null or offline.
	 */
	public boolean sendRequest(int msgType, byte[] data) {
		if (device == null || !device.isOnline()) {
			ToastUtils.showShortToast(R.string.errys);
			return false;
		}
		return deviceManager.sendCommandQueued(getDevId(), msgType, data);
	}


	protected abstract void loadSettings();

	public boolean sendSetting(int msgType, byte[] data) {
		if (device == null || !device.isOnline()) {
			ToastUtils.showShortToast(R.string.errys);
			return false;
		}
		return deviceManager.sendCommand(getDevId(), msgType, data);
	}


	public void initSettings() {
		deviceManager.setConfigCallback(this);
		loadSettings();

	}

	public void bindDevice(DevItem devItem) {
		deviceManager.connect(devItem);
	}

	/**
	 * Requires a non-null device; unlike the send methods, these getters do no check.
	 */
	protected String getDevId() {
		return device.getDevID();
	}

	protected String getUserName() {
		return device.getUser();
	}

	protected String getPassword() {
		return device.getPass();
	}

	private void registerNetworkReceiver() {
		networkReceiver = new NetworkBroadcastReceiverHelper(this, new NetworkBroadcastReceiverHelper.OnNetworkStateChangedListener() {
			@Override
			public void onWiFiConnected() {

			}

			@Override
			public void onMobConnected() {

			}

			@Override
			public void onDisConnected() {
				ToastUtils.showShortToast(R.string.remote_playback_net_error);
				onBackPressed();
			}

			@Override
			public void onConnected() {

			}
		});
		networkReceiver.register();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set to null so that onResume builds and registers a fresh receiver each time.
		if (networkReceiver != null) {
			networkReceiver.unregister();
			networkReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerNetworkReceiver();
	}

	/**
	 * Closes the screen 1500 ms later, through a Handler on the calling thread's looper.
	 */
	protected void goBackDelayed() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onBackPressed();
			}
		}, 1500);
	}
}

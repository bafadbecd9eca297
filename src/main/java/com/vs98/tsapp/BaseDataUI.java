package com.vs98.tsapp;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.blankj.utilcode.utils.ToastUtils;

public class BaseDataUI extends Activity {

    private PowerManager.WakeLock wakeLock = null;

    @Override
    protected void onResume() {
        super.onResume();
        // The wake lock is created once and reacquired on each resume if it is not already held;
        // onPause releases it.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                    "My Lock");

        }
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        ToastUtils.cancelToast();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

}

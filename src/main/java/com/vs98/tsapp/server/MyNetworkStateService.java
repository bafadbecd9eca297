package com.vs98.tsapp.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the process alive while the app runs, so that its device connections and network
 * monitor are not dropped with the last screen; it binds to nothing.
 */
public class MyNetworkStateService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

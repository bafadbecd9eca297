package com.vs98.tsapp.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vs98.tsapp.util.AppUtils;

/**
 * Listens for connectivity broadcasts and reports them as connected (then Wi-Fi or mobile) or
 * disconnected.
 */
public class NetworkBroadcastReceiverHelper {

    public interface OnNetworkStateChangedListener {
        void onConnected();

        void onDisConnected();

        void onWiFiConnected();

        void onMobConnected();
    }

    private final Context context;
    private final OnNetworkStateChangedListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = AppUtils.activeNetwork(context);
            if (info == null || !info.isConnected()) {
                listener.onDisConnected();
                return;
            }
            listener.onConnected();
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                listener.onWiFiConnected();
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                listener.onMobConnected();
            }
        }
    };
    private boolean registered;

    public NetworkBroadcastReceiverHelper(Context context, OnNetworkStateChangedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}

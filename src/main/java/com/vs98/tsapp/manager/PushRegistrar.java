package com.vs98.tsapp.manager;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.util.SettingsCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm pushes: binds the app to the push service while the setting allows it, and subscribes
 * the stored devices, whose UIDs are the push tags.
 */
public class PushRegistrar {
    private static final String TAG = "PushRegistrar";
    private static PushRegistrar instance;

    /** The push client this app is bound as, userId@channelId once bound. */
    public static ClientInfo clientInfo = new ClientInfo();

    private Context context;

    public static class ClientInfo {
        private String uid;

        public void registerUid(String uid) {
            this.uid = uid;
        }
    }

    public static synchronized PushRegistrar getInstance() {
        if (instance == null) {
            instance = new PushRegistrar();
        }
        return instance;
    }

    public void register(Context context) {
        // The application context is kept rather than the caller's, so this singleton does not
        // hold an activity alive.
        this.context = context.getApplicationContext();
        // The push setting counts as on when it has never been stored.
        if (SettingsCache.getInstance(context).getBoolean("baidu_push_enable", true)) {
            PushManager.startWork(this.context);
        }
    }

    /** Called once the push service has bound this client. */
    public void registerClient() {
        // uid stays null until registerUid has been called.
        Log.i(TAG, "push client " + clientInfo.uid);
        registerAllDevices();
    }

    public void registerAllDevices() {
        // context is set only by register, so before that call nothing is subscribed.
        if (context != null && SettingsCache.getInstance(context).getBoolean("baidu_push_enable", true)) {
            PushManager.setTags(context, storedDeviceIds());
        }
    }

    public void unregisterAllDevices() {
        // Unsubscribing ignores the push setting, so tags are removed even after pushes were
        // turned off.
        if (context != null) {
            PushManager.delTags(context, storedDeviceIds());
        }
    }

    private List<String> storedDeviceIds() {
        List<String> ids = new ArrayList<>();
        try {
            for (DevItem item : DBHelper.getInstance(context).findAll(DevItem.class)) {
                ids.add(item.getDevID());
            }
        } catch (DbException e) {
            Log.e(TAG, "reading the stored devices failed", e);
        }
        return ids;
    }
}

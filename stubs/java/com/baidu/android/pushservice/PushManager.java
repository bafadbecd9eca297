// Stand-in for the push SDK's client: binding, unbinding and tags, answered at once by a
// broadcast to the app's PushMessageReceiver, as the push service would. There is no push
// server: the service's state (bound or not, the tags subscribed) is kept in its own preferences,
// and a push reaches the app as a MESSAGE broadcast sent by whoever plays the server.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushManager {
    static final String PREFS = "push_service";

    /** Binds this app to the push service; the receiver's onBind gets the ids. */
    public static void startWork(Context context) {
        SharedPreferences prefs = prefs(context);
        String user = prefs.getString("user", null);
        if (user == null) {
            user = Long.toString(System.nanoTime() & 0xffffffffL);
        }
        prefs.edit().putBoolean("bound", true).putString("user", user).apply();
        send(context, answer(context, "bind", 0, null).putExtra("userId", user)
                .putExtra("channelId", Integer.toString(context.getPackageName().hashCode() & 0xffff)));
    }

    public static void stopWork(Context context) {
        prefs(context).edit().putBoolean("bound", false).apply();
        send(context, answer(context, "unbind", 0, null));
    }

    public static void setTags(Context context, List<String> tags) {
        Set<String> set = new HashSet<>(prefs(context).getStringSet("tags", new HashSet<String>()));
        set.addAll(tags);
        prefs(context).edit().putStringSet("tags", set).apply();
        send(context, answer(context, "set_tags", 0, tags));
    }

    public static void delTags(Context context, List<String> tags) {
        Set<String> set = new HashSet<>(prefs(context).getStringSet("tags", new HashSet<String>()));
        set.removeAll(tags);
        prefs(context).edit().putStringSet("tags", set).apply();
        send(context, answer(context, "del_tags", 0, tags));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Every answer carries errorCode 0; the real service can report a failure code.
     */
    private static Intent answer(Context context, String method, int errorCode, List<String> tags) {
        return new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra("method", method).putExtra("errorCode", errorCode)
                .putExtra("requestId", Long.toString(System.currentTimeMillis()))
                .putStringArrayListExtra("tags", tags == null ? null : new ArrayList<>(tags));
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}

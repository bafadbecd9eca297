// Stand-in for the push SDK's receiver: turns the push service's broadcasts into callbacks.
// ACTION_RECEIVE answers PushManager's calls (extra "method": bind, unbind, set_tags, del_tags);
// ACTION_MESSAGE is a push ("message", "custom_content"), delivered while the app is bound and,
// when it names a "tag", only if that tag is subscribed; ACTION_NOTIFICATION_CLICK is a tap on a
// push notification ("title", "description", "custom_content").
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    /**
     * No broadcast leads to onNotificationArrived or onListTags here, which the SDK calls when a
     * push notification arrives and when the subscribed tags are listed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            SharedPreferences prefs = PushManager.prefs(context);
            String tag = intent.getStringExtra("tag");
            // The receiver itself drops pushes while unbound or for tags it has not subscribed, a
            // choice that the real push service makes before delivery.
            if (prefs.getBoolean("bound", false)
                    && (tag == null || prefs.getStringSet("tags", new HashSet<String>()).contains(tag))) {
                onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("custom_content"));
            }
        } else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("custom_content"));
        } else if (ACTION_RECEIVE.equals(action)) {
            int errorCode = intent.getIntExtra("errorCode", 0);
            String requestId = intent.getStringExtra("requestId");
            List<String> tags = intent.getStringArrayListExtra("tags");
            switch (String.valueOf(intent.getStringExtra("method"))) {
                case "bind":
                    // appid receives the package name here, where the SDK passes the app's id
                    // registered with the push service.
                    onBind(context, errorCode, context.getPackageName(), intent.getStringExtra("userId"),
                            intent.getStringExtra("channelId"), requestId);
                    break;
                case "unbind":
                    onUnbind(context, errorCode, requestId);
                    break;
                case "set_tags":
                    // Every requested tag is reported as a success and failTags is null; the SDK
                    // reports the tags the service rejected in failTags.
                    onSetTags(context, errorCode, tags, null, requestId);
                    break;
                case "del_tags":
                    onDelTags(context, errorCode, tags, null, requestId);
                    break;
                default:
                    break;
            }
        }
    }
}

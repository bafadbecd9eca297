/*
 * Turns push payloads into alerts, and does nothing while MyAppLication.alarmEnabled is false.
 * notify first asks whether the app is in the foreground. If it is, notify may vibrate and hand
 * the payload to the registered PushMsgCB. Otherwise it posts a status-bar notification whose tap
 * opens MainActivity with the payload under the "pushMsg" extra. The NotificationManager is only
 * fetched inside notify, so cancel has no effect until notify has passed the alarm check at least
 * once.
 */
package com.vs98.tsapp.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.blankj.utilcode.utils.AppUtils;
import com.vs98.tsapp.MainActivity;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.others.MyAppLication;

/******************************************************************************
 * Description : 推送消息通知. 距上次消息超过1分钟才震动.
 ******************************************************************************/

public class NotificationUtils {
    /**
     * Shows push messages either as a vibrate-plus-callback, while the app is in the foreground, or
     * as a system notification. The one-minute vibrate throttle is kept in lastMessageTime on the
     * shared instance.
     */
    private static final String TAG = NotificationUtils.class.getSimpleName();
    private static NotificationUtils notificationUtils = null;
    private NotificationManager notificationManager;
    private Notification notification;
    private long lastMessageTime;
    private PushMsgCB pushMsgCB;

    public void setPushMsgCB(PushMsgCB cb) {
        pushMsgCB = cb;
    }

    private NotificationUtils() {

    }

    /**
     * One instance is shared by all callers, so lastMessageTime and the callback persist between
     * notify calls.
     */
    public static NotificationUtils getInstance() {
        if (notificationUtils == null) {
            notificationUtils = new NotificationUtils();
        }
        return notificationUtils;
    }

    public void cancel(int notificationFlag) {
        if (notificationManager != null) {
            notificationManager.cancel(notificationFlag);
        }
    }

    public void notify(Context c, String title, custom_content bean, int id, int notificationFlag) {
        if (!MyAppLication.alarmEnabled) {
            return;
        }
        notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = null;
        final Intent intent = new Intent(c, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("pushMsg", bean);//传递消息内容实体类给跳转activity
        intent.putExtras(bundle);
        if (AppUtils.isAppForeground(c)) {
            // lastMessageTime starts at 0, so the first foreground message vibrates; after that
            // the gap must exceed 60000 ms, and the callback is reached only in this branch.
            if (System.currentTimeMillis() - lastMessageTime > 1000 * 60) {// 超出Timeout才震动
                ((Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{100, 400, 100, 400}, -1); // 震动pattern
                if (pushMsgCB != null) {
                    Log.i(TAG, "notify: \u56de\u8c03\u6d88\u606fMsg\u4fe1\u606f\u6210\u529f! msgBean = [" + bean.toString() + " ]");
                    pushMsgCB.pushMsg(bean);
                }
            }
            // The timestamp is refreshed on every foreground message, whether it vibrated or not,
            // so messages arriving every 30 seconds vibrate only for the first one: the minute is
            // counted from the last message, not the last vibration.
            lastMessageTime = System.currentTimeMillis();
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 向前清空所有的activity
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity
            // and overwrites its extras, so tapping an earlier notification delivers the newest
            // payload.
            contentIntent = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(c);
            notificationBuilder.setContentTitle(title)
                    .setContentText(c.getResources().getString(R.string.msg_center_happen))
                    .setContentIntent(contentIntent).setTicker(c.getResources().getString(R.string.msg_center_Vmd))
                    .setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true).setSmallIcon(R.drawable.icon);

            notification = notificationBuilder.build();
            // These flags are assigned after build, so they replace any flags the builder set;
            // FLAG_ONLY_ALERT_ONCE keeps a repost under the same id silent.
            notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
            // Clearing only the DEFAULT_SOUND bit keeps default vibration and lights when sound is
            // turned off.
            notification.defaults = MyAppLication.alarmSoundEnabled ? Notification.DEFAULT_ALL
                    : Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND;
            // notificationFlag is the notification id: a second notify with the same value
            // replaces the first, and cancel must be given this value.
            notificationManager.notify(notificationFlag, notification);
        }
    }

    public interface PushMsgCB {
        void pushMsg(custom_content msg_bean);
    }

}

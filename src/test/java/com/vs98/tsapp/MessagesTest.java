/*
 * Drives alarm push messages and the app's settings. push builds the JSON a push server would send
 * and broadcasts it to the app's push receiver, and stored reads back the saved alarms newest
 * first. The tests check which alarms are kept and how the message center lists and deletes them.
 * They also check how the push, alarm-notification and sound switches change what an alarm does.
 * The last test runs the update check against a local UpdateServer.
 */
package com.vs98.tsapp;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.lidroid.xutils.db.sqlite.Selector;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.manager.PushRegistrar;
import com.vs98.tsapp.others.MyAppLication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import update.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alarm messages pushed for the cameras, and the app's own settings. */
public class MessagesTest extends AppTestBase {

    /** The push service delivers an alarm of the camera, as its server would. */
    private void push(String uid, long eventSeconds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The event time is in seconds and the tag carries the camera id.
        String json = "{\"description\":\"alarm\",\"custom_content\":{\"uid\":\"" + uid + "\",\"event_time\":"
                + eventSeconds + ",\"alert\":\"\",\"event_type\":\"1\"}}";
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra("message", json).putExtra("tag", uid));
        // The broadcast is handled on the looper, so settle runs before anything is read back.
        settle();
    }

    private List<custom_content> stored() throws Exception {
        // Passing true orders event_time descending, so index 0 is the newest alarm.
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).findAll(
                Selector.from(custom_content.class).orderBy("event_time", true));
    }

    @Test
    public void alarmsOfStoredCamerasAreKeptAndShownNewestFirst() throws Exception {
        addCamera(PTZ_CAMERA, "admin", PTZ_PASSWORD);
        addCamera(FISHEYE_CAMERA, "admin", FISHEYE_PASSWORD);
        // The push registration is made and settled before any alarm is sent.
        PushRegistrar.getInstance().register(RuntimeEnvironment.getApplication());
        settle();
        long now = System.currentTimeMillis() / 1000;
        // Of these five alarms, the one a minute in the past and the one from a camera never added
        // are not stored, which leaves three.
        push(PTZ_CAMERA, now + 1);
        push(PTZ_CAMERA, now + 2);
        push(FISHEYE_CAMERA, now + 2);
        push(PTZ_CAMERA, now - 60);
        push(PLAIN_CAMERA, now + 3);
        List<custom_content> messages = stored();
        assertEquals(3, messages.size());
        assertEquals(now + 2, messages.get(0).getEvent_time());

        MessageCenterActivity screen = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.msgRecycView);
        // One row per stored alarm; row 2 is the PTZ alarm of now + 1, the oldest.
        assertEquals(3, list.getChildCount());
        String device = screen.getString(R.string.remote_playback_dev_list_dev) + ": ";
        assertEquals(device + PTZ_CAMERA, ((TextView) list.getChildAt(2).findViewById(R.id.msgDev)).getText().toString());
        // Deleting an alarm keeps the other one of the same second; the row deleted next is the
        // one tapped, though it moved up.
        String kept = ((TextView) list.getChildAt(2).findViewById(R.id.msgTime)).getText().toString();
        // Each tap removes the alarm from the database at once; the main looper is idled for a
        // second so the list catches up before the next tap.
        list.getChildAt(0).findViewById(R.id.tv_to_delete).performClick();
        assertEquals(2, stored().size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.getChildAt(0).findViewById(R.id.tv_to_delete).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After both taps, the two alarms of now + 2 are gone and only the one of now + 1 is left.
        assertEquals(1, stored().size());
        assertEquals(now + 1, stored().get(0).getEvent_time());
        assertEquals(1, list.getChildCount());
        assertEquals(kept, ((TextView) list.getChildAt(0).findViewById(R.id.msgTime)).getText().toString());

        // Clearing everything asks first; yes empties the table.
        screen.findViewById(R.id.right_confirm_text).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.yes).performClick();
        assertTrue(stored().isEmpty());
    }

    @Test
    public void onlyTheTwentyNewestAlarmsAreKept() throws Exception {
        addCamera(PTZ_CAMERA, "admin", PTZ_PASSWORD);
        PushRegistrar.getInstance().register(RuntimeEnvironment.getApplication());
        settle();
        long now = System.currentTimeMillis() / 1000;
        // Twenty-two alarms, of seconds now to now + 21.
        for (int i = 0; i < 22; i++) {
            push(PTZ_CAMERA, now + i);
        }
        List<custom_content> messages = stored();
        assertEquals(20, messages.size());
        // Only twenty stay: the two oldest, now and now + 1, are dropped, so the last one kept is
        // now + 2.
        assertEquals(now + 2, messages.get(19).getEvent_time());
    }

    @Test
    public void turningPushOrAlarmNotificationsOffStopsTheAlarms() throws Exception {
        addCamera(PTZ_CAMERA, "admin", PTZ_PASSWORD);
        // Waits until the application has turned alarms on after the camera was added.
        waitFor(() -> MyAppLication.alarmEnabled);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PushRegistrar.getInstance().register(settings);
        settle();
        // The first click turns push off, so the next alarm is not stored; the second click turns
        // it back on.
        settings.findViewById(R.id.baiDuPushSet).performClick();
        settle();
        push(PTZ_CAMERA, System.currentTimeMillis() / 1000);
        assertTrue(stored().isEmpty());

        settings.findViewById(R.id.baiDuPushSet).performClick();
        settle();
        // In the background an alarm is a notification.
        shadowOf((ActivityManager) settings.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(settings.getPackageName(), 0, null)));
        push(PTZ_CAMERA, System.currentTimeMillis() / 1000);
        assertEquals(1, stored().size());
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // The alarm notification is posted under id 9, and its sound bit starts off.
        assertEquals(0, shadowOf(notifications).getNotification(9).defaults & Notification.DEFAULT_SOUND);

        // The sound switch turns on sound for the next alarm's notification.
        settings.findViewById(R.id.baojin_sound_switch).performClick();
        push(PTZ_CAMERA, System.currentTimeMillis() / 1000 + 1);
        assertTrue((shadowOf(notifications).getNotification(9).defaults & Notification.DEFAULT_SOUND) != 0);

        // With alarm notifications off, the alarm is still stored but no notification 9 is posted;
        // cancelAll clears the earlier one first, so the null check means something.
        settings.findViewById(R.id.baojin_switch).performClick();
        notifications.cancelAll();
        push(PTZ_CAMERA, System.currentTimeMillis() / 1000 + 2);
        assertEquals(3, stored().size());
        assertNull(shadowOf(notifications).getNotification(9));
    }

    @Test
    public void theAppAsksTheUpdateServerForANewerVersion() throws Exception {
        UpdateServer updates = UpdateServer.start();
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(R.id.update).performClick();
            // With no newer version on the server, the check ends with the no-update toast.
            waitForToast(R.string.app_update_none);
        } finally {
            // The server is stopped even when the toast never comes.
            updates.stop();
        }
    }
}

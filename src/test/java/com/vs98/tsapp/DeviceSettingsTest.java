/*
 * Checks the per-camera settings screens against the camera server. Each test sets fields on a
 * server camera, logs the app in through addCamera and opens a screen with the camera's devID. It
 * then asserts what the screen shows and what the camera holds after a save. Saves are judged by
 * their toasts, mostly set_ok, and by the server's fields. Refused input is judged by a toast and
 * by the camera staying unchanged. The firmware tests also start an update server, which they stop
 * in finally even when an assertion fails.
 */
package com.vs98.tsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lidroid.xutils.db.sqlite.Selector;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.DeviceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

import camera.Camera;
import update.UpdateServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device settings screens, each started with the devID extra as SettingsActivity passes it. */
public class DeviceSettingsTest extends AppTestBase {

    private <T extends Activity> T open(Class<T> screen, String devId) {
        // setup drives the screen through create, start and resume; replies from the camera come
        // later, and callers wait on them.
        return Robolectric.buildActivity(screen, new Intent().putExtra("devID", devId)).setup().get();
    }

    private DeviceManager.DeviceInfo onlineCamera(String uid, String pass) throws Exception {
        // Stores the camera with user admin and polls until DeviceManager reports it connected, so
        // settings requests can be answered.
        DeviceManager.DeviceInfo device = addCamera(uid, "admin", pass);
        waitFor(device::isConnected);
        return device;
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void soundSettingsShowAndChangeTheCameraAudio() throws Exception {
        Camera camera = server.camera(PTZ_CAMERA);
        // audioIn 0 and audioOut 1 must show as sound_in unticked and sound_out ticked.
        camera.audioIn = 0;
        camera.audioOut = 1;
        onlineCamera(PTZ_CAMERA, PTZ_PASSWORD);
        ActivityController<SoundSettingActivity> controller = Robolectric.buildActivity(SoundSettingActivity.class,
                new Intent().putExtra("devID", PTZ_CAMERA)).setup();
        SoundSettingActivity screen = controller.get();
        CheckBox in = screen.findViewById(R.id.sound_in);
        CheckBox out = screen.findViewById(R.id.sound_out);
        waitFor(out::isChecked);
        assertFalse(in.isChecked());

        // Ticking sound_in and saving must leave both values at 1 on the camera, and the screen
        // then closes itself.
        in.performClick();
        screen.findViewById(R.id.iv_right_title).performClick();
        waitForToast(R.string.set_ok);
        assertEquals(1, camera.audioIn);
        assertEquals(1, camera.audioOut);
        waitFor(screen::isFinishing);

        // Once closed, the screen hears no more of the camera's login.
        closeThenRefuseLogin(controller);
        // closeThenRefuseLogin resets toasts first, so any toast here would have come from the
        // closed screen.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeZoneShowsTheCameraZoneAndSendsTheChosenOneWithUtcTime() throws Exception {
        Camera camera = server.camera(PTZ_CAMERA);
        // A zone value of 480 must show as list row 25, checked and labelled with the z8 string.
        camera.timeZone = 480;
        onlineCamera(PTZ_CAMERA, PTZ_PASSWORD);
        TimenSettingActivity screen = open(TimenSettingActivity.class, PTZ_CAMERA);
        ListView list = screen.findViewById(R.id.lv_time);
        String gmt8 = screen.getString(R.string.z8);
        waitFor(() -> {
            // getView builds a fresh row, so each poll reads the adapter's current checked state.
            RadioButton row = (RadioButton) list.getAdapter().getView(25, null, list);
            return row.isChecked() && row.getText().toString().equals(gmt8);
        });

        // Row 10 is chosen. Saving sends the zone value -180 with a clock in GMT, whose year is
        // checked, and sets clockSync.
        list.getAdapter().getView(10, null, list).performClick();
        screen.findViewById(R.id.iv_right_title).performClick();
        waitForToast(R.string.set_ok);
        assertEquals(-180, camera.timeZone);
        assertEquals(Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.YEAR), camera.clock[0]);
        assertTrue(camera.clockSync);
    }

    @Test
    public void passwordChangeIsCheckedSentStoredAndUsedForTheNextLogin() throws Exception {
        onlineCamera(PTZ_CAMERA, PTZ_PASSWORD);
        PasswdManagerActivity screen = open(PasswdManagerActivity.class, PTZ_CAMERA);
        EditText password = screen.findViewById(R.id.password);
        EditText repeat = screen.findViewById(R.id.password_repeat);
        assertEquals("admin", text(screen, R.id.user_name));

        password.setText("abc");
        // The weak-password hint updates as the text changes, without a save.
        assertEquals(screen.getString(R.string.weak_pwd), text(screen, R.id.weak_pwd_info));
        password.setText("gate2019x");
        assertEquals("", text(screen, R.id.weak_pwd_info));
        repeat.setText("gate2019y");
        screen.findViewById(R.id.iv_right_title).performClick();
        assertEquals(screen.getString(R.string.different), ShadowToast.getTextOfLatestToast());
        // Mismatched entries are refused with the different toast, and the camera keeps its
        // password.
        assertEquals(PTZ_PASSWORD, server.camera(PTZ_CAMERA).password);

        // The change is asked for the user in the field; one the camera does not have changes
        // nothing, on the camera or in the app.
        EditText user = screen.findViewById(R.id.user_name);
        user.setText("guest");
        repeat.setText("gate2019x");
        screen.findViewById(R.id.iv_right_title).performClick();
        // No toast is awaited for the unknown user, so settle gives any reply time to arrive
        // before the test checks that nothing changed.
        settle();
        assertEquals(PTZ_PASSWORD, server.camera(PTZ_CAMERA).password);
        assertEquals("admin", DBHelper.getInstance(screen).<DevItem>findFirst(
                Selector.from(DevItem.class).where("devID", "=", PTZ_CAMERA)).getUser());
        user.setText("admin");

        repeat.setText("gate2019x");
        screen.findViewById(R.id.iv_right_title).performClick();
        waitForToast(R.string.pwd_successfully);
        // After the success toast, both the camera and the stored row hold the new password.
        assertEquals("gate2019x", server.camera(PTZ_CAMERA).password);
        DevItem row = DBHelper.getInstance(screen).findFirst(Selector.from(DevItem.class).where("devID", "=", PTZ_CAMERA));
        assertEquals("gate2019x", row.getPass());

        // The new login works: a settings screen gets the camera's answer.
        server.camera(PTZ_CAMERA).audioOut = 0;
        server.camera(PTZ_CAMERA).audioIn = 1;
        SoundSettingActivity sound = open(SoundSettingActivity.class, PTZ_CAMERA);
        // sound_in can only become ticked if the app logged in with the new password and read
        // audioIn 1.
        waitFor(((CheckBox) sound.findViewById(R.id.sound_in))::isChecked);

        // The old password is refused: the open screen reports it and goes back.
        addCamera(PTZ_CAMERA, "admin", PTZ_PASSWORD);
        // Storing the old password made the app log in with it again; the refusal arrives as a
        // toast and closes the screen.
        waitForToast(R.string.peizi_err);
        waitFor(sound::isFinishing);
    }

    @Test
    public void sdCardShowsItsSpaceAndFormatsAfterAsking() throws Exception {
        onlineCamera(PTZ_CAMERA, PTZ_PASSWORD);
        TFManagerActivity screen = open(TFManagerActivity.class, PTZ_CAMERA);
        // The state text is polled until it reads normal; the sizes are shown with two decimals
        // and a G suffix.
        waitFor(() -> text(screen, R.id.sd_state).equals(screen.getString(R.string.tfSet_normal)));
        assertEquals("29.50G", text(screen, R.id.sd_size));
        assertEquals("12.00G", text(screen, R.id.available_size));

        screen.findViewById(R.id.sdFormat).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.format_info), ((TextView) ask.findViewById(R.id.hint)).getText().toString());
        // sdStatus is still 1 while the dialog is open, so nothing is sent before yes.
        assertEquals(1, server.camera(PTZ_CAMERA).sdStatus);
        ask.findViewById(R.id.yes).performClick();

        // Only the first ten characters of the progress text, formatted for 25, are compared. Any
        // progress figure shown while polling then passes, as long as its text starts the same
        // way.
        String progress = String.format(screen.getString(R.string.formating2), 25).substring(0, 10);
        waitFor(() -> text(screen, R.id.sd_state).startsWith(progress));
        // When formatting ends, the free space equals the total and the state is back to normal.
        waitFor(() -> text(screen, R.id.available_size).equals("29.50G"));
        assertEquals(screen.getString(R.string.tfSet_normal), text(screen, R.id.sd_state));
        // One status request follows each reply: the opening one, then four steps and the end.
        settle();
        assertEquals(6, server.camera(PTZ_CAMERA).sdQueries);

        // A card that was never formatted can be formatted too.
        server.camera(PTZ_CAMERA).sdStatus = 2;
        // sdStatus 2 must show as the tfSet_noFormat state, and the format dialog must still open
        // for it.
        TFManagerActivity unformatted = open(TFManagerActivity.class, PTZ_CAMERA);
        waitFor(() -> text(unformatted, R.id.sd_state).equals(screen.getString(R.string.tfSet_noFormat)));
        unformatted.findViewById(R.id.sdFormat).performClick();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(again.isShowing());
        again.findViewById(R.id.yes).performClick();
        waitFor(() -> text(unformatted, R.id.sd_state).equals(screen.getString(R.string.tfSet_normal)));
    }

    @Test
    public void sdCardScreenSaysWhenTheCameraHasNoCard() throws Exception {
        onlineCamera(PLAIN_CAMERA, PLAIN_PASSWORD);
        TFManagerActivity screen = open(TFManagerActivity.class, PLAIN_CAMERA);
        // PLAIN_CAMERA has no card, shown as tfSet_noTf.
        waitFor(() -> text(screen, R.id.sd_state).equals(screen.getString(R.string.tfSet_noTf)));
    }

    /** Opens the time picker from a view, sets the time and presses OK; returns the popup. */
    private PopupWindow pickTime(Activity screen, int id, int hour, int minute) {
        screen.findViewById(id).performClick();
        // The popup is taken as the application's latest one, so it must be the one the click just
        // opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TimePicker picker = popup.getContentView().findViewById(R.id.TimePicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        popup.getContentView().findViewById(R.id.datepicker_btsure).performClick();
        return popup;
    }

    @Test
    public void alarmSettingsShowAndChangeTheCameraAlarm() throws Exception {
        Camera camera = server.camera(PTZ_CAMERA);
        camera.alarmLevel = 3;
        camera.trigSpeaker = 1;
        // The window is start hour, start minute, end hour and end minute, so {8, 30, 18, 0} shows
        // as 08:30 and 18:00.
        camera.alarmWindow = new int[]{8, 30, 18, 0};
        onlineCamera(PTZ_CAMERA, PTZ_PASSWORD);
        BaojinActivity screen = open(BaojinActivity.class, PTZ_CAMERA);
        waitFor(() -> text(screen, R.id.start_time).equals("08:30"));
        assertEquals("18:00", text(screen, R.id.close_time));
        assertTrue(((CheckBox) screen.findViewById(R.id.on_off)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.triggerSpeaker)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.triggerVideotape)).isChecked());
        // alarmLevel 3 selects spinner position 3, and position 4 later sends 4, so the level maps
        // to the position directly.
        assertEquals(3, ((Spinner) screen.findViewById(R.id.level)).getSelectedItemPosition());

        // Each click flips a box: speaker off, recording on.
        screen.findViewById(R.id.triggerSpeaker).performClick();
        screen.findViewById(R.id.triggerVideotape).performClick();
        ((Spinner) screen.findViewById(R.id.level)).setSelection(4);
        pickTime(screen, R.id.start_time, 9, 15);
        waitFor(() -> text(screen, R.id.start_time).equals("09:15"));
        screen.findViewById(R.id.iv_right_title).performClick();
        waitForToast(R.string.set_ok);
        assertEquals(4, camera.alarmLevel);
        assertEquals(0, camera.trigSpeaker);
        assertEquals(1, camera.trigRecord);
        // Only the start of the window changed, so the end stays 18:00.
        assertArrayEquals(new int[]{9, 15, 18, 0}, camera.alarmWindow);
    }

    @Test
    public void alarmWindowThatEndsWhereItStartsIsRefused() throws Exception {
        server.camera(PTZ_CAMERA).alarmWindow = new int[]{8, 30, 18, 0};
        onlineCamera(PTZ_CAMERA, PTZ_PASSWORD);
        BaojinActivity screen = open(BaojinActivity.class, PTZ_CAMERA);
        waitFor(() -> text(screen, R.id.close_time).equals("18:00"));
        // An end time equal to the 08:30 start is refused with same_time; the popup stays open and
        // the end shown stays 18:00.
        PopupWindow popup = pickTime(screen, R.id.close_time, 8, 30);
        assertEquals(screen.getString(R.string.same_time), ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        settle();
        assertEquals("18:00", text(screen, R.id.close_time));
    }

    @Test
    public void recordingScheduleShowsAndChangesTheCameraSchedule() throws Exception {
        Camera camera = server.camera(PTZ_CAMERA);
        // recordType 4 with the window 1:00 to 5:30 must show with recording ticked.
        camera.recordType = 4;
        camera.recordWindow = new int[]{1, 0, 5, 30};
        onlineCamera(PTZ_CAMERA, PTZ_PASSWORD);
        RecordActivity screen = open(RecordActivity.class, PTZ_CAMERA);
        CheckBox record = screen.findViewById(R.id.triggerVideotape);
        waitFor(() -> text(screen, R.id.recode_start_time).equals("01:00"));
        assertEquals("05:30", text(screen, R.id.recode_close_time));
        assertTrue(record.isChecked());

        // The end picker is opened from R.id.endtime, but its value shows in recode_close_time.
        pickTime(screen, R.id.endtime, 6, 45);
        waitFor(() -> text(screen, R.id.recode_close_time).equals("06:45"));
        record.performClick();
        screen.findViewById(R.id.iv_right_title).performClick();
        waitForToast(R.string.set_ok);
        // Unticking sends recordType 0, and the window goes out with the new end.
        assertEquals(0, camera.recordType);
        assertArrayEquals(new int[]{1, 0, 6, 45}, camera.recordWindow);
    }

    @Test
    public void recordingCannotBeTurnedOnWithoutAnSdCard() throws Exception {
        onlineCamera(PLAIN_CAMERA, PLAIN_PASSWORD);
        RecordActivity screen = open(RecordActivity.class, PLAIN_CAMERA);
        // Opening the screen for a camera with no card already toasts tfSet_noTf.
        waitForToast(R.string.tfSet_noTf);
        CheckBox record = screen.findViewById(R.id.triggerVideotape);
        ShadowToast.reset();
        // Toasts are reset first, so the toast checked next comes from the click, which also
        // leaves the box unticked.
        record.performClick();
        assertFalse(record.isChecked());
        assertEquals(screen.getString(R.string.tfSet_noTf), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.iv_right_title).performClick();
        settle();
        assertEquals(screen.getString(R.string.tfSet_noTf), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theSettingsListOpensEachPageForTheCamera() throws Exception {
        onlineCamera(PTZ_CAMERA, PTZ_PASSWORD);
        // The hub opens only once the camera's capacity is known. PTZ_CAMERA and PLAIN_CAMERA are
        // expected to differ in whether the wifiConf row shows.
        waitFor(() -> DeviceManager.getInstance().getDevice(PTZ_CAMERA).getCapacity() != null);
        SettingsActivity hub = open(SettingsActivity.class, PTZ_CAMERA);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.wifiConf).getVisibility());
        hub.findViewById(R.id.baojin).performClick();
        Intent page = shadowOf(hub).getNextStartedActivity();
        assertEquals(BaojinActivity.class.getName(), page.getComponent().getClassName());
        // Each page the hub starts carries the devID extra.
        assertEquals(PTZ_CAMERA, page.getStringExtra("devID"));
        hub.findViewById(R.id.wifiConf).performClick();
        assertEquals(WifiConfActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        onlineCamera(PLAIN_CAMERA, PLAIN_PASSWORD);
        waitFor(() -> DeviceManager.getInstance().getDevice(PLAIN_CAMERA).getCapacity() != null);
        SettingsActivity old = open(SettingsActivity.class, PLAIN_CAMERA);
        assertEquals(View.GONE, old.findViewById(R.id.wifiConf).getVisibility());
    }

    @Test
    public void theCameraJoinsAWifiNetworkItSees() throws Exception {
        onlineCamera(PTZ_CAMERA, PTZ_PASSWORD);
        WifiConfActivity screen = open(WifiConfActivity.class, PTZ_CAMERA);
        RecyclerView networks = screen.findViewById(R.id.wifi_confi_list_rec);
        // The camera reports three networks, shown in order: HomeNet, then the middle one clicked
        // next, then Cafe.
        waitFor(() -> networks.getChildCount() == 3);
        assertEquals("HomeNet", ((TextView) networks.getChildAt(0).findViewById(R.id.wifi_ssid)).getText().toString());
        assertEquals("Cafe", ((TextView) networks.getChildAt(2).findViewById(R.id.wifi_ssid)).getText().toString());
        networks.getChildAt(1).findViewById(R.id.wifi_ssid).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edite_wifi_conf_pwd)).setText("office-key");
        dialog.findViewById(R.id.submitWifi).performClick();
        // Picking the middle row, Office, and submitting its key makes the camera join it.
        waitFor(() -> "Office".equals(server.camera(PTZ_CAMERA).wifiSsid));
        assertEquals("office-key", server.camera(PTZ_CAMERA).wifiPassword);
    }

    @Test
    public void newerFirmwareIsOfferedAndInstalled() throws Exception {
        UpdateServer updates = UpdateServer.start();
        try {
            DeviceManager.DeviceInfo device = onlineCamera(PTZ_CAMERA, PTZ_PASSWORD);
            // The capacity is awaited first; model and current version are then expected on screen
            // as soon as it opens.
            waitFor(() -> device.getCapacity() != null);
            FWManagerActivity screen = open(FWManagerActivity.class, PTZ_CAMERA);
            assertEquals("TS-PT100", text(screen, R.id.model));
            assertEquals("20180312093000", text(screen, R.id.curVer));
            View update = screen.findViewById(R.id.fwUpdate);
            waitFor(() -> update.getVisibility() == View.VISIBLE);
            update.performClick();
            // Installing changes the camera's version. The device drops offline, then reconnects
            // reporting the new version.
            waitFor(() -> server.camera(PTZ_CAMERA).version.equals("20181015080000"));
            waitFor(() -> !device.isOnline());
            waitFor(() -> device.isConnected() && "20181015080000".equals(device.getCapacity().getVersion()));
        } finally {
            updates.stop();
        }
    }

    @Test
    public void firmwareThatIsUpToDateIsNotOffered() throws Exception {
        UpdateServer updates = UpdateServer.start();
        try {
            DeviceManager.DeviceInfo device = onlineCamera(PLAIN_CAMERA, PLAIN_PASSWORD);
            waitFor(() -> device.getCapacity() != null);
            FWManagerActivity screen = open(FWManagerActivity.class, PLAIN_CAMERA);
            // A camera already on the latest version gets the no_update toast and no update
            // button.
            waitForToast(R.string.firmware_update_no_update);
            assertEquals(View.GONE, screen.findViewById(R.id.fwUpdate).getVisibility());
        } finally {
            updates.stop();
        }
    }

    @Test
    public void aCameraTheServerDoesNotKnowCannotBeRead() throws Exception {
        // A one-element array lets the anonymous listener keep the latest code it receives.
        int[] status = new int[1];
        DeviceManager.getInstance().addConnectionListener(new DeviceManager.ConnectionListener() {
            @Override
            public void onDeviceStatusChanged(String devId, String msg, int code) {
                status[0] = code;
            }

            @Override
            public void onDeviceOnlineChanged(String devId, boolean online) {
            }
        });
        addCamera("VS98XX09999ZZZZ", "admin", "whatever1");
        // The login of an ID the server does not know must end with status code -3.
        waitFor(() -> status[0] == -3);
        open(SoundSettingActivity.class, "VS98XX09999ZZZZ");
        // A settings screen for that camera then reports errys.
        waitForToast(R.string.errys);
    }

    @Test
    public void anOfflineCameraTakesNoSetting() throws Exception {
        // Not waited on, because this camera stays offline.
        addCamera(OFFLINE_CAMERA, "admin", "garage55");
        SoundSettingActivity screen = open(SoundSettingActivity.class, OFFLINE_CAMERA);
        ((CheckBox) screen.findViewById(R.id.sound_out)).setChecked(false);
        screen.findViewById(R.id.iv_right_title).performClick();
        // The save is refused at once with the errys toast, and the camera's audioOut stays 1.
        assertEquals(screen.getString(R.string.errys), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.camera(OFFLINE_CAMERA).audioOut);
        assertFalse(DeviceManager.getInstance().getDevice(OFFLINE_CAMERA).isOnline());

        // Reboot, with nothing yet known of the camera, is refused too.
        FWManagerActivity firmware = open(FWManagerActivity.class, OFFLINE_CAMERA);
        firmware.findViewById(R.id.fwReboot).performClick();
        // With no capacity known, reboot is refused with the configSSID_setFail toast.
        assertEquals(firmware.getString(R.string.configSSID_setFail), ShadowToast.getTextOfLatestToast());
    }
}

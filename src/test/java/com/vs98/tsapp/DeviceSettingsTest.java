package com.vs98.tsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.DeviceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

import camera.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The device settings screens, each started with the devID extra as SettingsActivity passes it. */
public class DeviceSettingsTest extends AppTestBase {

    private <T extends Activity> T open(Class<T> screen, String devId) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("devID", devId)).setup().get();
    }

    private DeviceManager.DeviceInfo onlineCamera(String uid, String pass) throws Exception {
        DeviceManager.DeviceInfo device = addCamera(uid, "admin", pass);
        waitFor(device::isOnline);
        return device;
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void soundSettingsShowAndChangeTheCameraAudio() throws Exception {
        Camera camera = server.camera(PTZ_CAMERA);
        camera.audioIn = 0;
        camera.audioOut = 1;
        onlineCamera(PTZ_CAMERA, PTZ_PASSWORD);
        SoundSettingActivity screen = open(SoundSettingActivity.class, PTZ_CAMERA);
        CheckBox in = screen.findViewById(R.id.sound_in);
        CheckBox out = screen.findViewById(R.id.sound_out);
        waitFor(out::isChecked);
        assertFalse(in.isChecked());

        in.performClick();
        screen.findViewById(R.id.iv_right_title).performClick();
        waitForToast(R.string.set_ok);
        assertEquals(1, camera.audioIn);
        assertEquals(1, camera.audioOut);
        waitFor(screen::isFinishing);
    }

    @Test
    public void timeZoneShowsTheCameraZoneAndSendsTheChosenOneWithUtcTime() throws Exception {
        Camera camera = server.camera(PTZ_CAMERA);
        camera.timeZone = 480;
        onlineCamera(PTZ_CAMERA, PTZ_PASSWORD);
        TimenSettingActivity screen = open(TimenSettingActivity.class, PTZ_CAMERA);
        ListView list = screen.findViewById(R.id.lv_time);
        String gmt8 = screen.getString(R.string.z8);
        waitFor(() -> {
            RadioButton row = (RadioButton) list.getAdapter().getView(25, null, list);
            return row.isChecked() && row.getText().toString().equals(gmt8);
        });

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
        assertEquals(screen.getString(R.string.weak_pwd), text(screen, R.id.weak_pwd_info));
        password.setText("gate2019x");
        assertEquals("", text(screen, R.id.weak_pwd_info));
        repeat.setText("gate2019y");
        screen.findViewById(R.id.iv_right_title).performClick();
        assertEquals(screen.getString(R.string.different), ShadowToast.getTextOfLatestToast());
        assertEquals(PTZ_PASSWORD, server.camera(PTZ_CAMERA).password);

        repeat.setText("gate2019x");
        screen.findViewById(R.id.iv_right_title).performClick();
        waitForToast(R.string.pwd_successfully);
        assertEquals("gate2019x", server.camera(PTZ_CAMERA).password);
        DevItem row = DBHelper.getInstance(screen).findFirst(Selector.from(DevItem.class).where("devID", "=", PTZ_CAMERA));
        assertEquals("gate2019x", row.getPass());

        // The new login works: a settings screen gets the camera's answer.
        server.camera(PTZ_CAMERA).audioOut = 0;
        server.camera(PTZ_CAMERA).audioIn = 1;
        SoundSettingActivity sound = open(SoundSettingActivity.class, PTZ_CAMERA);
        waitFor(((CheckBox) sound.findViewById(R.id.sound_in))::isChecked);

        // The old password is refused: the open screen reports it and goes back.
        addCamera(PTZ_CAMERA, "admin", PTZ_PASSWORD);
        waitForToast(R.string.peizi_err);
        waitFor(sound::isFinishing);
    }

    @Test
    public void sdCardShowsItsSpaceAndFormatsAfterAsking() throws Exception {
        onlineCamera(PTZ_CAMERA, PTZ_PASSWORD);
        TFManagerActivity screen = open(TFManagerActivity.class, PTZ_CAMERA);
        waitFor(() -> text(screen, R.id.sd_state).equals(screen.getString(R.string.tfSet_normal)));
        assertEquals("29.50G", text(screen, R.id.sd_size));
        assertEquals("12.00G", text(screen, R.id.available_size));

        screen.findViewById(R.id.sdFormat).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.format_info), ((TextView) ask.findViewById(R.id.hint)).getText().toString());
        assertEquals(1, server.camera(PTZ_CAMERA).sdStatus);
        ask.findViewById(R.id.yes).performClick();

        String progress = String.format(screen.getString(R.string.formating2), 25).substring(0, 10);
        waitFor(() -> text(screen, R.id.sd_state).startsWith(progress));
        waitFor(() -> text(screen, R.id.available_size).equals("29.50G"));
        assertEquals(screen.getString(R.string.tfSet_normal), text(screen, R.id.sd_state));
    }

    @Test
    public void sdCardScreenSaysWhenTheCameraHasNoCard() throws Exception {
        onlineCamera(PLAIN_CAMERA, PLAIN_PASSWORD);
        TFManagerActivity screen = open(TFManagerActivity.class, PLAIN_CAMERA);
        waitFor(() -> text(screen, R.id.sd_state).equals(screen.getString(R.string.tfSet_noTf)));
    }

    @Test
    public void aCameraTheServerDoesNotKnowCannotBeRead() throws Exception {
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
        waitFor(() -> status[0] == -3);
        open(SoundSettingActivity.class, "VS98XX09999ZZZZ");
        waitForToast(R.string.errys);
    }

    @Test
    public void anOfflineCameraTakesNoSetting() throws Exception {
        addCamera(OFFLINE_CAMERA, "admin", "garage55");
        SoundSettingActivity screen = open(SoundSettingActivity.class, OFFLINE_CAMERA);
        ((CheckBox) screen.findViewById(R.id.sound_out)).setChecked(false);
        screen.findViewById(R.id.iv_right_title).performClick();
        assertEquals(screen.getString(R.string.set_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.camera(OFFLINE_CAMERA).audioOut);
        assertFalse(DeviceManager.getInstance().getDevice(OFFLINE_CAMERA).isOnline());
    }
}

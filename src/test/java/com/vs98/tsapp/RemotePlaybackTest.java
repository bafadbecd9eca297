/*
 * Checks playback of the recordings on a camera's SD card. Opened from the live view with a camera
 * given, the screen draws the day's recordings on the time axis, plays the first, pauses and
 * resumes. Opened from the menu, it first offers a device picker. The video view's tag is read as
 * the play state, and curTime is read as the playback clock.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.DeviceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Playback of the recordings on a camera's SD card, from the live view or from the menu. */
public class RemotePlaybackTest extends AppTestBase {

    private String text(RemotePlayBackActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The coloured blocks of the recordings on the time axis. */
    private int blocks(RemotePlayBackActivity screen) {
        ViewGroup axis = screen.findViewById(R.id.timeViewCont);
        // Child 1 of the axis holds one view per recording block.
        return ((ViewGroup) axis.getChildAt(1)).getChildCount();
    }

    @Test
    public void todaysRecordingsAreDrawnPlayedAndPaused() throws Exception {
        grantPermissions();
        DevItem item = addCamera(PTZ_CAMERA, "admin", PTZ_PASSWORD);
        waitFor(() -> DeviceManager.getInstance().getDevice(PTZ_CAMERA).isConnected());
        ActivityController<RemotePlayBackActivity> controller = Robolectric.buildActivity(RemotePlayBackActivity.class, new Intent()
                .putExtra("currentDevPlayback", true).putExtra("curdev", item)).setup();
        RemotePlayBackActivity screen = controller.get();
        // For a day with a card, Camera.records gives three recordings, the first starting at
        // second 3600, so the clock reads 01:00:0x once play begins.
        waitFor(() -> blocks(screen) == 3);
        waitFor(() -> text(screen, R.id.curTime).matches("01:00:0[1-9]"));
        View video = screen.findViewById(R.id.glVideo1);
        assertEquals(View.VISIBLE, video.getVisibility());
        // Tag 1 is playing; after the play button it is 2, and the clock stands still across
        // settles, which shows 2 is paused.
        assertEquals(1, (int) (Integer) video.getTag());

        screen.findViewById(R.id.remote_to_play).performClick();
        assertEquals(2, (int) (Integer) video.getTag());
        settle();
        String paused = text(screen, R.id.curTime);
        settle();
        settle();
        assertEquals(paused, text(screen, R.id.curTime));
        Thread.sleep(3500);
        // A second click resumes play and sets the tag back to 1.
        screen.findViewById(R.id.remote_to_play).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, (int) (Integer) video.getTag());
        assertEquals(View.VISIBLE, video.getVisibility());

        // Volume keys are left to the system, and a closed screen hears no more of the camera.
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // closeThenRefuseLogin is the base class helper; no toast has appeared after it.
        closeThenRefuseLogin(controller);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMenuEntryAsksForTheCameraAndACameraWithoutCardHasNoRecordings() throws Exception {
        addCamera(PTZ_CAMERA, "admin", PTZ_PASSWORD);
        addCamera(PLAIN_CAMERA, "admin", PLAIN_PASSWORD);
        waitFor(() -> DeviceManager.getInstance().getDevice(PLAIN_CAMERA).isConnected());
        RemotePlayBackActivity screen = Robolectric.buildActivity(RemotePlayBackActivity.class).setup().get();
        // Without a camera in the intent, the screen opens the device picker popup.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // Play before any camera is chosen does nothing.
        screen.findViewById(R.id.remote_to_play).performClick();
        // Tag 0 means nothing has been played.
        assertEquals(0, (int) (Integer) screen.findViewById(R.id.glVideo1).getTag());
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView devices = picker.getContentView().findViewById(R.id.dev_list);
        // The popup's list is measured and laid out by hand so that the RecyclerView creates its
        // child rows.
        devices.measure(0, 0);
        devices.layout(0, 0, 500, 1000);
        assertEquals(2, devices.getAdapter().getItemCount());
        // The second camera answers with no recordings: a toast appears and no blocks are drawn.
        devices.getChildAt(1).performClick();
        waitForToast(R.string.remote_playback_no_video_record);
        assertEquals(0, blocks(screen));
    }
}

/*
 * Exercises the phone's local media screens under Robolectric. Pictures are written into the media
 * directory with matching database rows, and a recording is made from the live view of the camera.
 * The tests list these in day rows, open them and delete them, driving the screens only through
 * clicks on their views. They then check the files on disk and the rows left in DBHelper. Deletion
 * by multi-select finishes in the background, so those checks poll with waitFor, while the
 * long-click delete is checked at once.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.db.VideoModel;
import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pictures and recordings kept on the phone. */
public class LocalMediaTest extends AppTestBase {

    /** A snapshot as the live view stores it: a file and its row. */
    private String snapshot(long time) throws Exception {
        // The name joins the picture directory, the camera id and the capture time, so snapshots
        // taken in different milliseconds never share a file.
        String path = AppUtils.getMediaDirectory(AppUtils.MediaType.VS98_MEDIA_PICTURE) + PTZ_CAMERA + "_" + time + ".jpg";
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        Pcture picture = new Pcture();
        picture.FilePath = path;
        picture.time = time;
        // The date is whole days since the epoch: a time of 172800000 ms gives date 2, so pictures
        // of one day share a date.
        picture.date = (int) (time / 86400000L);
        // Type -1 is also the value the version six upgrade gives to old picture rows in
        // DBHelperTest.
        picture.type = -1;
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).save(picture);
        return path;
    }

    /**
     * Each day row holds its own inner RecyclerView of thumbnails; row is the index of the day
     * among the visible rows.
     */
    private static RecyclerView grid(RecyclerView days, int row) {
        return days.getChildAt(row).findViewById(R.id.demo_out_recyclerview);
    }

    @Test
    public void picturesAreListedByDayPreviewedAndDeleted() throws Exception {
        grantPermissions();
        long now = System.currentTimeMillis();
        String first = snapshot(now - 1000);
        String second = snapshot(now);
        LocalMediaActivity screen = Robolectric.buildActivity(LocalMediaActivity.class).setup().get();
        RecyclerView days = screen.findViewById(R.id.rec_video_recyclerview);
        // Two snapshots taken a second apart give one day row with two thumbnails.
        assertEquals(1, days.getChildCount());
        assertEquals(2, grid(days, 0).getAdapter().getItemCount());

        grid(days, 0).getChildAt(0).findViewById(R.id.demo_inner_img).performClick();
        PopupWindow browser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Opening the first thumbnail shows a browser popup whose counter reads position over
        // total.
        assertEquals("1 / 2", ((TextView) browser.getContentView().findViewById(R.id.tvCountPage)).getText().toString());
        browser.dismiss();

        // Title bar child 2 makes the checkboxes usable and child 0 asks to delete the checked
        // items; the confirm dialog's negative button is the one that deletes.
        screen.titleBar.getChildAt(2).performClick();
        grid(days, 0).getChildAt(0).findViewById(R.id.checkbox_choose).performClick();
        screen.titleBar.getChildAt(0).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Thumbnail 0 turns out to be the newer snapshot, so the grid runs newest first; the file
        // is removed in the background, hence the wait.
        waitFor(() -> !new File(second).exists());
        assertTrue(new File(first).exists());
        assertEquals(1, DBHelper.getInstance(screen).findAll(Pcture.class).size());

        // A long click deletes the last picture's file and its row before it returns, with no
        // dialog.
        grid(days, 0).getChildAt(0).findViewById(R.id.demo_inner_img).performLongClick();
        assertFalse(new File(first).exists());
        assertTrue(DBHelper.getInstance(screen).findAll(Pcture.class).isEmpty());
    }

    @Test
    public void aRecordingIsListedAndPlayedToItsEnd() throws Exception {
        grantPermissions();
        DeviceManager.DeviceInfo device = addCamera(PTZ_CAMERA, "admin", PTZ_PASSWORD);
        // Recording needs a connected camera whose capacity reply has arrived, and a live view
        // that has drawn a frame.
        waitFor(() -> device.isConnected() && device.getCapacity() != null);
        MainYuvShowUI live = Robolectric.buildActivity(MainYuvShowUI.class, new Intent().putExtra("devID", PTZ_CAMERA)).setup().get();
        waitFor(() -> live.playerSession.isFrameReady());
        live.findViewById(R.id.lu_video).performClick();
        // Seven settle rounds between the two clicks give a clip a few seconds long, which the
        // time pattern below expects to be 2 to 9 seconds.
        for (int i = 0; i < 7; i++) {
            settle();
        }
        live.findViewById(R.id.lu_video).performClick();
        // The first VideoModel row is the clip just stopped; its path is checked again at the end.
        VideoModel recorded = DBHelper.getInstance(live).findAll(VideoModel.class).get(0);

        VideoFileActivity list = Robolectric.buildActivity(VideoFileActivity.class).setup().get();
        RecyclerView days = list.findViewById(R.id.rec_video_recyclerview);
        grid(days, 0).getChildAt(0).findViewById(R.id.demo_inner_img).performClick();
        // Tapping the thumbnail only records the LocalPlayBackActivity intent, so the activity is
        // then built by hand from that intent.
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(LocalPlayBackActivity.class.getName(), play.getComponent().getClassName());

        ActivityController<LocalPlayBackActivity> playing = Robolectric.buildActivity(LocalPlayBackActivity.class, play).setup();
        LocalPlayBackActivity player = playing.get();
        TextView time = player.findViewById(R.id.time_status);
        View button = player.findViewById(R.id.btn_playback);
        // A selected play button means playing, and playback has started without a click.
        assertTrue(button.isSelected());
        waitFor(() -> time.getText().toString().matches("00:00:0[1-9]/00:00:0[2-9]"));
        // Back from the background, play goes on to the end, where the player is freed.
        long handle = ((GL2JNIViewGesture) player.findViewById(R.id.playback_GLView)).renderer.playerHandle;
        // After the activity pauses and resumes, playback stays paused, so the click resumes it
        // and it runs until the button deselects at the end.
        playing.pause().resume();
        assertFalse(button.isSelected());
        button.performClick();
        waitFor(() -> !button.isSelected());
        assertTrue(((SeekBar) player.findViewById(R.id.seekBar_play)).getProgress() > 50);
        // The handle read before the pause now reports -1 for total time, once the player has been
        // freed.
        assertEquals(-1, AVPlaySDK.getInstance().PlayerGetTotalTime(handle));
        // Turning to landscape makes the playback window full screen.
        RuntimeEnvironment.setQualifiers("+land");
        playing.configurationChange();
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // The recording is deleted from the list screen by the same select-and-confirm steps as a
        // picture.
        list.titleBar.getChildAt(2).performClick();
        grid(days, 0).getChildAt(0).findViewById(R.id.checkbox_choose).performClick();
        list.titleBar.getChildAt(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !new File(recorded.VideoPath).exists());
        assertTrue(DBHelper.getInstance(list).findAll(VideoModel.class).isEmpty());
    }
}

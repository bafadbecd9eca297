/*
 * Robolectric tests of MainYuvShowUI, the live view of one camera. Each test starts through watch,
 * which stores a camera and waits until the base class reports it connected with a known capacity.
 * It then builds the screen and waits until the GL view is visible and the player session has a
 * frame. Actions are clicks and synthetic touch events. Results are read back from the server's
 * camera object (stream, tilt, pan, lastPtz, presets, talkBytes, videoMode) and from rows saved
 * through DBHelper. The activity controller is kept in a field, so a test can later drive the same
 * screen's lifecycle.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.db.VideoModel;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.others.TsappGLViewType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import camera.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live view of a camera, opened from the device list with devID and pos. */
public class LiveViewTest extends AppTestBase {

    /**
     * Set by each watch call; the talk test uses it to pause and resume the screen it is watching.
     */
    private ActivityController<MainYuvShowUI> live;

    /** Opens the live view of a camera once it is logged in, and waits for its first picture. */
    private MainYuvShowUI watch(String uid, String pass) throws Exception {
        grantPermissions();
        DeviceManager.DeviceInfo device = addCamera(uid, "admin", pass);
        // The screen is built only after login and capacity are known, so its setup does not race
        // the connection.
        waitFor(() -> device.isConnected() && device.getCapacity() != null);
        live = Robolectric.buildActivity(MainYuvShowUI.class,
                new Intent().putExtra("devID", uid).putExtra("pos", 0)).setup();
        MainYuvShowUI screen = live.get();
        // Both conditions are needed: the GL view may be shown before the player has decoded a
        // frame.
        waitFor(() -> screen.glView.getVisibility() == View.VISIBLE && screen.playerSession.isFrameReady());
        return screen;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both "now" and meta state is 0. A fresh event is made each
        // call, so a move is not tied to the time of its down.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void liveVideoPlaysAndASnapshotIsSaved() throws Exception {
        MainYuvShowUI screen = watch(PTZ_CAMERA, PTZ_PASSWORD);
        // The PTZ camera plays on stream 1, while the fisheye one below plays on stream 0.
        assertEquals(1, server.camera(PTZ_CAMERA).stream);

        screen.findViewById(R.id.Capture).performClick();
        waitFor(() -> !DBHelper.getInstance(screen).findAll(Pcture.class).isEmpty());
        Pcture picture = DBHelper.getInstance(screen).findAll(Pcture.class).get(0);
        assertTrue(new File(picture.FilePath).length() > 0);
        // The date is stored as whole days since the epoch; 172800000 ms, for example, divides to
        // day 2.
        assertEquals(System.currentTimeMillis() / 86400000L, picture.date);
        // A snapshot from an ordinary camera has type -1, while one from the fisheye camera has
        // type 0.
        assertEquals(-1, picture.type);
    }

    @Test
    public void aFisheyeCameraSwitchesViewsAndItsSnapshotsOpenInThePreview() throws Exception {
        MainYuvShowUI screen = watch(FISHEYE_CAMERA, FISHEYE_PASSWORD);
        assertEquals(0, server.camera(FISHEYE_CAMERA).stream);
        TsappGLViewType views = null;
        ViewGroup video = screen.findViewById(R.id.openGlView);
        // Scans the video container for the view-type switcher; if several children match, the
        // last one is kept.
        for (int i = 0; i < video.getChildCount(); i++) {
            if (video.getChildAt(i) instanceof TsappGLViewType) {
                views = (TsappGLViewType) video.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, views.getVisibility());
        views.performClick();
        // A single click on the switcher moves the renderer to GL type 1.
        assertEquals(1, screen.glView.renderer.getGLType());

        screen.findViewById(R.id.Capture).performClick();
        waitFor(() -> !DBHelper.getInstance(screen).findAll(Pcture.class).isEmpty());
        Pcture picture = DBHelper.getInstance(screen).findAll(Pcture.class).get(0);
        assertEquals(0, picture.type);
        Bitmap round = BitmapFactory.decodeFile(picture.FilePath);
        // The fisheye snapshot is square, and its corner pixel is fully transparent, so only the
        // round picture area is drawn.
        assertEquals(round.getWidth(), round.getHeight());
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));

        LocalMediaActivity pictures = Robolectric.buildActivity(LocalMediaActivity.class).setup().get();
        RecyclerView days = pictures.findViewById(R.id.rec_video_recyclerview);
        ((RecyclerView) days.getChildAt(0).findViewById(R.id.demo_out_recyclerview)).getChildAt(0)
                .findViewById(R.id.demo_inner_img).performClick();
        PopupWindow browser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewPager pages = browser.getContentView().findViewById(R.id.popwind_viewpager);
        waitFor(() -> pages.getChildCount() > 0);
        View page = pages.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Two down/up pairs 100 ms apart, each held 50 ms at the same point, form a double tap.
        // That double tap is what starts the preview checked below.
        for (int tap = 0; tap < 2; tap++) {
            page.dispatchTouchEvent(MotionEvent.obtain(now, now + tap * 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(now, now + tap * 100 + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        Intent preview = shadowOf(pictures).getNextStartedActivity();
        assertEquals(MediaPreActivity.class.getName(), preview.getComponent().getClassName());
        MediaPreActivity pre = Robolectric.buildActivity(MediaPreActivity.class, preview).setup().get();
        assertEquals(View.VISIBLE, pre.findViewById(R.id.Glview_type_btn).getVisibility());
        // The preview offers the view-type button and starts its renderer at GL type 0, not at the
        // type chosen on the live screen.
        assertEquals(0, ((GL2JNIViewGesture) pre.findViewById(R.id.media_GLView)).renderer.getGLType());
    }

    @Test
    public void recordingIsSavedWithItsCover() throws Exception {
        MainYuvShowUI screen = watch(PTZ_CAMERA, PTZ_PASSWORD);
        View record = screen.findViewById(R.id.lu_video);
        // Recording is toggled by clicks, and the selected state shows whether it is running.
        // settle() lets some video be written before the second click stops it.
        record.performClick();
        assertTrue(record.isSelected());
        settle();
        record.performClick();
        assertFalse(record.isSelected());
        assertEquals(screen.getString(R.string.stop_video), ShadowToast.getTextOfLatestToast());
        List<VideoModel> videos = DBHelper.getInstance(screen).findAll(VideoModel.class);
        // Exactly one video row is saved, and both its video file and its cover file must be
        // non-empty.
        assertEquals(1, videos.size());
        assertTrue(new File(videos.get(0).VideoPath).length() > 0);
        assertTrue(new File(videos.get(0).FilePath).length() > 0);
    }

    @Test
    public void talkSendsTheMicrophoneToTheCamera() throws Exception {
        MainYuvShowUI screen = watch(PTZ_CAMERA, PTZ_PASSWORD);
        View talk = screen.findViewById(R.id.btn_talk);
        // Talk is toggled by ACTION_DOWN alone; no ACTION_UP is sent.
        touch(talk, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(talk.isSelected());
        Camera camera = server.camera(PTZ_CAMERA);
        waitFor(() -> camera.talkBytes > 0);

        // Talk goes on after a stream switch; turned off, it stays off when the video restarts.
        screen.findViewById(R.id.code).performClick();
        // The key entry in the stream popup switches the camera to stream 0.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.key).performClick();
        waitFor(() -> camera.stream == 0 && screen.playerSession.isFrameReady());
        // Fake time is advanced so that restarts posted after the new stream begins have run
        // before talk is checked.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(talk.isSelected());
        touch(talk, MotionEvent.ACTION_DOWN, 1, 1);
        assertFalse(talk.isSelected());
        // Pausing and resuming the same screen restarts the video. Talk must then stay off.
        live.pause().resume();
        waitFor(() -> screen.playerSession.isFrameReady());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(talk.isSelected());
        settle();
        long heard = camera.talkBytes;
        settle();
        // talkBytes does not change between two settle windows, so no microphone data reaches the
        // camera once talk is off.
        assertEquals(heard, camera.talkBytes);
    }

    @Test
    public void dragOnTheVideoTurnsTheCameraAndPresetsReturnToAPlace() throws Exception {
        MainYuvShowUI screen = watch(PTZ_CAMERA, PTZ_PASSWORD);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.zoom_section).getVisibility());
        Camera camera = server.camera(PTZ_CAMERA);
        touch(screen.glView, MotionEvent.ACTION_DOWN, 100, 100);
        // Dragging 60 px down, from y 100 to y 160, must leave the camera with a negative tilt.
        touch(screen.glView, MotionEvent.ACTION_MOVE, 100, 160);
        waitFor(() -> camera.tilt < 0);
        int down = camera.lastPtz;
        int tilted = camera.tilt;
        // Dragging back without lifting the finger turns the camera the other way.
        touch(screen.glView, MotionEvent.ACTION_MOVE, 100, 60);
        // Both a new command and a larger tilt are required, so the reversal must really send
        // something.
        waitFor(() -> camera.lastPtz != down && camera.tilt > tilted);
        touch(screen.glView, MotionEvent.ACTION_UP, 100, 60);
        // Lifting the finger must leave 0 as the camera's last PTZ command.
        waitFor(() -> camera.lastPtz == 0);

        // A zoom held down stops when its touch is cancelled.
        View zoom = screen.findViewById(R.id.zoom_add);
        touch(zoom, MotionEvent.ACTION_DOWN, 1, 1);
        // While zoom_add is held, the camera's last command reads 14; the cancel below must bring
        // it back to 0 as a lift would.
        waitFor(() -> camera.lastPtz == 14);
        touch(zoom, MotionEvent.ACTION_CANCEL, 1, 1);
        waitFor(() -> camera.lastPtz == 0);

        // A long click saves preset 2 and a plain click recalls it. The test moves pan to 9
        // itself, so the recall must bring it back to 0.
        screen.findViewById(R.id.preset2).performLongClick();
        waitFor(() -> camera.presets[2] != null);
        camera.pan = 9;
        screen.findViewById(R.id.preset2).performClick();
        waitFor(() -> camera.pan == 0);
    }

    @Test
    public void aCameraWithoutPtzOrSoundSaysSo() throws Exception {
        MainYuvShowUI screen = watch(PLAIN_CAMERA, PLAIN_PASSWORD);
        screen.findViewById(R.id.preset1).performClick();
        assertEquals(screen.getString(R.string.no_zc_yuntai), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.play_sound).performClick();
        assertEquals(screen.getString(R.string.no_zc_sound), ShadowToast.getTextOfLatestToast());
        // lastPtz still reads -1, so the refused preset click sent nothing that changed the
        // camera.
        assertEquals(-1, server.camera(PLAIN_CAMERA).lastPtz);
    }

    @Test
    public void soundFlipAndStreamFollowTheButtons() throws Exception {
        MainYuvShowUI screen = watch(PTZ_CAMERA, PTZ_PASSWORD);
        screen.findViewById(R.id.play_sound).performClick();
        assertTrue(screen.findViewById(R.id.play_sound).isSelected());
        assertEquals(screen.getString(R.string.playView_open_sound), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.horiFlip).performClick();
        // Each flip button changes videoMode on the camera: after the horizontal flip it reads 2,
        // and after the vertical one as well it reads 3.
        waitFor(() -> server.camera(PTZ_CAMERA).videoMode == 2);
        screen.findViewById(R.id.vertiFlip).performClick();
        waitFor(() -> server.camera(PTZ_CAMERA).videoMode == 3);

        screen.findViewById(R.id.code).performClick();
        PopupWindow streams = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        streams.getContentView().findViewById(R.id.key).performClick();
        waitFor(() -> server.camera(PTZ_CAMERA).stream == 0 && screen.playerSession.isFrameReady());
    }

    @Test
    public void aCameraThatIsNotLoggedInShowsWhy() throws Exception {
        grantPermissions();
        addCamera(OFFLINE_CAMERA, "admin", "garage55");
        addCamera(PLAIN_CAMERA, "admin", "wrong-password");
        DeviceManager manager = DeviceManager.getInstance();
        // Both cameras must have failed their login with a non-zero error code before the screens
        // open, so each screen starts with a known error.
        waitFor(() -> manager.getDevice(PLAIN_CAMERA).getErrorCode() != 0 && manager.getDevice(OFFLINE_CAMERA).getErrorCode() != 0);

        // No pos extra is given; the screen is opened with devID alone.
        MainYuvShowUI offline = Robolectric.buildActivity(MainYuvShowUI.class,
                new Intent().putExtra("devID", OFFLINE_CAMERA)).setup().get();
        // The loading text states why there is no video: not_online for an unreachable camera,
        // main_noUse for a refused login.
        assertEquals(offline.getString(R.string.not_online), ((TextView) offline.findViewById(R.id.In_the_load)).getText().toString());
        MainYuvShowUI refused = Robolectric.buildActivity(MainYuvShowUI.class,
                new Intent().putExtra("devID", PLAIN_CAMERA)).setup().get();
        assertEquals(refused.getString(R.string.main_noUse), ((TextView) refused.findViewById(R.id.In_the_load)).getText().toString());
    }
}

/*
 * Shows one device's live video and drives its controls. onResume checks the network and calls
 * updatePlayState, which creates a native player through PlayerSession, asks DeviceManager to
 * stream into it and schedules status messages on uiHandler. The first decoded frame posts
 * MSG_FIRST_FRAME so the GL view replaces the status text. stopPlayer tears the stream down and
 * saves a last-frame picture; it is called from onPause, device switches, stream changes and
 * reconnects. currentDevice, its playing flag and playerSession are the state the controls share,
 * and recording, capture, sound and flips act only while the device is marked playing.
 */
package com.vs98.tsapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ScreenUtils;
import com.blankj.utilcode.utils.SizeUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.blankj.utilcode.utils.Utils;
import com.lidroid.xutils.exception.DbException;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfoEx;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIView;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.db.VideoModel;
import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.manager.DeviceManager.DeviceInfo;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.CycleGalleryFragment;
import com.vs98.tsapp.others.CycleGalleryListener;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.others.PTZview;
import com.vs98.tsapp.others.PermissionDialog;
import com.vs98.tsapp.others.TsappGLViewType;
import com.vs98.tsapp.server.NetworkBroadcastReceiverHelper;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.AudioUtils;
import com.vs98.tsapp.util.CircleBitmapUtils;
import com.vs98.tsapp.util.DensityUtil;
import com.vs98.tsapp.util.ImagePathUtils;
import com.vs98.tsapp.util.NavBarUtil;
import com.vs98.tsapp.util.SettingsCache;
import com.vs98.tsapp.widget.PtzGestureController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视图播放
 */
@SuppressLint("SimpleDateFormat")
public class MainYuvShowUI extends Activity implements View.OnClickListener,
        View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener,
        GL2JNIViewGesture.OnScaleChangedListener, DeviceManager.ConfigCallback, DeviceManager.ConnectionListener, DeviceManager.ConnectCallback {

    /**
     * Directional control panel placed in ctrlInfoLayout; the PTZ button shows and hides it
     * together with the four arrows.
     */
    private PTZview ptzView;
    /**
     * Built once by initGlLayoutParams and reused each time setupGlViewType adds a TsappGLViewType
     * overlay to videoContainer.
     */
    private RelativeLayout.LayoutParams glLayoutParams;
    private TextView leftTitle;
    private RelativeLayout videoContainer;
    /**
     * Arrow overlays in videoContainer; while one is held, its direction code is sent through
     * ptzCallback and repeated every 500 ms.
     */
    private TextView ptzLeft, ptzRight, ptzTop, ptzDown;
    private ImageView ptzButton;
    private RelativeLayout ctrlInfoLayout;
    private TextView titleText;
    private TextView statusText;

    /**
     * Its selected state is the only record flag; toggleRecord and stopPlayer read it to decide
     * whether stopRecord must run.
     */
    private LinearLayout recordButton;
    /**
     * Selected state mirrors the player volume: selected means 100, unselected 0. updatePlayState
     * applies it to each new player.
     */
    private LinearLayout soundButton;
    private LinearLayout playbackButton;
    private LinearLayout horiFlipButton;
    private LinearLayout vertiFlipButton;
    /**
     * Selected while two-way talk is on; TalkTouchListener toggles it, releaseAudio clears it, and
     * a stream switch remembers it in talkActive.
     */
    private LinearLayout talkButton;
    /**
     * Holds the activity through a WeakReference so queued or delayed messages do not keep a
     * finished activity reachable; once the activity is collected, messages are dropped.
     */
    private static class UiHandler extends Handler{
        private final WeakReference<MainYuvShowUI> activityRef;
        public UiHandler(MainYuvShowUI activity) {
            this.activityRef = new WeakReference<MainYuvShowUI>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            MainYuvShowUI activity = activityRef.get();
            if (activity != null) {
                activity.handleUiMessage(msg.what);
            }
        }
    }

    /**
     * Last video-mode reply (type 883) parsed in onDataReceived. The flip buttons toggle bits in
     * its mode byte and send the whole struct back as command 880; it stays null until a reply
     * arrives.
     */
    private CppStruct.SMsgAVIoctrlGetVideoModeResp videoModeResp;
    /**
     * Registered in onResume, then unregistered and cleared in onPause, so there is one receiver
     * per visible period.
     */
    private NetworkBroadcastReceiverHelper networkReceiver;

    private FrameLayout contentFrame;
    /**
     * Created fresh for every startPlay attempt in updatePlayState and dropped in stopPlayer.
     */
    private AvPlayerCallback playCallback;
    private PtzCallback ptzCallback;
    private PtzGestureController gestureView;
    /**
     * Repeat timer for a held arrow, non-null only while an arrow is pressed; stopPtzRepeat
     * cancels it, including from onDestroy.
     */
    private Timer ptzTimer;
    /**
     * Self-rescheduling message: each run updates the speed text and posts itself again 2000 ms
     * later until stopPlayer removes it.
     */
    private final int MSG_FLOW_REFRESH = 151;

    private TextView devInfoText;
    private TextView flowText;
    private View devInfoView;
    private TalkTouchListener talkTouchListener;
    private ProgressBar loadingBar;
    /**
     * Connection details fetched after a successful startPlay; used only to fill devInfoText.
     */
    private St_SInfoEx sessionInfo;
    /**
     * Starting page for the gallery, read from the "pos" extra with a default of 0.
     */
    private int galleryPos;
    private CycleGalleryFragment galleryFragment;

    /**
     * Applies one visibility to all four arrows. It does nothing until initPtzArrows has created
     * them, so callers that run earlier have no effect.
     */
    private void setPtzViewsVisible(int visibility) {
        if ((ptzTop == null) || (ptzLeft == null) || (ptzDown == null) || (ptzRight == null)) {
            return;
        }
        ptzTop.setVisibility(visibility);
        ptzDown.setVisibility(visibility);
        ptzLeft.setVisibility(visibility);
        ptzRight.setVisibility(visibility);
    }

    /**
     * Device on screen. It is set in onCreate from the intent and replaced by switchDevice, and
     * its playing flag gates recording, capture, sound and flips.
     */
    private DeviceInfo currentDevice;
    /**
     * Stream choice from the popup menu. getStreamMode reads it only while switching is true;
     * onResume and gallery clicks reset it from the device's GL type.
     */
    private boolean subStream = true;
    @Override
    @SuppressLint("SdCardPath")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lu_video: // 录像
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (permissionDenied) {
                        PermissionDialog.getInstance().build(this, R.string.allow_capture_record, R.string.allow_sd).show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    }
                    return;
                }
                toggleRecord();
                break;
            case R.id.Capture:
                // 抓拍
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (permissionDenied) {
                        PermissionDialog.getInstance().build(this, R.string.allow_capture_hint, R.string.allow_sd).show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                    return;
                }
                // Capture runs off the main thread. capturePicture is synchronized with stopPlayer
                // and posts its own sound and toast back to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        capturePicture();
                    }
                }).start();
                break;
            case R.id.play_sound:
                toggleSound();
                break;
            case R.id.code:
                //原始码流还是子码流
                showPopupMenu(v);
                break;
            case R.id.vertiFlip:
            case R.id.horiFlip:
                // Flipping needs a video mode reply already stored by onDataReceived (type 883) and
                // a playing, non-GL device; until the reply arrives the buttons do nothing.
                if ((currentDevice == null) || (videoModeResp == null) || !currentDevice.isPlaying() ||
                        currentDevice.hasGlType()) {
                    return;
                }
                // The two flip buttons share this case and differ by their layout tag: tag 1
                // toggles bit 0x02 of mode and tag 2 toggles bit 0x01. Example: mode 0 with tag 1
                // becomes 2, and a second tap returns it to 0; mode 3 with tag 2 becomes 2. Any
                // other numeric tag changes nothing but still resends the struct.
                String tag = (String) v.getTag();
                switch (Integer.parseInt(tag)) {
                    case 1:
                        videoModeResp.mode = (byte) (videoModeResp.mode ^ 0x02);
                        break;
                    case 2:
                        videoModeResp.mode = (byte) (videoModeResp.mode ^ 0x01);
                        break;
                }
                Log.i("MainYuvShowUI", "镜像翻转" + "mode: " + (int) videoModeResp.mode);
                // videoModeResp keeps the edited mode after sending, so the next tap toggles from
                // the new value rather than from the device's last reply.
                deviceManager.sendCommand(currentDevice, 880, CppStruct.toBuffer(videoModeResp));
                break;
            case R.id.playback:
                // Copies the current device's ID, name, credentials and database id into a new
                // DevItem for the playback screen; with no current device, an empty item is sent.
                Intent intent = new Intent();
                intent.putExtra("currentDevPlayback", true);
                DevItem item = new DevItem();
                if (currentDevice != null) {
                    item.setDevID(currentDevice.getDevID());
                    item.setDevName(currentDevice.getDevName());
                    item.setPass(currentDevice.getPass());
                    item.setUser(currentDevice.getUser());
                    item.setId(currentDevice.getId());
                }
                intent.putExtra("curdev", item);
                intent.setClass(this, RemotePlayBackActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_left_title:
                // Audio is released before finishing; the stream itself is stopped by onPause as
                // the activity leaves.
                releaseAudio();
                loadingBar.setVisibility(View.GONE);
                finish();
                break;
            case R.id.iv_right_title:
                Intent settingsIntent = new Intent();
                // Only the device ID is passed, under the devID extra.
                settingsIntent.putExtra("devID", currentDevice.getDevID());
                settingsIntent.setClass(this, SettingsActivity.class);
                startActivity(settingsIntent);
                overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
                break;
        }
    }

    /**
     * Overlay created by setupGlViewType for the current device; switchDevice removes it from
     * videoContainer before a new one is built.
     */
    private TsappGLViewType glViewType;

    /**
     * Shows the sub/main stream menu centred above the anchor. measure(0, 0) measures the content
     * unconstrained so its size is known before showing; x is anchor left + half anchor width -
     * half popup width, and y is anchor top - popup height. Example: an anchor at 100 px, 80 px
     * wide, with a 120 px popup gives x = 100 + 40 - 60 = 80. The current stream is drawn in the
     * result_points colour.
     */
    private void showPopupMenu(View v) {
        final View contentView = LayoutInflater.from(this).inflate(R.layout.popupwind, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        contentView.measure(0, 0);
        int measuredHeight = contentView.getMeasuredHeight();
        int measuredWidth = contentView.getMeasuredWidth();
        // PopupWindow on older platform versions dismisses on outside touch only when a background
        // is set, so an empty BitmapDrawable is supplied.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        final TextView subStreamItem = (TextView) contentView.findViewById(R.id.key);
        TextView mainStreamItem = (TextView) contentView.findViewById(R.id.Charactron);
        if (subStream) {
            subStreamItem.setTextColor(getResources().getColor(R.color.result_points));
            mainStreamItem.setTextColor(getResources().getColor(R.color.black));
        } else {
            subStreamItem.setTextColor(getResources().getColor(R.color.black));
            mainStreamItem.setTextColor(getResources().getColor(R.color.result_points));
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers whether talk was on, then restarts the stream. stopPlayer ends the old
                // one, switching makes getStreamMode follow subStream (the key item means sub
                // stream and mode 0, the other item mode 1), and updatePlayState starts the new
                // one. When the device is not playing, the menu stays open and nothing restarts.
                talkActive = talkButton.isSelected();
                if (currentDevice.isPlaying()) {
                    int id = v.getId();
                    popupWindow.dismiss();

                    stopPlayer();
                    switching = true;
                    subStream = (id == R.id.key);
                    updatePlayState();
                    // Sets the renderer's GL type to the value it already holds, after the new
                    // player has been attached.
                    glView.renderer.setGLType(glView.renderer.getGLType());

                    // switching is cleared right after the synchronous restart, so only the
                    // updatePlayState call above sees it.
                    switching = false;
                }
            }
        };
        subStreamItem.setOnClickListener(listener);
        mainStreamItem.setOnClickListener(listener);

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - measuredWidth / 2, location[1] - measuredHeight);
    }

    /**
     * Adds one arrow to videoContainer, centred along the axis chosen by horizontal and pinned to
     * the parent edge given by rule. It starts hidden, so only the PTZ button reveals it.
     */
    private void addPtzArrow(View ptzArrow, int resId, int rule, boolean horizontal) {
        int arrowSize = 0;
        switch (3) {
            case 0:
                arrowSize = SizeUtils.dp2px(0f);
                break;
            case 2:
                arrowSize = SizeUtils.dp2px(30f);
                break;
            default:
                break;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(arrowSize, arrowSize);
        ptzArrow.setBackgroundResource(resId);// 设置背景
        layoutParams.addRule(horizontal ? RelativeLayout.CENTER_HORIZONTAL : RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(rule);
        ptzArrow.setLayoutParams(layoutParams);
        ptzArrow.setVisibility(View.GONE);
        videoContainer.addView(ptzArrow);
    }

    /**
     * Replaces any running repeat with a new Timer that fires immediately and then every 500 ms;
     * cancelling first means the single ptzTimer field never leaves an older timer running.
     */
    private void startPtzRepeat(int direction) {
        stopPtzRepeat();
        ptzTimer = new Timer();
        ptzTimer.schedule(new PtzRepeatTask(direction, this), 0, 500);
    }

    /**
     * Runs on the Timer's thread and reaches the activity through a WeakReference. If built with a
     * null activity it never sets the reference, and each run returns at once. Each run sends the
     * held direction with parameter 40 and channel 0.
     */
    private class PtzRepeatTask extends TimerTask {
        private WeakReference<MainYuvShowUI> activityRef;
        private int direction;

        public PtzRepeatTask(int direction, MainYuvShowUI activity) {
            if (activity != null) {
                activityRef = new WeakReference<MainYuvShowUI>(activity);
                this.direction = direction;
            }
        }

        @Override
        public void run() {
            if (activityRef == null) {
                return;
            }
            MainYuvShowUI activity = activityRef.get();
            if (activity != null) {
                if (activity.ptzCallback != null) {
                    activity.ptzCallback.sendCommand(direction, 40, 0);
                }
            }
        }
    }

    //在播放之前设置GL模式和监听
    public void setupGlViewType() {
        // The device's GL type, or -1 without one, goes to three places: channel, which
        // capturePicture tests and captures and recordings store as their type; the renderer; and
        // a new TsappGLViewType overlay. It needs currentDevice and glLayoutParams, so onCreate
        // calls it after initGlLayoutParams.
        int glviewType;
        if (currentDevice.hasGlType()) {
            glviewType = currentDevice.getGlType();
        } else {
            glviewType = -1;
        }
        channel = glviewType;
        glView.renderer.setGLType(glviewType);
        Log.i("MainYuvShowUI", "glViewTypeInit: " + glviewType);
        glViewType = new TsappGLViewType(this);
        videoContainer.addView(glViewType, glLayoutParams);
        glViewType.setUiGLView(glView);
        glViewType.setGLType(glviewType);
        glViewType.refresh();
    }

    /**
     * A press sends the direction once with parameter 40 and starts the repeat, whose first run is
     * also immediate. Release or cancel sends command 0 with parameter 0 and stops the repeat. It
     * always returns true so the arrow receives the whole gesture.
     */
    private class PtzTouchListener implements View.OnTouchListener {
        int direction;

        public PtzTouchListener(int direction) {
            this.direction = direction;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (ptzCallback != null) {
                        ptzCallback.sendCommand(direction, 40, 0);
                        startPtzRepeat(direction);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (ptzCallback != null) {
                        ptzCallback.sendCommand(0, 0, 0);
                    }
                    stopPtzRepeat();
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Shared by the arrows, the repeat task, PTZview and the gesture controller. Devices without
     * PTZ support get a toast instead of a command, and param is narrowed to a byte before
     * sending.
     */
    private class PtzCallback implements PtzGestureController.PtzCommandListener {
        @Override
        public void sendCommand(int command, int param, int channel) {
            if (!currentDevice.supportsPtz()) {
                showToast(R.string.no_zc_yuntai);
            } else {
                deviceManager.sendPtz(currentDevice, command, (byte) param, channel);
            }
        }
    }

    /**
     * Makes the GL view fill its parent. The display-width values given to the constructor are
     * overwritten with MATCH_PARENT, so both values of fullscreen give the same result.
     */
    private void resizeGlView(boolean fullscreen) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        glView.setLayoutParams(layoutParams);
    }

    /**
     * VIEW_STATUS_TEXT hides the video and shows the status line. Any other id shows the video and
     * hides both the status line and the loading bar; the status case leaves the loading bar as it
     * is.
     */
    private void showStateView(int viewId) {
        resizeGlView(false);
        if (viewId == VIEW_STATUS_TEXT) {
            glView.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
        } else {
            glView.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Player API obtained from AVPlaySDK.getInstance(); player calls here take the handle held by
     * playerSession.
     */
    private AVPlaySDK playSdk;

    /**
     * Each press toggles two-way talk. The first press turns on the speakerphone, asks
     * DeviceManager to start talk and selects the button; microphone capture begins later in
     * onTalkStart. The next press turns the speakerphone off and stops talk. Only ACTION_DOWN is
     * handled; other actions return false.
     */
    public final class TalkTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Without the microphone permission the touch only asks for it; talk does not start.
            if (ContextCompat.checkSelfPermission(MainYuvShowUI.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (permissionDenied) {
                    PermissionDialog.getInstance().build(MainYuvShowUI.this, R.string.allow_record_audio_hint, 0).show();
                } else {
                    ActivityCompat.requestPermissions(MainYuvShowUI.this, new String[]{Manifest.permission.RECORD_AUDIO}, 3);
                }
                return true;
            }
            boolean handled = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!talkButton.isSelected()) {
                        // A device without talk support only gets a toast, and the button stays
                        // unselected.
                        if (!currentDevice.supportsTalk()) {
                            ToastUtils.showShortToast(R.string.playView_noSupportTalk);
                            return true;
                        }
                        AudioUtils.setSpeakerphone(MainYuvShowUI.this, true);
                        deviceManager.startTalk(currentDevice, MainYuvShowUI.this);
                        showToast(R.string.playView_open_talk);
                        talkButton.setSelected(true);
                    } else {
                        AudioUtils.setSpeakerphone(MainYuvShowUI.this, false);
                        if (currentDevice.supportsTalk()) {
                            talkButton.setSelected(false);
                            deviceManager.stopTalk(currentDevice);
                            showToast(R.string.playView_close_talk);
                        }
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    }

    private void initPtzButton() {
        // Builds a 68 dp square toggle at the bottom right of the video. Its click hides the
        // arrows and PTZview when they are showing on a PTZ device, and shows them otherwise. It
        // starts hidden; updatePlayState and setFullScreen decide when it appears.
        RelativeLayout.LayoutParams ptzBtnParams = new RelativeLayout.LayoutParams(SizeUtils.dp2px(34 * 2f), SizeUtils.dp2px(34 * 2f));
        ptzBtnParams.setMargins(0, 0, SizeUtils.dp2px(7f), (int) getResources().getDimension(R.dimen.ptz_btn_marg));
        ptzBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ptzBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ptzButton = new ImageView(this);
        ptzButton.setLayoutParams(ptzBtnParams);
        ptzButton.setBackgroundResource(R.drawable._selector_ptz);
        ptzButton.setVisibility(View.GONE);
        ptzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentDevice.supportsPtz() && (ptzTop != null) && (ptzTop.getVisibility() == View.VISIBLE)) {
                    setPtzViewsVisible(View.GONE);
                    ptzView.setVisibility(View.GONE);
                } else {
                    setPtzViewsVisible(View.VISIBLE);
                    ptzView.setVisibility(View.VISIBLE);
                }
            }
        });
        videoContainer.addView(ptzButton);
    }

    private void initGlLayoutParams() {
        // LinearLayout's WRAP_CONTENT is the shared ViewGroup constant, so these params wrap in
        // both directions; the overlay sits at the bottom right with a 10 dp right margin.
        int glWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        glLayoutParams = new RelativeLayout.LayoutParams(glWidth, glWidth);
        glLayoutParams.setMargins(0, 0, DensityUtil.dp2px(this, 10f), 0);
        glLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        glLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    /**
     * 加入设备信息的视图
     */
    private void initDevInfoView() {
        // Inflated without a parent and added to videoContainer. updatePlayState shows it only
        // when the devNetInfoViewSet_enable setting is true, and MSG_FLOW_REFRESH writes flowText.
        devInfoView = LayoutInflater.from(this).inflate(R.layout.dev_info, null);
        devInfoText = (TextView) devInfoView.findViewById(R.id.dev_info);
        flowText = (TextView) devInfoView.findViewById(R.id.dev_flow);
        videoContainer.addView(devInfoView);
    }

    private void initPtzArrows() {
        // Creates the four arrows with direction codes 5 (top), 1 (bottom), 7 (left) and 3
        // (right), then a full-size PTZview centred in ctrlInfoLayout; both start hidden. It needs
        // videoContainer and ctrlInfoLayout to be found first.
        ptzTop = new TextView(this);
        ptzDown = new TextView(this);
        ptzLeft = new TextView(this);
        ptzRight = new TextView(this);

        addPtzArrow(ptzTop, R.drawable.ptz_top_selector, RelativeLayout.ALIGN_PARENT_TOP, true);
        addPtzArrow(ptzDown, R.drawable.ptz_down_selector, RelativeLayout.ALIGN_PARENT_BOTTOM, true);
        addPtzArrow(ptzLeft, R.drawable.ptz_left_selector, RelativeLayout.ALIGN_PARENT_LEFT, false);
        addPtzArrow(ptzRight, R.drawable.ptz_right_selector, RelativeLayout.ALIGN_PARENT_RIGHT, false);

        ptzTop.setOnTouchListener(new PtzTouchListener(5));
        ptzDown.setOnTouchListener(new PtzTouchListener(1));
        ptzLeft.setOnTouchListener(new PtzTouchListener(7));
        ptzRight.setOnTouchListener(new PtzTouchListener(3));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ptzView = new PTZview(this);
        ptzView.setLayoutParams(layoutParams);
        ptzView.setVisibility(View.GONE);
        ctrlInfoLayout.addView(ptzView);
    }

    /**
     * Compared only in showStateView, where any value other than VIEW_STATUS_TEXT selects the
     * video.
     */
    private final int VIEW_STATUS_TEXT = 222;

    private final int VIEW_GL = 333;

    /**
     * Message codes for uiHandler. ERR_LOGIN and ERR_VIDEO share one switch with these in
     * handleUiMessage, so every code must stay distinct.
     */
    private final int MSG_FIRST_FRAME = 111;
    private final int MSG_PLAY_TIMEOUT = 112;
    private final int MSG_STOP_TALK = 153;
    private final int ERR_LOGIN = 1;

    private final int ERR_VIDEO = 3;

    private void showToast(int stringId) {
        ToastUtils.showShortToast(stringId);
    }

    /**
     * Cancels and forgets the repeat timer; it does nothing when none is running.
     */
    private void stopPtzRepeat() {
        if (ptzTimer != null) {
            ptzTimer.cancel();
            ptzTimer = null;
        }
    }

    /**
     * Runs on the main thread for every uiHandler message. MSG_PLAY_TIMEOUT is posted 3000 ms
     * after a successful start; it restarts the speed refresh, sets the status text, and resumes
     * talk if a stream switch left talkActive set.
     */
    private void handleUiMessage(int what) {
        switch (what) {
            case MSG_FIRST_FRAME:
                showStateView(VIEW_GL);
                break;
            case MSG_PLAY_TIMEOUT:
                // Sending the refresh immediately restarts its 2000 ms cycle, because
                // MSG_FLOW_REFRESH removes its own pending copy first.
                uiHandler.sendEmptyMessage(MSG_FLOW_REFRESH);
                statusText.setText(R.string.jiema_video_cg);
                if (talkActive && currentDevice.supportsTalk()) {
                    deviceManager.startTalk(currentDevice, MainYuvShowUI.this);
                    talkButton.setSelected(true);
                }
                // Only the restart that followed the switch resumes talk.
                talkActive = false;
                break;
            case MSG_FLOW_REFRESH:
                // Removing the pending copy keeps a single refresh cycle when the message is sent
                // from several places. Example: sent at start and again by the timeout at 3000 ms,
                // the runs become 0, 2000, 3000, 5000, 7000 ms, and so on.
                uiHandler.removeMessages(MSG_FLOW_REFRESH);
                // The speed from DeviceManager is shown with a K/s suffix.
                flowText.setText(DeviceManager.getInstance().getSpeed(currentDevice) + "K/s");
                uiHandler.sendEmptyMessageDelayed(MSG_FLOW_REFRESH, 2000);
                break;
            case ERR_LOGIN: // 登录失败
                statusText.setText(R.string.login_erroy);
                break;
            case ERR_VIDEO: // 获取视频源失败
                statusText.setText(R.string.huoqu_video_erroy);
                break;
            case MSG_STOP_TALK:
                uiHandler.removeMessages(MSG_STOP_TALK);
                break;
            default:
                break;

        }
    }

    /**
     * Created with the activity. onDestroy empties its queue and sets it to null, so nothing may
     * post to it after that.
     */
    private UiHandler uiHandler = new UiHandler(this);

    /**
     * @updatePlayState(Method) : FUNC<更新播放状态>
     */
    private void updatePlayState() {
        // Refreshes controls for currentDevice. When the device is not playing, it either shows
        // why it cannot (not connected) or starts a stream. A device that is already playing only
        // gets its PTZ button and gesture state refreshed, so callers that want a restart call
        // stopPlayer first, as switchDevice, the stream menu and onDeviceOnlineChanged do.
        if (currentDevice != null) {
            ptzButton.setVisibility(currentDevice.supportsPtz() && !currentDevice.hasGlType() ? View.VISIBLE : View.GONE);
            updateGestureView();
            if (!currentDevice.isPlaying()) {
                titleText.setText(currentDevice.getDevName());
                showStateView(VIEW_STATUS_TEXT);
                if ((ptzView != null) && (currentDevice.getDevItem() != null)) {
                    ptzView.setDevType(currentDevice.getDevItem().devType);
                }

                if (!currentDevice.isConnected()) {
                    // The three listed IOTC errors show the same text; any other code falls back
                    // to the online and authorized test.
                    switch (currentDevice.getErrorCode()) {
                        case IOTCAPIs.IOTC_ER_DEVICE_EXCEED_MAX_SESSION:
                            statusText.setText(R.string.main_infoError);
                            break;
                        case IOTCAPIs.IOTC_ER_FAIL_CONNECT:
                            statusText.setText(R.string.main_infoError);
                            break;
                        case IOTCAPIs.IOTC_ER_UNKNOWN_DEVICE:
                            statusText.setText(R.string.main_infoError);
                            break;
                        default:
                            if (currentDevice.isOnline() && !currentDevice.isAuthorized()) {
                                statusText.setText(R.string.main_noUse);
                            } else {
                                statusText.setText(R.string.not_online);
                            }
                            break;
                    }
                } else {
                    // The device is marked playing before the player exists, so stopPlayer and the
                    // stream controls treat it as active from here on; stopPlayer clears the flag
                    // first.
                    currentDevice.setPlaying(true);
                    playerSession.startPlayer(currentDevice.getDevID(),
                            currentDevice.getAesKey());
                    //根据码流和glview类型设置
                    int glType = 0;
                    if (currentDevice.hasGlType()) {
                        glType = currentDevice.getGlType() + 1;
                    }
                    playSdk.PlayerClipVideo(playerSession.getPlayerHandle(), glType, 0, 0);
                    // A new player inherits the sound button: volume 100 when selected, 0 when
                    // not.
                    playSdk.PlayerSetVolume(playerSession.getPlayerHandle(),
                            soundButton.isSelected() ? 100 : 0);
                    // 获得视频模式
                    CppStruct.SMsgAVIoctrlGetVideoModeReq videoModeReq = new CppStruct.SMsgAVIoctrlGetVideoModeReq();
                    videoModeReq.channel = 0;
                    // Asks the device for its current video mode (882); the reply comes back
                    // through onDataReceived as type 883 and is what the flip buttons later edit.
                    deviceManager.sendCommand(currentDevice, 882, CppStruct.toBuffer(videoModeReq));

                    statusText.setText(R.string.huoqu_video);
                    loadingBar.setVisibility(View.VISIBLE);
                    playCallback = new AvPlayerCallback(playSdk, this);
                    // 建立播放
                    if (!deviceManager.startPlay(currentDevice, getStreamMode(), playCallback, null)) {
                        statusText.setText(R.string.huoqu_video_erroy);
                    } else {
                        // MSG_PLAY_TIMEOUT fires 3000 ms later whether or not a frame arrived;
                        // stopPlayer removes it if the stream ends first.
                        uiHandler.sendEmptyMessageDelayed(MSG_PLAY_TIMEOUT, 3000);
                        uiHandler.sendEmptyMessage(MSG_FLOW_REFRESH);
                        statusText.setText(R.string.jiema_video);
                        // 连接信息
                        sessionInfo = deviceManager.getSessionInfo(currentDevice);
                        boolean showNetInfo = SettingsCache.getInstance(this).getBoolean("devNetInfoViewSet_enable", false);
                        devInfoView.setVisibility(showNetInfo ? View.VISIBLE : View.GONE);
                        // Without session info the connection text is left as it is.
                        if (sessionInfo != null) {
                            // Builds the connection text: the mode name, then the IP line, which
                            // for RELAY reads remote WAN IP => remote IP and otherwise the remote
                            // IP alone. When the numeric Mode field is 1, a line with local and
                            // remote NAT types follows. Example for a relay session: "RELAY\nIP:
                            // <wan> => <ip>".
                            String infoStr = String.valueOf(sessionInfo.getMode()) + "\n";
                            infoStr += "IP: "
                                    + (sessionInfo.getMode().equals("RELAY") ? sessionInfo.getRemoteWANIP() + " => " + sessionInfo.getRemoteIP() : sessionInfo.getRemoteIP());
                            infoStr += sessionInfo.Mode == 1 ? "\n" + "NAT: " + (int) sessionInfo.LocalNatType + " - " + (int) sessionInfo.RemoteNatType : "";
                            devInfoText.setText(infoStr);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0 or 1 for startPlay. During a menu switch it follows subStream: sub stream gives 0,
     * main stream 1. Otherwise it depends only on the device: 1 without a GL type, 0 with one.
     */
    private int getStreamMode() {
        int streamMode = 0;
        if (switching) {
            if (!subStream) {
                streamMode = 1;
            }
        } else if (!currentDevice.hasGlType()) {
            streamMode = 1;
        }
        return streamMode;
    }

    /**
     * Turns off the speakerphone, stops talk and microphone capture if the talk button is on, and
     * mutes the player if sound is on, clearing both buttons. It runs before leaving through Back
     * or the title button.
     */
    private void releaseAudio() {
        AudioUtils.setSpeakerphone(this, false);
        if (talkButton.isSelected()) {
            // 关闭讲话
            if (currentDevice.supportsTalk()) {
                deviceManager.stopTalk(currentDevice);
                playSdk.AudioCaptureStop();
            }
            talkButton.setSelected(false);
        }
        if (soundButton.isSelected()) {
            // 关闭声音
            playSdk.PlayerSetVolume(playerSession.getPlayerHandle(),
                    0);
            soundButton.setSelected(false);
        }
    }

    /**
     * The pattern yields 17 characters, two digits per field joined by underscores, so two
     * recordings of one device started within the same second get the same name.
     */
    private String buildTimeStamp() {
        Date date = new Date();
        return new SimpleDateFormat("yy_MM_dd_HH_mm_ss").format(date);
    }

    /**
     * Only a disconnect reacts, and only with a toast; the stream is not stopped here.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkBroadcastReceiverHelper(this, new NetworkBroadcastReceiverHelper.OnNetworkStateChangedListener() {
            @Override
            public void onWiFiConnected() {
            }

            @Override
            public void onMobConnected() {
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onDisConnected() {
                ToastUtils.showShortToast(R.string.remote_playback_net_error);
            }
        });
        networkReceiver.register();
    }

    @Override
    public void onScaleChanged() {
        updateGestureView();
    }

    /**
     * Gesture PTZ is enabled only when gestures are on, zoom is exactly 1 (the >= 1 and <= 1
     * test), the device has no GL type and it supports PTZ. In every other case the controller is
     * disabled and gets no listener; for example, zoom 1.5 disables it.
     */
    private void updateGestureView() {
        if (glView.gestureEnabled) {
            boolean isFront = !((glView.renderer.zoom >= 1) && (glView.renderer.zoom <= 1));
            if (!isFront && !currentDevice.hasGlType() && currentDevice.supportsPtz()) {
                gestureView.setControlEnabled(true);
                gestureView.setControlListener(ptzCallback);
            } else {
                gestureView.setControlEnabled(false);
                gestureView.setControlListener(null);
            }
        } else {
            gestureView.setControlEnabled(false);
            gestureView.setControlListener(null);
        }
    }

    /**
     * Ignores a device with the same ID as the current one. Otherwise it stops the old stream
     * while currentDevice still points at it, swaps in the new device, rebuilds the GL type
     * overlay, hides every PTZ control, and lets updatePlayState start the new stream.
     */
    public void switchDevice(DeviceInfo dev) {
        if (dev.getDevID().equals(currentDevice.getDevID())) {return;}
        stopPlayer();
        currentDevice = dev;
        videoContainer.removeView(glViewType);
        setupGlViewType();

        ptzButton.setVisibility(View.GONE);
        setPtzViewsVisible(View.GONE);
        ptzView.setVisibility(View.GONE);
        updatePlayState();
    }

    @Override
    public void onDataReceived(String devId, int type, byte[] buf) {
        // Only type 883 is kept: its buffer is parsed into a new videoModeResp that replaces the
        // previous one, and all other types are ignored.
        switch (type) {
            case 883:
                if (videoModeResp != null) {
                    videoModeResp = null;
                }
                videoModeResp = CppStruct.fromBuffer(buf, CppStruct.SMsgAVIoctrlGetVideoModeResp.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeviceStatusChanged(String devId, String info, int status) {
    }

    @Override
    public void onDeviceOnlineChanged(String devId, boolean online) {
        // Reacts only to the current device. Coming online restarts the stream by stopping and
        // starting it; going offline only shows a toast and leaves the stream as it is.
        if (devId != null && devId.equals(currentDevice.getDevID())) {
            if (online) {
                stopPlayer();
                updatePlayState();
            } else {
                ToastUtils.showShortToast(R.string.not_online);
            }
        }
    }

    @Override
    public void onTalkStart(boolean started) {
        // Once DeviceManager reports talk started, microphone capture begins if playerSession
        // still exists. Each captured buffer goes straight to the current device through
        // deviceManager.sendAudio.
        Log.i("MainYuvShowUI", "onTalkStart: " + started);
        if (playerSession != null) {
            playSdk.AudioCaptureStartJ(983042, new AVPlaySDK.CBOnAudioCapture() {
                @Override
                public void onData(byte[] buffer, int size) {
                    if (currentDevice != null) {
                        deviceManager.sendAudio(currentDevice.getDevID(), buffer);
                    }
                }
            });
        }
    }

    /**
     * Replaces the gallery container with a new CycleGalleryFragment opened at galleryPos.
     * Clicking a device resets subStream from that device's GL type and switches to it; selecting
     * a page alone does nothing.
     */
    public void showGallery() {
        galleryFragment = new CycleGalleryFragment();
        galleryFragment.setInitialPosition(galleryPos);
        getFragmentManager().beginTransaction()
                .replace(R.id.gallery_container, galleryFragment)
                .commit();
        galleryFragment.setListener(new CycleGalleryListener() {
            @Override
            public void onPageSelected(int position, DeviceInfo dev) {

            }

            @Override
            public void onItemClick(int position, DeviceInfo dev) {
                subStream = dev.hasGlType();
                switchDevice(dev);
            }
        });
    }

    @Override
    public void onTalkStop() {
        // Stops capture and the speakerphone; it does nothing once onDestroy has cleared
        // playerSession.
        if (playerSession == null) {
            return;
        }
        playSdk.AudioCaptureStop();
        AudioUtils.setSpeakerphone(this, false);
    }

    public synchronized void stopPlayer() {
        // Teardown happens only while the device is marked playing, so calling stopPlayer twice is
        // harmless. It waits for a capture running on its worker thread to finish first.
        if (currentDevice.isPlaying()) {
            // Clearing the flag first makes toggleRecord, toggleSound, capturePicture and the flip
            // buttons reject calls from this point on.
            currentDevice.setPlaying(false);
            // 停止视频录制
            if (recordButton.isSelected()) {
                stopRecord();
            }
            // Before teardown the last frame is saved as <picture dir><device ID>.jpg, overwriting
            // that device's previous one, and added to the gallery. A non-zero capture result
            // skips this, and teardown still continues.
            String picturePath = AppUtils
                    .getMediaDirectory(AppUtils.MediaType.VS98_MEDIA_PICTURE)
                    + playerSession.getFileName() + ".jpg";
            int ret = playSdk.PlayerCaptureIamge(playerSession.getPlayerHandle(), picturePath);
            if (ret == 0) { // 截屏成功
                // 判断是否是有小行星模式
                if (currentDevice.hasGlType()) {
                    // For GL devices the saved picture is replaced by its circle crop, written as
                    // PNG data into the .jpg path.
                    Bitmap circleBitmap = BitmapFactory.decodeFile(picturePath);
                    circleBitmap = CircleBitmapUtils.toCircle(circleBitmap);
                    // If the circle crop fails the captured picture stays as it is; the stream is
                    // still stopped below.
                    if (circleBitmap != null) {
                        File file = new File(picturePath);
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        circleBitmap.compress(Bitmap.CompressFormat.PNG, 10, fos);
                        try {
                            fos.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                MyAppLication.appStarted = true;
                ImagePathUtils.addToGallery(this, playerSession.getFileName(), picturePath);
            }
            // The device stream stops before the native player is released, and pending timeout
            // and refresh messages are removed so neither runs against a released session.
            deviceManager.stopPlay(currentDevice);
            uiHandler.removeMessages(MSG_PLAY_TIMEOUT);
            uiHandler.removeMessages(MSG_FLOW_REFRESH);
            playCallback = null;
            playerSession.release();
            // Resetting firstFrameShown lets the next player's first frame post MSG_FIRST_FRAME
            // again.
            firstFrameShown = false;

            statusText.setText("");
            showStateView(VIEW_STATUS_TEXT);
            firstFrameShown = false;
        }
    }

    /**
     * @toggleSound(Method) : FUNC<打开或关闭声音>
     */
    public void toggleSound() {
        // Works only while the device plays, and only on devices with sound; otherwise a toast
        // appears. The button's selection flips after the volume is set to 100 when turning on, or
        // 0 when turning off.
        if (!currentDevice.isPlaying()) {
            return;
        }
        if (currentDevice.hasSound()) {
            boolean soundSelected = soundButton.isSelected();
            if (!soundSelected) {
                if (!currentDevice.hasSound()) {
                    showToast(R.string.no_zc_sound);
                    return;
                }
                // 打开声音
                playSdk.PlayerSetVolume(playerSession.getPlayerHandle(), 100);
                showToast(R.string.playView_open_sound);
            } else {
                // 关闭声音
                if (!currentDevice.hasSound()) {
                    showToast(R.string.no_zc_sound);
                    return;
                }
                playSdk.PlayerSetVolume(playerSession.getPlayerHandle(), 0);
                showToast(R.string.playView_close_sound);
            }
            soundButton.setSelected(!soundSelected);
        } else {
            ToastUtils.showShortToast(R.string.no_zc_sound);
        }
    }

    /**
     * @capturePicture(Method) : FUNC<抓拍>
     */
    public synchronized void capturePicture() {
        // Runs on a worker thread started by onClick. It needs a live native handle with the
        // session playing and the device marked playing; otherwise it returns silently.
        if (!playerSession.isReadyToCapture()) {
            return;
        }
        if (!currentDevice.isPlaying()) {
            return;
        }
        Pcture picture = new Pcture();
        Long time = System.currentTimeMillis();
        // The name is <device ID>_<epoch millis>.jpg, so the capture time is recoverable from the
        // file name and matches picture.time below.
        String picturePath = AppUtils.getMediaDirectory(AppUtils.MediaType.VS98_MEDIA_PICTURE) + currentDevice.getDevID() + "_" + time + ".jpg";
        int ret = playSdk.PlayerCaptureIamge(playerSession.getPlayerHandle(), picturePath);
        if (ret == 0) { // 截屏成功
            // 播放声音
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AudioUtils.playResource(MainYuvShowUI.this, R.raw.camera_click);
                    ToastUtils.showShortToast(R.string.playView_has_screenshot);
                }
            });
            // 判断是否是有小行星模式
            if (channel >= 0) {
                Bitmap circleBitmap = BitmapFactory.decodeFile(picturePath);
                circleBitmap = CircleBitmapUtils.toCircle(circleBitmap);
                if (circleBitmap == null) {
                    return;
                }
                File file = new File(picturePath);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                circleBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 保存路径进数据库
            picture.time = time;
            picture.FilePath = picturePath;
            picture.type = channel;
            picture.date = (int) (time / 1000 / 24 / 3600);
            try {
                DBHelper.getInstance(this).save(picture);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    private int channel = -1;

    long recordStartTime = 0;

    /**
     * @toggleRecord(Method) : FUNC<开始录像或停止录像>
     */
    public void toggleRecord() {
        // Starting records to <video dir><device ID>_<timestamp> with no extension and captures a
        // matching snapshot to <video pic dir><device ID>_<timestamp>.jpg. The snapshot is taken
        // whether or not recording started. Stopping goes through stopRecord.
        if (!currentDevice.isPlaying()) {
            return;
        }

        boolean recordSelected = recordButton.isSelected();

        if (!currentDevice.isPlaying()) {
            ToastUtils.showShortToast(R.string.playView_video_not_complate);
        } else {
            String timeStamp = buildTimeStamp();
            if (!recordSelected) {
                AudioUtils.playResource(this, R.raw.cam_start);
                videoPath = AppUtils.getMediaDirectory(AppUtils.MediaType.VS98_MEDIA_VIDEO)
                        + currentDevice.getDevID() + "_" + timeStamp;
                snapshotPath = AppUtils.getMediaDirectory(AppUtils.MediaType.VS98_MEDIA_VIDEO_PIC) +
                        currentDevice.getDevID() + "_" + timeStamp + ".jpg";
                int ret = playSdk.PlayerStartRecord(playerSession.getPlayerHandle(), videoPath);
                if (ret == 0) {
                    ToastUtils.showShortToast(R.string.alertSet_touchRecord);
                    recordStartTime = System.currentTimeMillis();
                    // Only a successful start selects the button; stopRecord clears it.
                    recordButton.setSelected(true);
                }
                playSdk.PlayerCaptureIamge(playerSession.getPlayerHandle(), snapshotPath);
            } else {
                stopRecord();
            }
        }
    }

    /**
     * Set at each recording start and read by stopRecord, which saves them to the database or
     * deletes the snapshot.
     */
    String videoPath, snapshotPath;

    public void stopRecord() {// 停止录像
        // On success it stores a VideoModel whose FilePath is the snapshot and VideoPath the
        // recording, with recordStartTime as time and whole days since the epoch as date, then
        // resets recordStartTime. On failure the snapshot file is deleted. The button is
        // deselected in both cases, so a failed stop still ends the recording state.
        int ret = playSdk.PlayerStopRecord(playerSession.getPlayerHandle());
        if (ret == 0) {
            ToastUtils.showShortToast(R.string.stop_video);
            AudioUtils.playResource(this, R.raw.cam_stop);
            // 保存进数据库
            VideoModel videoModel = new VideoModel();
            videoModel.time = recordStartTime;
            videoModel.FilePath = snapshotPath;
            videoModel.date = (int) (recordStartTime / 1000 / 24 / 3600);
            videoModel.VideoPath = videoPath;
            videoModel.type = channel; // 这个判断这个视频是否为小行星视频
            try {
                DBHelper.getInstance(this).save(videoModel);
            } catch (DbException e) {
                e.printStackTrace();
            }
            recordStartTime = 0;
        } else {
            File file = new File(snapshotPath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            ToastUtils.showShortToast(R.string.playView_not_save_video);
        }
        recordButton.setSelected(false);
    }

    /**
     * Full screen adds FLAG_FULLSCREEN, hides the control panel and title bar, lets the video area
     * fill the screen and hides the PTZ button. Leaving it reverses each step, gives the video
     * area a 350 dp height, and shows the PTZ button again for PTZ devices.
     */
    private void setFullScreen(boolean isFullScreen) {

        if (isFullScreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);

            findViewById(R.id.llCtrlInfo).setVisibility(View.GONE);
            findViewById(R.id.my_title).setVisibility(View.GONE);
            findViewById(R.id.llVideo1).setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            resizeGlView(true);
            // offset and spacing are given in dp through SizeUtils.dp2px, with larger values for
            // full screen, e.g. 144.5 dp against 85 dp.
            glView.offset = SizeUtils.dp2px(144.5f);
            glView.spacing = SizeUtils.dp2px(84f);
            if ((ptzButton != null) && (ptzButton.getVisibility() != View.GONE)) {
                ptzButton.setVisibility(View.GONE);
            }
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);

            resizeGlView(false);
            glView.offset = SizeUtils.dp2px(85f);
            glView.spacing = SizeUtils.dp2px(15f * 2f);
            findViewById(R.id.llCtrlInfo).setVisibility(View.VISIBLE);
            findViewById(R.id.my_title).setVisibility(View.VISIBLE);
            findViewById(R.id.llVideo1).setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(350f)));
            if ((ptzButton != null) && (ptzButton.getVisibility() != View.VISIBLE) && currentDevice.supportsPtz()) {
                ptzButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * GL surface from the layout. Its renderer gets the player handle, AES init data and video
     * size from PlayerSession, and its zoom drives updateGestureView.
     */
    public GL2JNIViewGesture glView;

    /**
     * Owns the native player handle. onDestroy sets it to null, after which onTalkStart and
     * onTalkStop do nothing.
     */
    public PlayerSession playerSession = new PlayerSession();

    private DeviceManager deviceManager;

    /**
     * True only during the synchronous restart in the stream menu, where it makes getStreamMode
     * follow subStream.
     */
    private boolean switching;
    /**
     * Talk state captured before a stream switch; MSG_PLAY_TIMEOUT uses it to restart talk and
     * then clears it.
     */
    private boolean talkActive;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait keeps the controls visible, while any other orientation goes to full screen;
        // onResume applies the same rule.
        if (ScreenUtils.isPortrait()) {
            setFullScreen(false);
        } else {
            setFullScreen(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup order matters. videoContainer must exist before the PTZ button, arrows and info
        // view are added; glLayoutParams and currentDevice must be set before setupGlViewType;
        // ptzCallback must exist before updateGestureView. Streaming does not start here; onResume
        // starts it.
        if (!BaseActivity.activityStack.contains(this))
            BaseActivity.activityStack.add(this);
        // The screen stays on while this activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DensityUtil.setStatusBarColor(this, R.color.app_main_bg);
        setContentView(R.layout.main_yuv_view_ui);

        contentFrame = (FrameLayout) findViewById(android.R.id.content);
        // onGlobalLayout runs on every layout pass to adjust the renderer limits in GL type 5.
        contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(this);

        Utils.init(this);
        deviceManager = DeviceManager.getInstance();
        playSdk = AVPlaySDK.getInstance();
        titleText = (TextView) findViewById(R.id.tv_title1);

        leftTitle = (TextView) findViewById(R.id.tv_left_title);
        leftTitle.setOnClickListener(this);
        ctrlInfoLayout = (RelativeLayout) findViewById(R.id.llCtrlInfo);
        Drawable backIcon = getResources().getDrawable(
                R.drawable.ic_chevron_left_black_24dp);
        // The back icon is drawn at a quarter of its intrinsic size; for example, 96 px becomes 24
        // px.
        backIcon.setBounds(0, 0, backIcon.getIntrinsicWidth() / 4, backIcon.getIntrinsicHeight() / 4);
        leftTitle.setCompoundDrawables(backIcon, null, null, null);

        findViewById(R.id.iv_right_title).setOnClickListener(this);
        findViewById(R.id.code).setOnClickListener(this);
        findViewById(R.id.Capture).setOnClickListener(this);

        glView = (GL2JNIViewGesture) findViewById(R.id.glVideo1);
        glView.setScaleChanged(this);

        videoContainer = (RelativeLayout) findViewById(R.id.openGlView);

        initGlLayoutParams();
        initPtzButton();
        initPtzArrows();
        initDevInfoView();

        horiFlipButton = (LinearLayout) findViewById(R.id.horiFlip);
        horiFlipButton.setOnClickListener(this);

        playbackButton = (LinearLayout) findViewById(R.id.playback);
        playbackButton.setOnClickListener(this);

        vertiFlipButton = (LinearLayout) findViewById(R.id.vertiFlip);
        vertiFlipButton.setOnClickListener(this);

        recordButton = (LinearLayout) findViewById(R.id.lu_video);
        recordButton.setOnClickListener(this);

        soundButton = (LinearLayout) findViewById(R.id.play_sound);
        soundButton.setOnClickListener(this);

        talkTouchListener = new TalkTouchListener();
        talkButton = (LinearLayout) findViewById(R.id.btn_talk);
        talkButton.setOnTouchListener(talkTouchListener);


        statusText = (TextView) findViewById(R.id.In_the_load);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar_loading);


        // An alert opens the screen with a DevItem, which is added to DeviceManager and looked up
        // there. Otherwise the devID extra selects a device. Because currentDevice is already that
        // device, the switchDevice call here returns at its same-ID check.
        DevItem alertDev = (DevItem) getIntent().getSerializableExtra("alert_msg_dev");
        if (alertDev != null) {
            deviceManager.addDevice(alertDev);
            currentDevice = deviceManager.getDevice(alertDev);
            subStream = currentDevice.hasGlType();
            switchDevice(currentDevice);
        } else {
            String currentDevID = getIntent().getStringExtra("devID");
            currentDevice = deviceManager.getDevice(currentDevID);
        }
        galleryPos = getIntent().getIntExtra("pos", 0);
        setupGlViewType();

        ptzCallback = new PtzCallback();
        gestureView = new PtzGestureController(glView);
        ptzView.setControlListener(ptzCallback);

        updateGestureView();

        showGallery();

        // 配置设备参数返回
        deviceManager.setConfigCallback(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the GL view. It leaves the activity stack and clears the config callback only
        // if still registered, cancels the PTZ timer, empties uiHandler's queue and drops
        // references. The stream was already stopped in onPause.
        glView.release();
        if (BaseActivity.activityStack.contains(this)) {
            BaseActivity.activityStack.remove(this);
            deviceManager.setConfigCallback(null);
        }
        stopPtzRepeat();
        gestureView = null;
        deviceManager = null;
        glView.setScaleChanged(null);
        glView.destroyDrawingCache();
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
        ptzCallback = null;
        talkTouchListener = null;

        playerSession = null;
        super.onDestroy();
    }

    private boolean firstFrameShown = false;

    @Override
    public void onGlobalLayout() {
        boolean isWide;
        // Only GL type 5 is adjusted: the renderer's yaw and pitch limits depend on whether a
        // navigation bar exists and is shown, and on whether the renderer is wide. With the bar
        // hidden or absent, a wide renderer keeps its current limits.
        int mode = glView.renderer.getGLType();
        GL2JNIView.VideoRenderer renderer = glView.renderer;
        if (mode == 5) {
            if (NavBarUtil.hasNavBar(this)) { // 是否有虚拟按键
                isWide = glView.renderer.isWide;
                if (NavBarUtil.isNavBarShown(this)) { // 虚拟按键是否显示
                    Log.i("MainYuvShowUI", "虚拟按键 显示");
                    if (!isWide) {
                        glView.renderer.yawMax = 546;
                        glView.renderer.pitchMax = 330;
                    } else {
                        glView.renderer.pitchMax = 330;
                        glView.renderer.yawMax = 586;
                    }
                } else {
                    Log.i("MainYuvShowUI", "虚拟按键: 隐藏");
                    if (!isWide) {
                        glView.renderer.yawMax = 586;
                        glView.renderer.pitchMax = 330;
                    }
                }
            } else {
                if (!NavBarUtil.hasNavBar(this)) {
                    isWide = glView.renderer.isWide;
                    if (!isWide) {
                        glView.renderer.yawMax = 586;
                        glView.renderer.pitchMax = 330;
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // In landscape, which is full screen, Back only leaves full screen and is consumed;
            // otherwise audio is released before the activity closes.
            if (ScreenUtils.isLandscape()) {
                setFullScreen(false);
                ScreenUtils.setPortrait(this);
                return true;
            }
            releaseAudio();
            loadingBar.setVisibility(View.GONE);
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The stream stops on every pause, so returning from playback or settings restarts it in
        // onResume. The connection listener and network receiver are removed as well.
        stopPlayer();
        super.onPause();
        deviceManager.setConnectionListener(null);
        ToastUtils.cancelToast();
        if (networkReceiver != null) {
            networkReceiver.unregister();
            networkReceiver = null;
        }
    }

    /**
     * Set after any of the three permission requests is refused. From then on, record, capture and
     * talk each show PermissionDialog instead of asking again.
     */
    private boolean permissionDenied;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes 0 (recording) and 1 (capture) are for storage and 3 (talk) is for the
        // microphone, matching the requests in onClick and TalkTouchListener. An empty result, as
        // when the request is interrupted, changes nothing.
        switch (requestCode) {
            case 0:
                if ((grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    permissionDenied = true;
                    PermissionDialog.getInstance().build(this, R.string.allow_capture_record, R.string.allow_sd).show();
                }
                break;
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    permissionDenied = true;
                    PermissionDialog.getInstance().build(this, R.string.allow_capture_hint, R.string.allow_sd).show();
                }
                break;
            case 3:
                if ((grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    permissionDenied = true;
                    PermissionDialog.getInstance().build(this, R.string.allow_capture_hint, R.string.allow_audio).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Restores the network receiver, GL rendering, connection listener and screen mode, then
        // decides whether to stream. With no network, a dialog only lets the user close the
        // screen. On mobile data with the flow warning on and not yet accepted, updatePlayState
        // waits for the user's answer. Otherwise playback starts at once.
        super.onResume();
        registerNetworkReceiver();
        glView.onResume();
        deviceManager.setConnectionListener(this);
        if (ScreenUtils.isPortrait()) {
            setFullScreen(false);
        } else {
            setFullScreen(true);
        }
        if (!AppUtils.isNetworkConnected(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainYuvShowUI.this, R.style.dialog);
                    View view = LayoutInflater.from(MainYuvShowUI.this).inflate(R.layout.del_dialog_item, null, false);
                    TextView yes = (TextView) view.findViewById(R.id.yes);
                    TextView no = (TextView) view.findViewById(R.id.no);
                    TextView hint = (TextView) view.findViewById(R.id.hint);
                    // The no label is emptied and the dialog cannot be cancelled, so the labelled
                    // choice is yes, which closes the screen.
                    no.setText("");
                    yes.setText(R.string.i_know_the);
                    hint.setText(R.string.please_try_again_later);
                    builder.setView(view);
                    final AlertDialog dialog = builder.create();
                    dialog.setCancelable(false);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            MainYuvShowUI.this.finish();
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            // On mobile data with the traffic warning enabled, playback waits until the user
            // accepts; accepting sets mobileDataAccepted, so the warning is not shown again while
            // the app runs.
            if (!AppUtils.isWifiConnected(this) && MyAppLication.flowEnabled && AppUtils.isNetworkConnected
                    (this) && !MyAppLication.mobileDataAccepted) {
                new AlertDialog.Builder(this).setTitle(R.string.local_playback_list_hint).setCancelable(false)
                        .setMessage(R.string.You_are_using_mobile_network)
                        .setNegativeButton(R.string.set_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updatePlayState();
                                dialog.dismiss();
                                MyAppLication.mobileDataAccepted = true;
                            }
                        })
                        .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainYuvShowUI.this.finish();
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                // Accepted mobile data keeps subStream as it is; every other case resets it from
                // the device's GL type before starting.
                if (!AppUtils.isWifiConnected(this) && MyAppLication.flowEnabled && AppUtils.isNetworkConnected
                        (this) && MyAppLication.mobileDataAccepted) {
                    updatePlayState();
                } else {
                    subStream = currentDevice.hasGlType();
                    updatePlayState();
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hands the touch to the activity's own onTouchEvent.
        return super.onTouchEvent(event);
    }

    /**
     * Wraps one native player handle, where 0 means none. startPlayer releases the previous player
     * before creating a new one, so this session never holds two handles. release unlinks and
     * destroys the player and drops a pending MSG_FIRST_FRAME.
     */
    public final class PlayerSession {
        private String fileName;
        private boolean frameReady;
        private boolean playing;
        private long playerHandle = 0L;

        public long getPlayerHandle() {
            return playerHandle;
        }

        public String getFileName() {
            return fileName;
        }

        public void release() {
            playing = false;
            frameReady = false;
            glView.renderer.clear();
            glView.renderer.playerHandle = 0;
            // Stop and destroy run only for a non-zero handle and then zero it, so a second
            // release makes no native calls.
            if (playerHandle != 0L) {
                playSdk.PlayerStopJ(playerHandle);
                playSdk.PlayerDestroyJ(playerHandle);
                playerHandle = 0L;
            }
            uiHandler.removeMessages(MSG_FIRST_FRAME);
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public boolean isFrameReady() {
            return frameReady;
        }

        public boolean isReadyToCapture() {
            // Capture needs both a handle and the playing flag, which startPlayer sets last and
            // release clears.
            return isValid() && playing;
        }

        public boolean isValid() {
            return playerHandle != 0L;
        }

        public void startPlayer(String devId, byte[] aesKey) {
            release();
            fileName = devId;
            frameReady = false;
            playing = false;
            // Play mode 0 is set before PlayerPlayJ attaches the frame callback.
            playerHandle = playSdk.PlayerCreate();
            playSdk.PlayerSetPlayMode(getPlayerHandle(), 0);
            playSdk.PlayerPlayJ(getPlayerHandle(), new AVPlaySDK.CBOnBitmap() {
                @Override
                public void onData(int width, int height) {
                    // Only the first frame posts MSG_FIRST_FRAME, and the view change goes through
                    // uiHandler rather than touching views here; every frame updates the
                    // renderer's video size.
                    if (!firstFrameShown) {
                        firstFrameShown = true;
                        uiHandler.sendEmptyMessage(MSG_FIRST_FRAME);
                    }
                    glView.renderer.setVideoSize(width, height);
                }
            });
            if (aesKey != null) {
                // Arrays.copyOfRange gives the renderer its own copy of the key, so later changes
                // to the device's array do not reach it; without a key, initData is cleared.
                glView.renderer.initData = Arrays.copyOfRange(aesKey, 0, aesKey.length);
            } else {
                glView.renderer.initData = null;
            }
            // The renderer handle is set to the player handle so it draws this player's frames;
            // release sets it back to 0.
            glView.renderer.playerHandle = playerHandle;
            setPlaying(true);
        }

        public void setFrameReady(boolean frameReady) {
            this.frameReady = frameReady;
        }
    }

}

/*
 * Plays one local video file through AVPlaySDK onto a GL view, with play/pause, mute and seek
 * controls. onCreate binds views, sizes the view square to the screen width and reads the
 * VideoImageBean from the intent extra "GLdata". The first onResume then builds the inner
 * PlaybackController, whose constructor sets the render type, wires the seek bar and opens the
 * file. The controller's playerHandle, shared with the renderer, is 0 for no player, -1 for a
 * player destroyed at end of file and any other value for an open one. A CountDownTimer polls the
 * player every 500 ms to move the seek bar and time text; onPause cancels it, a later onResume
 * restarts it, and onDestroy releases the player and renderer.
 */
package com.vs98.tsapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.util.FormatUtils;
import com.vs98.tsapp.bean.VideoImageBean;
import com.vs98.tsapp.others.TimeView;
import com.vs98.tsapp.others.TsappGLViewType;

public class LocalPlayBackActivity extends Activity implements View.OnClickListener {

    private TextView leftTitle;
    private TextView titleText;
    private RelativeLayout playbackButton;
    private RelativeLayout volumeButton;
    private GL2JNIViewGesture glView;
    private TsappGLViewType glViewType;
    private SeekBar seekBar;
    private TextView timeStatus;
    /**
     * Replaced by each call to playVideo; onPause cancels whichever timer is current and onResume
     * restarts it.
     */
    private CountDownTimer progressTimer;
    /**
     * Set in loadVideoInfo and read by the controller's constructor, so loadVideoInfo must run
     * before the first onResume.
     */
    private VideoImageBean videoInfo;
    private RelativeLayout controlBar;

    /**
     * Created lazily in the first onResume; onClick, onPause and onDestroy all call into it, so
     * they rely on that resume having happened.
     */
    private PlaybackController controller;

    public void initViews() {
        glView = (GL2JNIViewGesture) findViewById(R.id.playback_GLView);
        titleText = (TextView) findViewById(R.id.my_tv_title1);
        leftTitle = (TextView) findViewById(R.id.my_tv_left_title);
        glViewType = (TsappGLViewType) findViewById(R.id.gl_type);
        timeStatus = (TextView) findViewById(R.id.time_status);
        seekBar = (SeekBar) findViewById(R.id.seekBar_play);
        playbackButton = (RelativeLayout) findViewById(R.id.btn_playback);
        volumeButton = (RelativeLayout) findViewById(R.id.btn_volume);
        controlBar = (RelativeLayout) findViewById(R.id.control_bar);
        //add event listener
        playbackButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        leftTitle.setOnClickListener(this);
    }

    /**
     * Makes the GL view a square as wide as the screen, e.g. 1080 by 1080 pixels on a
     * 1080-pixel-wide display.
     */
    public void initDisplay(){
        //Set view size based on device screen
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
        glView.setLayoutParams(params);
    }

    public void loadVideoInfo(){
        //load video intent data
        Intent intent = getIntent();
        // The extra must be present, because this method and the controller read fields of
        // videoInfo directly.
        videoInfo = intent.getParcelableExtra("GLdata");
        glViewType.setUiGLView(glView);
        glViewType.setGLType(videoInfo.type);
        glViewType.refresh();

        String videoYMD = FormatUtils.formatDate(videoInfo.time, "yyyy-MM-dd hh:mm:ss");
        titleText.setText(videoYMD+"");
    }

    @Override
    public void onClick(View v) {
        // The back title closes the activity; the other two buttons are forwarded to the
        // controller.
        switch(v.getId() ){
            case R.id.my_tv_left_title:
                finish();
                break;
            case R.id.btn_playback:
                controller.togglePlayback();
                break;
            case R.id.btn_volume:
                controller.toggleVolume();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //get screen orientation
        int orientation = this.getResources().getConfiguration().orientation;
        //Set view size based on device screen
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Landscape makes the window full screen, lets the GL view fill it and hands it the
        // control bar; portrait restores the status bar, the square size and a visible control
        // bar.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //Hidden Status Bar
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            glView.setLayoutParams(params);

            glView.setView(controlBar);
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//Show Status Bar
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
            glView.setLayoutParams(params);

            controlBar.setVisibility(View.VISIBLE);
            glView.restoreView(controlBar);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_back);
        initViews();
        initDisplay();
        loadVideoInfo();
    }

    @Override
    protected void onDestroy() {
        // The SDK player is destroyed first, which also detaches it from the renderer, and then
        // the renderer itself is released.
        controller.releasePlayer();
        glView.renderer.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses only if currently playing, then stops the progress polling so no ticks run while
        // the activity is hidden.
        controller.stopPlayback();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller is built only on the first resume, and creating it starts playback; later
        // resumes reuse it and restart the progress timer that onPause cancelled, unless the
        // file had already ended.
        if (controller == null)
            controller = new PlaybackController();
        else if (progressTimer != null && controller.playerHandle != -1)
            progressTimer.start();
        glView.onResume();
    }

    //视频控制器
    private class PlaybackController {

        private int pausePosition;
        /**
         * Duration reported by the SDK, set in playVideo; the seek handler and the timer scale
         * progress against it.
         */
        private int totalTime;
        /**
         * startPlayback, releasePlayer, the seek handler and onResume all branch on the special
         * values 0 and -1; while a player is open, the renderer holds the same handle.
         */
        private Long playerHandle = 0L;
        private AVPlaySDK sdk = AVPlaySDK.getInstance();
        /**
         * Result of the last open or play call: PlayerOpenFile succeeds only on 0, and a negative
         * PlayerPlayJ result shows a toast.
         */
        private int playResult = -1;

        public PlaybackController() {
            //set display mode by video type
            switch(videoInfo.type){
                // Maps the video type to a renderer type: -1 to 5, 0 to 0, and 1 or 2 to 6; any
                // other value leaves the renderer's type unchanged.
                case -1:
                    glView.renderer.setGLType(5);
                    break;
                case 0:
                    glView.renderer.setGLType(0);
                    break;
                case 1:
                case 2:
                    glView.renderer.setGLType(6);
                    break;
            }
            //set progress listener
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Progress is taken as a percentage of totalTime, rounded and moved one unit
                    // forward: progress 50 with a total of 120 gives 60.0, which rounds to 60, and
                    // adding 1 gives 61.
                    float percentTime = seekBar.getProgress()/100.0f * totalTime;
                    int curTime = Math.round(percentTime) + 1;
                    // -1 marks a player stopped at the end; reopen it before seeking
                    if (playerHandle == -1) {
                        // Reopening also starts playback and a new timer, so the player is then
                        // set to state 2, the state togglePlayback uses to pause, and the button
                        // is unselected, leaving it paused at the chosen point.
                        startPlayback();
                        sdk.PlayerSeekTime(playerHandle, curTime);
                        if (sdk.PlayerSetPlayState(playerHandle, 2) < 0) {
                            return;
                        }
                        playbackButton.setSelected(false);
                    }
                    // An open player that has not ended is seeked directly; after a reopen, this
                    // seeks a second time.
                    if (sdk.PlayerIsOver(playerHandle) == 0) {
                        sdk.PlayerSeekTime(playerHandle, curTime);
                    }
                }
            });

            //open file and play
            startPlayback();
        }

        /**
         * Called from onPause: only a playing player is set to state 2, and if that call fails the
         * button keeps showing playback.
         */
        public void stopPlayback(){
            if (playbackButton.isSelected()){
                if (sdk.PlayerSetPlayState(playerHandle, 2) < 0) {
                    return;
                }
                playbackButton.setSelected(false);
            }
        }

        /**
         * Always destroys any previous player before creating a new one. A zero handle from
         * PlayerCreate skips everything. An open failure shows a toast and leaves the handle set
         * but not playing. On success the renderer gets the handle, the video is clipped by type +
         * 1 (type 0 passes 1), and playVideo starts it.
         */
        public void startPlayback() {
            releasePlayer();

            playerHandle = sdk.PlayerCreate();
            if (playerHandle != 0) {
                playResult = sdk.PlayerOpenFile(playerHandle, videoInfo.video_path);
                if (playResult != 0) {
                    ToastUtils.showShortToast(R.string.local_playback_open_file_fail);
                } else {
                    glView.renderer.playerHandle = playerHandle;
                    //clip video
                    sdk.PlayerClipVideo(playerHandle, videoInfo.type + 1, 0, 0);
                    //play video
                    playbackButton.setSelected(true);
                    playVideo();
                }
            }
        }

        public void releasePlayer() {
            // An ended player (-1) was already destroyed when it reached the end.
            if (playerHandle != 0 && playerHandle != -1) {
                // The renderer is detached before the handle is destroyed, so it is not left
                // holding a released player.
                glView.renderer.playerHandle = 0L;
                sdk.PlayerDestroyJ(playerHandle);
                playerHandle = 0L;
            }
        }

        /**
         * When playing, records the current time and sets state 2. When not playing, it resumes
         * with state 1 if the SDK reports that the file has not ended; otherwise it reopens the
         * file from the start through startPlayback.
         */
        public void togglePlayback(){
            if (playbackButton.isSelected()) {
                pausePosition = sdk.PlayerGetCurrentTime(playerHandle);
                if (sdk.PlayerSetPlayState(playerHandle, 2) < 0) {
                    return;
                }
                playbackButton.setSelected(false);
            } else {
               if (sdk.PlayerIsOver(playerHandle) == 0) {
                    Log.i("PlayBackActivity", "未结束继续播放");
                    //继续播放
                    if (sdk.PlayerSetPlayState(playerHandle, 1) < 0) {
                        return;
                    }
                    playbackButton.setSelected(true);
               } else {
                    //重新播放
                    Log.i("PlayBackActivity", "重新播放");
                    startPlayback();
                }
            }
        }

        /**
         * A selected volume button means sound on: pressing it while selected sets volume 0,
         * otherwise 100, and then the selection flips.
         */
        public void toggleVolume(){
            boolean isSelect = volumeButton.isSelected();
            if (isSelect) {
                sdk.PlayerSetVolume(playerHandle, 0);
            } else{
                sdk.PlayerSetVolume(playerHandle, 100);
            }
            volumeButton.setSelected(!isSelect);
        }

        public void playVideo(){
            Log.i("PlayBackActivity", "开始播放");

            //设置音量
            boolean isSelect = volumeButton.isSelected();
            // Reapplies the current mute choice to the new player so that it survives a reopen:
            // selected gives 100 and unselected gives 0.
            if (isSelect) {
                sdk.PlayerSetVolume(playerHandle, 100);
            } else{
                sdk.PlayerSetVolume(playerHandle, 0);
            }

            //设置显示层
            playResult = sdk.PlayerPlayJ(playerHandle, new AVPlaySDK.CBOnBitmap() {
                // The SDK reports the video's width and height through this callback, and the
                // renderer is sized to match.
                @Override
                public void onData(int imgWidth, int imgHeight) {
                    //设置图片的宽、高
                    glView.renderer.setVideoSize(imgWidth, imgHeight);
                }
            });

            if (playResult < 0) {
                ToastUtils.showShortToast(R.string.local_playback_play_fail);
            }

            // A negative total is only logged; the timer and the seek bar still scale against it.
            totalTime = sdk.PlayerGetTotalTime(playerHandle);
            if (totalTime < 0) {
                Log.e("PlayBackActivity", "总时间获取异常：totalTime = " + totalTime);
            }
            final String totalText = String.format("%s:%s:%s", TimeView.formatHours(totalTime), TimeView.formatMinutes(totalTime), TimeView.formatSeconds(totalTime));
            // Integer.MAX_VALUE milliseconds make the countdown effectively endless; it ticks
            // every 500 ms until it is cancelled at end of file or by onPause.
            progressTimer = new CountDownTimer(Integer.MAX_VALUE, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int curTime = sdk.PlayerGetCurrentTime(playerHandle);
                    Log.i("PlayBackActivity", "play video curTime = " + curTime + " totalTime = " + totalTime);
                    // The percentage is rounded up, so 45 of 120 gives 37.5 and then 38.
                    float percentTime = curTime/(totalTime + 0.0f) * 100;
                    percentTime = (float)Math.ceil(percentTime);

                    // At the end, a failed stop leaves the timer running to try again on the next
                    // tick; a successful one destroys the player and marks the handle -1 so a
                    // later seek or play reopens the file.
                    if (sdk.PlayerIsOver(playerHandle) != 0) {
                        int result = sdk.PlayerStopJ(playerHandle);
                        if (result != 0) {
                            return;
                        }
                        this.cancel();
                        releasePlayer();
                        playerHandle = -1L;
                        playbackButton.setSelected(false);
                    }
                    // This also runs on the ending tick after the player was released, using the
                    // time that was read before the stop.
                    seekBar.setProgress((int)percentTime);
                    timeStatus.setText(String.format("%s:%s:%s/%s", TimeView.formatHours(curTime),
                            TimeView.formatMinutes(curTime), TimeView.formatSeconds(curTime), totalText));
                }

                @Override
                public void onFinish() { }
            }.start();
        }
    }
}

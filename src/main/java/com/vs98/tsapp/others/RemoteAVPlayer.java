/*
 * Plays a device's recorded stream through a native player whose output is drawn by a GL view.
 * startPlay ends any earlier session, creates a native player in play mode 1, and opens a stream
 * through DeviceManager. DeviceManager then calls initPlayer with the stream's codec settings and
 * feedData with each frame. feedData pushes video and audio into the native player, drops video
 * while waiting for a key frame, and retries while playback reports the player as busy. stopPlay
 * releases the stream or device, stops and destroys the native player, and clears the renderer;
 * capturePicture, setVolume and talk use the same handle.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.R;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.util.AudioUtils;

public final class RemoteAVPlayer implements DeviceManager.PlayerCallback, DeviceManager.ConnectCallback {

    /**
     * The device of the current session; stopPlay sets it to null, and getDevID logs and falls
     * back when it is null.
     */
    public DeviceManager.DeviceInfo devItem;

    /**
     * A value of 0 means no native player exists, which is what isPlayerCreated tests.
     */
    private long playerHandle = 0;
    /**
     * Set by startPlay; it selects what stopPlay releases and turns on the busy retries in
     * feedData.
     */
    private boolean playback;
    private boolean playing;
    private int playType = -1;
    /**
     * Set when a video frame is rejected; non-key frames are then dropped until a key frame is
     * accepted.
     */
    private boolean waitingKeyFrame;
    private Object playHandle;
    long sessionId = 0;

    private DeviceManager playManager = DeviceManager.getInstance();
    private AVPlaySDK player = AVPlaySDK.getInstance();
    private GL2JNIViewGesture glView;
    private Context context;

    public RemoteAVPlayer(GL2JNIViewGesture glView, Context context) {
        this.glView = glView;
        this.context = context;
    }

    public long getPlayerHandle() {
        return this.playerHandle;
    }

    @Override
    public void initPlayer(int videoType, int audioType, int sampleRate, int channels, int bit) {
        // Codec setup needs a created player, so calls made before startPlay are ignored, and a
        // type of 0 skips that stream's init.
        if (isPlayerCreated()) {
            if (videoType != 0) {
                player.PlayerVideoInit(getPlayerHandle(), videoType, 0);
            }

            if (audioType != 0) {
                player.PlayerAudioInit(getPlayerHandle(), audioType, sampleRate, bit, channels);
            }
        }
    }

    public void capturePicture(String path) {
        Pcture picture;
        if (path.isEmpty()) {
            Log.e("RemoteAVPlayer", "存储图片路径前缀为空！");
        } else if (getDevID() != null && !getDevID().equals("")) {
            if (!isPlaying()) {
                ToastUtils.showShortToast(R.string.decode_fail);
            } else {
                picture = new Pcture();
                final Long time = System.currentTimeMillis();
                final String filePath = path + getDevID() + time + ".jpg";
                // The database row only happens when the native capture returns 0, and the toast
                // and sound once the row is saved.
                if (player.PlayerCaptureIamge(getPlayerHandle(), filePath) == 0) {
                    picture.time = time;
                    picture.FilePath = filePath;
                    picture.type = getPlayType();
                    // Whole days since the epoch, for example 172,800,000 ms / 1000 / 24 / 3600 =
                    // 2.
                    picture.date = (int) (time / 1000L / 24L / 3600L);
                    try {
                        DBHelper.getInstance(context).save(picture);
                        AudioUtils.playResource(this.context, R.raw.camera_click);
                        ToastUtils.showShortToast(R.string.playView_has_screenshot);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onTalkStart(boolean started) {
        // Starts native audio capture, and each captured buffer is sent to the current device
        // through DeviceManager; the started flag is not read.
        this.player.AudioCaptureStartJ(983042, new AVPlaySDK.CBOnAudioCapture() {
            @Override
            public void onData(byte[] data, int size) {
                RemoteAVPlayer.this.playManager.sendAudio(RemoteAVPlayer.this.getDevID(), data);
            }
        });
    }

    @Override
    public void feedData(byte[] data, int length, int type, int frameRate, long timestamp) {
        if (isPlaying()) {
            if (type == 0) {
                // A frameRate of 1 is the frame kind that ends the wait and is sent with data type
                // 2; other values are dropped while waiting and otherwise sent with type 3.
                if (isWaitingKeyFrame() && frameRate != 1) {
                    return;
                }

                // In playback mode a result of -1 means the player is busy: wait and retry
                do {
                    int result = player.PlayerInputData(getPlayerHandle(), data, length, timestamp, frameRate == 1 ? 2 : 3);
                    if (result == 0) {
                        setWaitingKeyFrame(false);
                        return;
                    }

                    // Only in playback does -1 retry every 100 ms, until the frame is accepted or
                    // the thread is interrupted; any other failure sets the wait flag so that
                    // decoding resumes at the next frameRate-1 frame.
                    if (playback && result == -1) {
                        DeviceManager.sleep(100);
                    } else  {
                        setWaitingKeyFrame(true);
                        return;
                    }
                } while (!Thread.currentThread().isInterrupted());
            } else if (type == 1) {
                do {
                    // Audio is sent with data type 1, and a failure outside the playback busy case
                    // drops the frame without touching the key-frame flag; types other than 0 and
                    // 1 are ignored.
                    int result = player.PlayerInputData(getPlayerHandle(), data, length, timestamp, 1);
                    if (playback && result == -1) {
                        DeviceManager.sleep(100);
                    } else  {
                        return;
                    }
                } while (!Thread.currentThread().isInterrupted());
            }
        }
    }

    public boolean startPlay(DevItem devItem, CppStruct.STimeDay timeDay, DeviceManager.PlayListener callback) {
        boolean ret = false;
        // Stopping first frees any earlier stream and native player, so one instance holds one
        // session at a time.
        stopPlay();
        playback = true;

        DeviceManager.DeviceInfo deviceInfo = this.playManager.getDevice(devItem);

        // An offline device only produces a toast, and the player is still created and the stream
        // still requested.
        if (!deviceInfo.isOnline()) {
            ToastUtils.showShortToast(deviceInfo.getDevID()
                    + context.getResources().getString(R.string.main_infoError));
        }

        this.playerHandle = player.PlayerCreate();

        player.PlayerSetPlayMode(getPlayerHandle(), 1);
        // The callback passes the decoded frame size to the renderer.
        player.PlayerPlayJ(getPlayerHandle(), new AVPlaySDK.CBOnBitmap() {
            @Override
            public void onData(int width, int height) {
                RemoteAVPlayer.this.glView.renderer.setVideoSize(width, height);
            }
        });

        // If openPlay returns null, playing stays false and false is returned; a later stopPlay
        // destroys the player created above.
        this.playHandle = this.playManager.openPlay(deviceInfo, timeDay, this, callback);
        if (this.playHandle != null) {
            this.devItem = deviceInfo;
            this.waitingKeyFrame = false;
            setPlaying(true);
            // The renderer gets the handle only after the stream opens, and stopPlay sets it back
            // to 0 before anything is released.
            glView.renderer.playerHandle = this.playerHandle;
            ret = true;
        }
        return ret;
    }

    public String getDevID() {
        if (devItem == null) {
            Log.e("RemoteAVPlayer", "getDevID: empty !");
            return "";
        }
        return devItem
                .getDevID();
    }

    public void setWaitingKeyFrame(boolean waitingKeyFrame) {
        this.waitingKeyFrame = waitingKeyFrame;
    }

    /**
     * Needs devItem to be set: device type 1 maps to 1, any other known type maps to 0, and a
     * device with no type maps to -1; the result is also cached in playType.
     */
    public int getPlayType() {
        if (this.devItem.hasDevType()) {
            this.playType = (this.devItem.getDevType() == 1 ? 1 : 0);
            return this.playType;
        }
        this.playType = -1;
        return this.playType;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public void onTalkStop() {
    }

    /**
     * Returns false with no device, or when asked to unmute a device without sound, while muting
     * such a device counts as success; otherwise it sets volume 100 or 0, and success means the
     * native call returned 0.
     */
    public boolean setVolume(boolean value) {
        boolean ret = true;
        if(devItem == null) {
            ret = false;
        } else if(!devItem.hasSound()) {
            if(value){
                ret = false;
            } else {
                ret = true;
            }
        } else {
            int state = player.PlayerSetVolume(getPlayerHandle(), value ? 100 : 0);
            ret = state == 0;
        }
        return ret;

    }

    public Object getPlayHandle() {
        return playHandle;
    }

    public boolean isPlayerCreated() {
        return this.playerHandle != 0L;
    }

    public boolean isPlaying() {
        return isPlayerCreated() && this.playing;
    }

    public void stopPlay() {
        this.glView.renderer.playerHandle = 0L;
        // A playback session releases its stream handle, and any other session releases the device
        // itself.
        if (this.playback) {
            this.devItem = null;
            if (this.playHandle != null) {
                this.playManager.releaseStream(this.playHandle);
                this.playHandle = null;
            }
        } else if (this.devItem != null) {
            this.playManager.releaseDevice(this.devItem);
            this.devItem = null;
        }
        this.playing = false;
        this.waitingKeyFrame = false;
        // The player is stopped before it is destroyed, and zeroing the handle makes
        // isPlayerCreated and isPlaying false afterwards.
        if (this.playerHandle != 0L) {
            this.player.PlayerStopJ(this.playerHandle);
            this.player.PlayerDestroyJ(this.playerHandle);
            this.playerHandle = 0L;
        }
        this.glView.renderer.clear();
    }

    public boolean isWaitingKeyFrame() {
        return this.waitingKeyFrame;
    }
}

/*
 * Forwards stream setup and media data from the device manager's player callback into an AVPlaySDK
 * player, using the player handle of the session held by a weakly referenced MainYuvShowUI. Every
 * call does nothing unless the UI is still reachable and its session is valid. Frames of data type
 * 0 go through a key-frame gate kept in the session's frame-ready flag.
 */
package com.vs98.tsapp;

import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.tsapp.manager.DeviceManager;

import java.lang.ref.WeakReference;

public class AvPlayerCallback implements DeviceManager.PlayerCallback {
    private WeakReference<MainYuvShowUI> uiRef;
    private AVPlaySDK player;

    /**
     * With a null UI both fields stay null, so every callback returns without touching the player.
     */
    public AvPlayerCallback(AVPlaySDK avPlaySDK, MainYuvShowUI ui) {
        if (ui != null) {
            player = avPlaySDK;
            uiRef = new WeakReference<>(ui);
        }
    }

    @Override
    public void initPlayer(int videoCodec, int audioCodec, int sampleRate, int channels, int bits) {
        if (uiRef != null) {
            MainYuvShowUI ui = uiRef.get();
            if (ui != null && ui.playerSession != null && ui.playerSession.isValid()) {
                //初始化播放器
                if (videoCodec != 0) {
                    // A video codec of 0 skips video init.
                    player.PlayerVideoInit(ui.playerSession.getPlayerHandle(), videoCodec, 0);
                }
                if (audioCodec != 0) {
                    // An audio codec of 0 skips audio init. The SDK call receives bits before
                    // channels, the reverse of this method's parameter order.
                    player.PlayerAudioInit(ui.playerSession.getPlayerHandle(), audioCodec, sampleRate, bits, channels);
                }
            }
        }
    }

    @Override
    public void feedData(byte[] data, int length, int dataType, int frameType, long timestamp) {
        if (uiRef != null) {
            MainYuvShowUI ui = uiRef.get();
            if (ui != null && ui.playerSession != null && ui.playerSession.isValid()) {
                switch (dataType) {
                    case 0:
                        // only feed I frames while waiting for a key frame
                        if (!(!ui.playerSession.isFrameReady() && (frameType != 1))) {
                            // Frames pass once the session is frame-ready or when frameType is 1.
                            // frameType 1 goes in as input type 2 and any other as 3, so after a
                            // -11 result each non-key frame is dropped until a frameType 1 frame
                            // returns 0.
                            int type = (frameType == 1) ? 2 : 3;
                            int result = player.PlayerInputData(ui.playerSession.getPlayerHandle(), data, length, timestamp, type);
                            if (result == 0) {
                                ui.playerSession.setFrameReady(true);
                            } else if (-11 == result) { //Need I Frame Back
                                ui.playerSession.setFrameReady(false);
                            }
                        }
                        break;
                    case 1:
                        // Data type 1 is passed as input type 1 with no check of the frame-ready
                        // flag or the result.
                        player.PlayerInputData(ui.playerSession.getPlayerHandle(), data, length, timestamp, 1);
                        break;
                }
            }
        }
    }
}

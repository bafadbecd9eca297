package com.vs98.tsapp.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioUtils {

    /** Plays a short sound from res/raw. */
    public static void playResource(Context context, int rawRes) {
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }

    /** Routes the audio to the loudspeaker, as talk needs, or back. */
    public static void setSpeakerphone(Context context, boolean on) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(on ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(on);
    }
}

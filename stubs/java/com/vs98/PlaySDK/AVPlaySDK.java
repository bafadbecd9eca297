// Stand-in for the vendor's player library. Players are kept by handle. A live (mode 0) or remote
// playback (mode 1) player is fed frames: MJPEG video, decoded with BitmapFactory, and PCM audio,
// played through AudioTrack. It records what it is fed into a file of its own simple format
// ("VSREC1", then per frame: kind, millisecond time stamp, length, data), and a player opened on
// such a file plays it back in real time with total time, current time, seek, pause and end.
// The microphone is captured through AudioRecord. Status returns are 0 for success.
package com.vs98.PlaySDK;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AVPlaySDK {
    public interface CBOnBitmap {
        void onData(int width, int height);
    }

    public interface CBOnAudioCapture {
        void onData(byte[] data, int size);
    }

    private static final String MAGIC = "VSREC1";
    private static final int AUDIO = 1;
    private static final int KEY_FRAME = 2;
    private static final AVPlaySDK instance = new AVPlaySDK();

    private final Map<Long, Player> players = new ConcurrentHashMap<>();
    private final AtomicLong nextHandle = new AtomicLong(1);
    private volatile Thread capture;

    /** One frame of a recording file. */
    private static class Entry {
        int kind;
        long time;
        byte[] data;
    }

    private static class Player {
        int mode;
        CBOnBitmap onBitmap;
        volatile byte[] jpeg;
        volatile Bitmap frame;
        volatile int volume = 100;
        volatile boolean paused;
        volatile boolean stopped;
        boolean keyFrameSeen;
        volatile long time = -1;
        volatile long lastFrameAt;
        AudioTrack track;
        DataOutputStream record;
        boolean recorded;
        /** A file being played: its frames, the next one, and whether it has ended. */
        List<Entry> entries;
        volatile int next;
        volatile boolean over;
        Thread fileThread;
    }

    public static AVPlaySDK getInstance() {
        return instance;
    }

    public long PlayerCreate() {
        long handle = nextHandle.getAndIncrement();
        players.put(handle, new Player());
        return handle;
    }

    public int PlayerSetPlayMode(long handle, int mode) {
        Player p = players.get(handle);
        if (p == null) {
            return -1;
        }
        p.mode = mode;
        return 0;
    }

    public int PlayerVideoInit(long handle, int codec, int reserved) {
        return players.containsKey(handle) && codec == 0x4F ? 0 : -1;
    }

    /** PCM audio at the given rate (Hz), sample bits and channels. */
    public int PlayerAudioInit(long handle, int codec, int sampleRate, int bits, int channels) {
        Player p = players.get(handle);
        if (p == null || codec != 0x8C) {
            return -1;
        }
        openTrack(p, sampleRate, channels);
        return 0;
    }

    private static void openTrack(Player p, int sampleRate, int channels) {
        if (p.track == null) {
            int config = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int size = Math.max(AudioTrack.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT), 3200);
            p.track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, config, AudioFormat.ENCODING_PCM_16BIT,
                    size, AudioTrack.MODE_STREAM);
            p.track.play();
        }
    }

    /** Starts showing frames; a player opened on a file starts playing it. */
    public int PlayerPlayJ(long handle, CBOnBitmap onBitmap) {
        final Player p = players.get(handle);
        if (p == null) {
            return -1;
        }
        p.onBitmap = onBitmap;
        if (p.entries != null) {
            openTrack(p, 8000, 1);
            p.fileThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    playFile(p);
                }
            }, "player-file");
            p.fileThread.setDaemon(true);
            p.fileThread.start();
        }
        return 0;
    }

    public int PlayerOpenFile(long handle, String path) {
        Player p = players.get(handle);
        if (p == null || path == null) {
            return -1;
        }
        List<Entry> entries = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            if (!MAGIC.equals(in.readUTF())) {
                return -1;
            }
            while (true) {
                Entry e = new Entry();
                try {
                    e.kind = in.readByte();
                } catch (EOFException end) {
                    break;
                }
                e.time = in.readLong();
                e.data = new byte[in.readInt()];
                in.readFully(e.data);
                entries.add(e);
            }
        } catch (IOException e) {
            return -1;
        }
        if (entries.isEmpty()) {
            return -1;
        }
        p.entries = entries;
        p.time = entries.get(0).time;
        return 0;
    }

    /** Plays a file's frames at the pace of their time stamps. */
    private void playFile(Player p) {
        while (!p.stopped && p.next < p.entries.size()) {
            if (p.paused) {
                sleep(50);
                continue;
            }
            Entry e = p.entries.get(p.next++);
            long wait = e.time - p.time;
            if (wait > 0 && wait < 1000) {
                sleep(wait);
            }
            show(p, e.kind, e.data, e.time);
        }
        p.over = !p.stopped;
    }

    /** kind 1 is audio, 2 a key video frame, 3 another video frame. */
    public int PlayerInputData(long handle, byte[] data, int length, long time, int kind) {
        Player p = players.get(handle);
        if (p == null) {
            return -1;
        }
        if (p.paused) {
            return -1;
        }
        if (kind != AUDIO && !p.keyFrameSeen && kind != KEY_FRAME) {
            return -11;
        }
        byte[] copy = java.util.Arrays.copyOf(data, length);
        if (kind != AUDIO) {
            p.keyFrameSeen = true;
        }
        show(p, kind, copy, time);
        synchronized (p) {
            if (p.record != null) {
                try {
                    writeEntry(p.record, kind, time, copy);
                    p.recorded |= kind != AUDIO;
                } catch (IOException e) {
                    return -1;
                }
            }
        }
        return 0;
    }

    private static void show(Player p, int kind, byte[] data, long time) {
        p.time = time;
        p.lastFrameAt = System.currentTimeMillis();
        if (kind == AUDIO) {
            if (p.volume > 0 && p.track != null) {
                p.track.write(data, 0, data.length);
            }
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            p.jpeg = data;
            p.frame = bitmap;
            if (p.onBitmap != null) {
                p.onBitmap.onData(bitmap.getWidth(), bitmap.getHeight());
            }
        }
    }

    /** The picture a player shows now, for the views of this library. */
    Bitmap frame(long handle) {
        Player p = players.get(handle);
        return p == null ? null : p.frame;
    }

    public int PlayerClipVideo(long handle, int mode, int x, int y) {
        return players.containsKey(handle) ? 0 : -1;
    }

    public int PlayerSetVolume(long handle, int volume) {
        Player p = players.get(handle);
        if (p == null) {
            return -1;
        }
        p.volume = volume;
        return 0;
    }

    /** Saves the picture on show as a JPEG file. */
    public int PlayerCaptureIamge(long handle, String path) {
        Player p = players.get(handle);
        if (p == null || p.jpeg == null) {
            return -1;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(p.jpeg);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public int PlayerStartRecord(long handle, String path) {
        Player p = players.get(handle);
        if (p == null) {
            return -1;
        }
        synchronized (p) {
            try {
                File file = new File(path);
                file.getParentFile().mkdirs();
                p.record = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                p.record.writeUTF(MAGIC);
                p.recorded = false;
                return 0;
            } catch (IOException e) {
                return -1;
            }
        }
    }

    /** Closes the recording; fails when no video frame went into it. */
    public int PlayerStopRecord(long handle) {
        Player p = players.get(handle);
        if (p == null) {
            return -1;
        }
        synchronized (p) {
            if (p.record == null) {
                return -1;
            }
            try {
                p.record.close();
            } catch (IOException e) {
                return -1;
            } finally {
                p.record = null;
            }
            return p.recorded ? 0 : -1;
        }
    }

    private static void writeEntry(DataOutputStream out, int kind, long time, byte[] data) throws IOException {
        out.writeByte(kind);
        out.writeLong(time);
        out.writeInt(data.length);
        out.write(data);
    }

    /** 1 plays, 2 pauses. */
    public int PlayerSetPlayState(long handle, int state) {
        Player p = players.get(handle);
        if (p == null || state < 1 || state > 2) {
            return -1;
        }
        if (p.paused && state == 1) {
            // The silence of a pause does not count towards the end of a stream.
            p.lastFrameAt = System.currentTimeMillis();
        }
        p.paused = state == 2;
        return 0;
    }

    /**
     * 1 once a file has played to its end, or a remote stream has sent nothing for three seconds
     * while not paused; 1 too for a handle that is no player.
     */
    public int PlayerIsOver(long handle) {
        Player p = players.get(handle);
        if (p == null) {
            return 1;
        }
        if (p.entries != null) {
            return p.over ? 1 : 0;
        }
        boolean silent = p.mode == 1 && p.lastFrameAt != 0 && !p.paused
                && System.currentTimeMillis() - p.lastFrameAt > 3000;
        return silent ? 1 : 0;
    }

    /** Seconds: from the start of a file, or the time stamp of the stream's latest frame. */
    public int PlayerGetCurrentTime(long handle) {
        Player p = players.get(handle);
        if (p == null || p.time < 0) {
            return -1;
        }
        return (int) ((p.entries != null ? p.time - p.entries.get(0).time : p.time) / 1000);
    }

    public int PlayerGetTotalTime(long handle) {
        Player p = players.get(handle);
        if (p == null || p.entries == null) {
            return -1;
        }
        List<Entry> e = p.entries;
        return (int) ((e.get(e.size() - 1).time - e.get(0).time + 999) / 1000);
    }

    /** Goes to the first key frame at or after the second. */
    public int PlayerSeekTime(long handle, int second) {
        Player p = players.get(handle);
        if (p == null || p.entries == null) {
            return -1;
        }
        long target = p.entries.get(0).time + second * 1000L;
        int i = 0;
        while (i < p.entries.size() && (p.entries.get(i).time < target || p.entries.get(i).kind != KEY_FRAME)) {
            i++;
        }
        p.next = i;
        p.time = i < p.entries.size() ? p.entries.get(i).time : p.time;
        p.over = false;
        return 0;
    }

    public int PlayerClearBuffer(long handle) {
        Player p = players.get(handle);
        if (p == null) {
            return -1;
        }
        p.lastFrameAt = System.currentTimeMillis();
        return 0;
    }

    public int PlayerStopJ(long handle) {
        Player p = players.get(handle);
        if (p == null) {
            return -1;
        }
        p.stopped = true;
        PlayerStopRecord(handle);
        if (p.track != null) {
            p.track.release();
            p.track = null;
        }
        return 0;
    }

    public int PlayerDestroyJ(long handle) {
        PlayerStopJ(handle);
        return players.remove(handle) != null ? 0 : -1;
    }

    /** Captures the microphone, 16-bit mono at 8 kHz, a tenth of a second per callback. */
    public int AudioCaptureStartJ(int config, final CBOnAudioCapture onData) {
        AudioCaptureStop();
        int size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1600);
        final AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        recorder.startRecording();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1600];
                while (capture == Thread.currentThread()) {
                    int n = recorder.read(buf, 0, buf.length);
                    if (n > 0) {
                        onData.onData(java.util.Arrays.copyOf(buf, n), n);
                    }
                    sleep(100);
                }
                recorder.stop();
                recorder.release();
            }
        }, "audio-capture");
        thread.setDaemon(true);
        capture = thread;
        thread.start();
        return 0;
    }

    public int AudioCaptureStop() {
        capture = null;
        return 0;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

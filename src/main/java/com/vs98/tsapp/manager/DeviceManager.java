package com.vs98.tsapp.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.exception.DbException;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfoEx;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.MyAppLication;

import java.io.ByteArrayInputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import com.vs98.struct.StructStreamFactory;
import com.vs98.struct.StructStreamReader;

/**
 * Keeps one DeviceInfo per stored camera and one P2P connection for each: connect by UID, log in,
 * ask for the camera's capabilities, then exchange IO-control messages, live video, talk and PTZ.
 * Record search and remote playback run on connections of their own. Replies and state changes
 * reach the screens on the main thread; frames reach the players on a reader thread.
 */
public class DeviceManager {
    private static final String TAG = "DeviceManager";
    private static DeviceManager instance;

    /**
     * Each reply arrives as its request type plus 1; the capabilities reply, for example, is
     * IOCTRL_CAPACITY + 1.
     */
    private static final int IOCTRL_CAPACITY = 2176;
    private static final int IOCTRL_START_VIDEO = 511;
    private static final int IOCTRL_STOP_VIDEO = 767;
    private static final int IOCTRL_SPEAKER_START = 848;
    private static final int IOCTRL_SPEAKER_STOP = 849;
    private static final int IOCTRL_LIST_EVENT = 792;
    private static final int IOCTRL_PLAY_RECORD = 794;
    private static final int IOCTRL_PTZ = 4097;
    private static final int CODEC_PCM = CppStruct.ENUM_CODECID.MEDIA_CODEC_AUDIO_PCM;
    /**
     * This table is indexed by bits 2–5 of an audio frame's flags. An index past the end is
     * clamped to the last entry.
     */
    private static final int[] SAMPLE_RATES = {8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000};

    /** Receives every IO-control reply; one screen at a time holds the slot. */
    public interface ConfigCallback {
        void onDataReceived(String devId, int type, byte[] data);
    }

    public interface ConnectionListener {
        /** A device's connection failed or was lost; status is the negative error code. */
        void onDeviceStatusChanged(String devId, String msg, int status);

        void onDeviceOnlineChanged(String devId, boolean online);
    }

    /** Takes the frames of a stream: codecs first, then data (type 0 video, 1 audio). */
    public interface PlayerCallback {
        void initPlayer(int videoCodec, int audioCodec, int sampleRate, int channels, int bits);

        void feedData(byte[] data, int length, int dataType, int frameType, long time);
    }

    /** Talk: the channel to the camera's speaker opened (or failed), and closed. */
    public interface ConnectCallback {
        void onTalkStart(boolean started);

        void onTalkStop();
    }

    /** A remote playback stream: 1 when it runs, an error code when it could not start. */
    public interface PlayListener {
        void onConnectionState(int state);
    }

    /** The recordings of a search, in batches, then the end. */
    public interface RecordListener {
        void onFetch(ArrayList<CppStruct.SAvEvent> list);

        void onEnd();
    }

    /**
     * A stored camera with its live connection state. online means the camera answered the P2P
     * connect; connected means the login succeeded too. What the camera can do is known once its
     * capabilities have arrived after the login.
     */
    public static class DeviceInfo extends DevItem {
        /**
         * online and connected are written by connection threads and read by the UI, hence
         * volatile.
         */
        private volatile boolean online;
        private volatile boolean connected;
        private volatile int errorCode;
        private volatile boolean playing;
        private volatile CppStruct.SMsgAVIoctrlGetCapacityResp capacity;

        public boolean isOnline() {
            return online;
        }

        public boolean isConnected() {
            return connected;
        }

        /** False once the camera refused the login. */
        public boolean isAuthorized() {
            return errorCode != AVAPIs.AV_ER_WRONG_VIEWACCorPWD;
        }

        /** The last connect or login error; 0 while none. */
        public int getErrorCode() {
            return errorCode;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public DevItem getDevItem() {
            return this;
        }

        public CppStruct.SMsgAVIoctrlGetCapacityResp getCapacity() {
            return capacity;
        }

        /** A fisheye camera has a GL view type, its panorama mode. */
        public boolean hasGlType() {
            return capacity != null && capacity.panoramaMode >= 0;
        }

        public int getGlType() {
            // -1 until the capabilities arrive, or when the camera is not fisheye.
            return hasGlType() ? capacity.panoramaMode : -1;
        }

        public boolean hasDevType() {
            return capacity != null;
        }

        public int getDevType() {
            // -1 until the capabilities arrive.
            return capacity == null ? -1 : capacity.devType;
        }

        public boolean hasSound() {
            return capacity != null && capacity.suportAudioIn == 1;
        }

        public boolean supportsPtz() {
            return capacity != null && capacity.suportPTZ == 1;
        }

        public boolean supportsTalk() {
            return capacity != null && capacity.suportAudioOut == 1;
        }

        /** The stream key given to the renderer; the cameras served here send none. */
        public byte[] getAesKey() {
            return null;
        }
    }

    /**
     * Entries are keyed by device ID, and insertion order keeps the stored order.
     */
    private final Map<String, DeviceInfo> devices = new LinkedHashMap<>();
    /**
     * DeviceInfo keeps Object's equals, so links and handles are keyed by instance, not by ID.
     */
    private final Map<DeviceInfo, Link> links = new HashMap<>();
    private final Map<DeviceInfo, Link> handles = new HashMap<>();
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile ConnectionListener connectionListener;
    private volatile ConfigCallback configCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs under getInstance's lock: it loads every stored camera and starts connecting each one.
     */
    private DeviceManager() {
        try {
            for (DevItem item : DBHelper.getInstance(MyAppLication.getAppContext()).findAll(DevItem.class)) {
                addDevice(item);
            }
        } catch (DbException e) {
            Log.e(TAG, "reading the stored devices failed", e);
        }
        connectAll(false);
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller's thread can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** The entry of a device ID, or of a DevItem's ID; null when there is none. */
    public synchronized DeviceInfo getDevice(Object key) {
        // The key may be a device ID or a DevItem; a DevItem is looked up by its ID.
        if (key instanceof DevItem) {
            key = ((DevItem) key).getDevID();
        }
        return key == null ? null : devices.get(key);
    }

    /** Registers a stored camera, or refreshes the one with the same ID, and returns its entry. */
    public synchronized DeviceInfo addDevice(DevItem item) {
        DeviceInfo info = devices.get(item.getDevID());
        if (info == null) {
            info = new DeviceInfo();
            devices.put(item.getDevID(), info);
        }
        copy(item, info);
        return info;
    }

    private static void copy(DevItem from, DeviceInfo to) {
        // When the entry itself is passed back, as getDevItem returns it, there is nothing to
        // copy.
        if (from != to) {
            to.setId(from.getId());
            to.setDevID(from.getDevID());
            to.setDevName(from.getDevName());
            to.setUser(from.getUser());
            to.setPass(from.getPass());
            to.setTime(from.getTime());
            // A stored devType applies only until the camera reports its own.
            if (to.capacity == null) {
                to.devType = from.devType;
            }
        }
    }

    /** The entries of stored rows, in their order; null gives none. */
    public List<DeviceInfo> getDeviceInfos(List<DevItem> items) {
        List<DeviceInfo> result = new ArrayList<>();
        if (items != null) {
            for (DevItem item : items) {
                result.add(addDevice(item));
            }
        }
        return result;
    }

    /** Registers the camera and (re)connects it with the item's login. */
    public synchronized DeviceInfo connect(DevItem item) {
        DeviceInfo info = addDevice(item);
        restart(info);
        return info;
    }

    /** Takes an added or edited camera; a new camera or a changed login connects again. */
    public synchronized void updateDevice(DevItem item) {
        DeviceInfo old = devices.get(item.getDevID());
        // The old login is compared before addDevice, because addDevice overwrites the user and
        // password on the same entry.
        boolean loginChanged = old == null || !TextUtils.equals(old.getUser(), item.getUser()) || !TextUtils.equals(old.getPass(), item.getPass());
        DeviceInfo info = addDevice(item);
        if (loginChanged || links.get(info) == null) {
            restart(info);
        }
    }

    /** Connects every camera; with force, also those already connected or connecting. */
    public synchronized void connectAll(boolean force) {
        for (DeviceInfo info : devices.values()) {
            if (force || links.get(info) == null) {
                restart(info);
            }
        }
    }

    public synchronized void releaseAll() {
        for (Link link : links.values()) {
            link.stop();
        }
        // Once cleared, the stopped links no longer count as current, so their end() neither
        // reports nor reconnects.
        links.clear();
        for (DeviceInfo info : devices.values()) {
            info.connected = false;
            setOnline(info, false);
        }
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    /** One more listener, in a slot of its own that the next call replaces. */
    public void setConnectionListener(ConnectionListener listener) {
        // listeners() merges this slot with the list, so a listener held in both is told once.
        connectionListener = listener;
    }

    public void setConfigCallback(ConfigCallback callback) {
        configCallback = callback;
    }

    /** Sends an IO-control command now; false when the camera is not logged in. */
    public boolean sendCommand(String devId, int type, byte[] data) {
        Link link = link(devId);
        return link != null && link.send(type, data);
    }

    public boolean sendCommand(DeviceInfo info, int type, byte[] data) {
        // A null entry sends nothing and gives false.
        return info != null && sendCommand(info.getDevID(), type, data);
    }

    /** Sends a request now, or once the login that is under way succeeds. */
    public boolean sendCommandQueued(String devId, int type, byte[] data) {
        Link link = link(devId);
        return link != null && link.sendQueued(type, data);
    }

    /** A PTZ command: a direction, a lens or preset code with its value, and a channel. */
    public void sendPtz(DeviceInfo info, int command, byte param, int channel) {
        // Layout: byte 0 is the command, bytes 1 and 2 both hold param, byte 5 holds the channel,
        // and the rest are zero.
        byte[] ptz = {(byte) command, param, param, 0, 0, (byte) channel, 0, 0};
        sendCommand(info, IOCTRL_PTZ, ptz);
    }

    /** Starts the camera's live video (stream 0 small, 1 large) with audio into the player. */
    public boolean startPlay(DeviceInfo info, int streamMode, PlayerCallback callback, PlayListener listener) {
        Link link = link(info);
        // Playback needs the login, not just the connect.
        if (link == null || !info.connected) {
            return false;
        }
        CppStruct.SMsgAVIoctrlAVStream request = new CppStruct.SMsgAVIoctrlAVStream();
        request.streamNo = (byte) streamMode;
        request.sendAudio = 1;
        // The reader starts before the start request so the first frames are not missed; a failed
        // request stops it again.
        link.startFrames(callback, false);
        if (!link.send(IOCTRL_START_VIDEO, CppStruct.toBuffer(request))) {
            link.stopFrames();
            return false;
        }
        if (listener != null) {
            // State 1 is reported on the caller's thread as soon as the request goes out.
            listener.onConnectionState(1);
        }
        return true;
    }

    public void stopPlay(DeviceInfo info) {
        Link link = link(info);
        if (link != null) {
            link.stopFrames();
            link.send(IOCTRL_STOP_VIDEO, new byte[8]);
        }
    }

    public void releaseDevice(DeviceInfo info) {
        stopPlay(info);
    }

    /** How the session reaches the camera; an empty one when the camera is not connected. */
    public St_SInfoEx getSessionInfo(DeviceInfo info) {
        St_SInfoEx sessionInfo = new St_SInfoEx();
        Link link = link(info);
        if (link != null) {
            // Without a link, the St_SInfoEx comes back unfilled.
            IOTCAPIs.IOTC_Session_Check_Ex(link.sid, sessionInfo);
        }
        return sessionInfo;
    }

    /** Kilobytes per second of stream data since the last call. */
    public int getSpeed(DeviceInfo info) {
        Link link = link(info);
        // Each call resets the count, so two callers would each see only part of the traffic.
        return link == null ? 0 : link.speed();
    }

    /** Opens the channel to the camera's speaker; the callback hears the result on the main thread. */
    public void startTalk(DeviceInfo info, final ConnectCallback callback) {
        Link link = link(info);
        final boolean ok = link != null && link.send(IOCTRL_SPEAKER_START, new byte[8]);
        if (ok) {
            // talkCallback set means talk is open; sendAudio and stopTalk both depend on it.
            link.talkCallback = callback;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback hears failure too, so it must not be null.
                callback.onTalkStart(ok);
            }
        });
    }

    public void stopTalk(DeviceInfo info) {
        Link link = link(info);
        if (link != null && link.talkCallback != null) {
            final ConnectCallback callback = link.talkCallback;
            link.talkCallback = null;
            link.send(IOCTRL_SPEAKER_STOP, new byte[8]);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTalkStop();
                }
            });
        }
    }

    /** Talk audio: 16-bit mono PCM at 8 kHz for the camera's speaker. */
    public void sendAudio(String devId, byte[] pcm) {
        Link link = link(devId);
        if (link != null && link.talkCallback != null && link.av >= 0) {
            CppStruct.FrameInfo frame = new CppStruct.FrameInfo();
            frame.codec_id = (short) CODEC_PCM;
            // Flags 2 describes the audio: (2 & 1) + 1 = 1 channel, bit 1 set means 16 bits, and
            // rate index (2 >> 2) & 0x0f = 0 means 8000 Hz.
            frame.flags = 2;
            // Whole seconds, truncated to int.
            frame.utctime = (int) (System.currentTimeMillis() / 1000);
            byte[] header = CppStruct.toBuffer(frame);
            AVAPIs.avSendAudioData(link.av, pcm, pcm.length, header, header.length);
        }
    }

    /** A connection of its own to the camera, for record search or playback. */
    public DeviceInfo createDeviceHandle(DevItem item) {
        // The handle is a separate DeviceInfo, not in devices. Its link is not registered, so it
        // never tells listeners or reconnects.
        DeviceInfo handle = new DeviceInfo();
        copy(item, handle);
        DeviceInfo registered = getDevice(item);
        if (registered != null) {
            // Capabilities are borrowed from the stored entry, because unregistered links never
            // ask for them.
            handle.capacity = registered.capacity;
        }
        Link link = new Link(handle, false);
        synchronized (this) {
            // The handle is stored before the thread starts, so searchRecords can find it straight
            // away.
            handles.put(handle, link);
        }
        link.start();
        return handle;
    }

    public DeviceInfo createSearchHandle(DevItem item) {
        return createDeviceHandle(item);
    }

    public void releaseHandle(DeviceInfo handle) {
        Link link;
        synchronized (this) {
            // A null or unknown handle does nothing.
            link = handle == null ? null : handles.remove(handle);
        }
        if (link != null) {
            link.stop();
        }
    }

    /** Asks for the recordings of a whole day; the listener hears them on the connection's thread. */
    public boolean searchRecords(DeviceInfo handle, CppStruct.STimeDay day, final RecordListener listener) {
        Link link;
        synchronized (this) {
            link = handles.get(handle);
        }
        if (link == null) {
            return false;
        }
        CppStruct.SMsgAVIoctrlListEventReq request = new CppStruct.SMsgAVIoctrlListEventReq();
        // The search covers 00:00:00 to 23:59:59 of the given day.
        request.stStartTime = at(day, 0, 0, 0);
        request.stEndTime = at(day, 23, 59, 59);
        // This replaces the handle's previous replies callback, so one search runs per handle at a
        // time. The callback runs on the link's thread.
        link.replies = new ConfigCallback() {
            @Override
            public void onDataReceived(String devId, int type, byte[] data) {
                if (type != IOCTRL_LIST_EVENT + 1) {
                    return;
                }
                StructStreamReader reader = StructStreamFactory.createReader(new ByteArrayInputStream(data), ByteOrder.LITTLE_ENDIAN);
                CppStruct.SMsgAVIoctrlListEventResp head = CppStruct.readObj(reader, CppStruct.SMsgAVIoctrlListEventResp.class);
                if (head == null) {
                    return;
                }
                ArrayList<CppStruct.SAvEvent> events = new ArrayList<>();
                // head.count events follow the header in the same reply.
                for (int i = 0; i < head.count; i++) {
                    events.add(CppStruct.readObj(reader, CppStruct.SAvEvent.class));
                }
                listener.onFetch(events);
                // endflag 1 marks the last batch, so onEnd comes after its onFetch.
                if (head.endflag == 1) {
                    listener.onEnd();
                }
            }
        };
        // The request is held until the login succeeds.
        return link.sendQueued(IOCTRL_LIST_EVENT, CppStruct.toBuffer(request));
    }

    /**
     * Plays the camera's recordings from a time, on a connection of its own; the stream's time
     * stamps are on the screens' scale (local time seconds plus 8 hours, as milliseconds).
     * Returns the stream handle, or null when it cannot be opened.
     */
    public Object openPlay(DeviceInfo info, CppStruct.STimeDay start, PlayerCallback callback, final PlayListener listener) {
        if (info == null) {
            return null;
        }
        // A copy, so playback state never touches the entry shown on the home list.
        DeviceInfo stream = new DeviceInfo();
        copy(info, stream);
        final Link link = new Link(stream, false);
        CppStruct.SMsgAVIoctrlPlayRecord request = new CppStruct.SMsgAVIoctrlPlayRecord();
        request.command = CppStruct.ENUM_PLAYCONTROL.AVIOCTRL_RECORD_PLAY_START;
        request.stTimeDay = start;
        // onLogin reports 1 after a successful login, or the error code after a failed connect or
        // login. A session lost later is not reported.
        link.onLogin = new Runnable() {
            @Override
            public void run() {
                listener.onConnectionState(link.info.connected ? 1 : link.info.errorCode);
            }
        };
        // The reader waits, polling every 20 ms, until the login gives a channel.
        link.startFrames(callback, true);
        // The request is queued before the thread starts and goes out right after the login.
        link.sendQueued(IOCTRL_PLAY_RECORD, CppStruct.toBuffer(request));
        link.start();
        // The Link is the handle; only values returned here work with seek, pause and release.
        return link;
    }

    public boolean seekRemoteTime(Object stream, CppStruct.STimeDay time, long timestamp) {
        return control(stream, CppStruct.ENUM_PLAYCONTROL.AVIOCTRL_RECORD_PLAY_SEEKTIME, 0, time);
    }

    public boolean pausePlayback(Object stream, boolean pause) {
        return control(stream, CppStruct.ENUM_PLAYCONTROL.AVIOCTRL_RECORD_PLAY_PAUSE, pause ? 1 : 0, new CppStruct.STimeDay());
    }

    public void releaseStream(Object stream) {
        // The stop command is sent before the link closes, because send needs an open channel.
        control(stream, CppStruct.ENUM_PLAYCONTROL.AVIOCTRL_RECORD_PLAY_STOP, 0, new CppStruct.STimeDay());
        if (stream instanceof Link) {
            ((Link) stream).stop();
        }
    }

    private static boolean control(Object stream, int command, int param, CppStruct.STimeDay time) {
        if (!(stream instanceof Link)) {
            return false;
        }
        CppStruct.SMsgAVIoctrlPlayRecord request = new CppStruct.SMsgAVIoctrlPlayRecord();
        request.command = command;
        request.Param = param;
        request.stTimeDay = time;
        return ((Link) stream).send(IOCTRL_PLAY_RECORD, CppStruct.toBuffer(request));
    }

    private static CppStruct.STimeDay at(CppStruct.STimeDay day, int hour, int minute, int second) {
        CppStruct.STimeDay t = new CppStruct.STimeDay();
        t.year = day.year;
        t.month = day.month;
        t.day = day.day;
        t.hour = (byte) hour;
        t.minute = (byte) minute;
        t.second = (byte) second;
        return t;
    }

    /**
     * A recording's time stamp is its wall-clock time counted as if it were UTC; the screens
     * count the same wall-clock time in the phone's zone plus 8 hours.
     */
    private static long screenTime(long wallSeconds) {
        Calendar wall = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        wall.setTimeInMillis(wallSeconds * 1000);
        GregorianCalendar local = new GregorianCalendar();
        local.set(wall.get(Calendar.YEAR), wall.get(Calendar.MONTH), wall.get(Calendar.DAY_OF_MONTH),
                wall.get(Calendar.HOUR_OF_DAY), wall.get(Calendar.MINUTE), wall.get(Calendar.SECOND));
        // The millisecond field left over from now is dropped by the division. In a UTC+2 phone
        // zone, for example, the result is wallSeconds − 7200 + 28800 = wallSeconds + 21600.
        return local.getTimeInMillis() / 1000 + 8 * 3600;
    }

    /** The registered link of a device ID or entry; null when there is none. */
    private synchronized Link link(Object key) {
        DeviceInfo info = getDevice(key);
        return info == null ? null : links.get(info);
    }

    /**
     * Every caller holds this monitor.
     */
    private void restart(DeviceInfo info) {
        // The old link is removed before it is stopped, so its end() sees it is no longer current
        // and neither reports nor retries.
        Link old = links.remove(info);
        if (old != null) {
            old.stop();
        }
        Link link = new Link(info, true);
        links.put(info, link);
        link.start();
    }

    private synchronized boolean isCurrent(Link link) {
        return links.get(link.info) == link;
    }

    private void setOnline(final DeviceInfo info, final boolean online) {
        // Only a real change is passed on, and always on the main thread.
        if (info.online == online) {
            return;
        }
        info.online = online;
        tellOnline(info, online);
    }

    private void tellOnline(final DeviceInfo info, final boolean online) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener l : listeners()) {
                    l.onDeviceOnlineChanged(info.getDevID(), online);
                }
            }
        });
    }

    private void reportError(final DeviceInfo info, final String msg, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener l : listeners()) {
                    l.onDeviceStatusChanged(info.getDevID(), msg, code);
                }
            }
        });
    }

    private List<ConnectionListener> listeners() {
        // A copy, so a listener may remove itself while being told.
        List<ConnectionListener> all = new ArrayList<>(listeners);
        ConnectionListener single = connectionListener;
        if (single != null && !all.contains(single)) {
            all.add(single);
        }
        return all;
    }

    private void deliver(final String devId, final int type, final byte[] data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The slot is read when the post runs, so a reply reaches the screen holding it at
                // that moment.
                ConfigCallback callback = configCallback;
                if (callback != null) {
                    callback.onDataReceived(devId, type, data);
                }
            }
        });
    }

    /**
     * One connection to a camera, run on its own thread until it fails or is stopped. The
     * registered connection of a stored camera keeps its entry's state and tells the listeners;
     * the others, for search and playback, keep to themselves.
     */
    private class Link implements Runnable {
        final DeviceInfo info;
        private final boolean registered;
        private final List<Object[]> pending = new ArrayList<>();
        private volatile boolean stopped;
        private boolean finished;
        volatile int sid = -1;
        volatile int av = -1;
        volatile ConfigCallback replies;
        volatile ConnectCallback talkCallback;
        Runnable onLogin;
        /**
         * 0 on a first link, so its first failure is reported at once.
         */
        long retryUntil;
        private volatile Thread frames;
        private long bytes;
        private long speedMark = System.currentTimeMillis();

        Link(DeviceInfo info, boolean registered) {
            this.info = info;
            this.registered = registered;
        }

        void start() {
            Thread thread = new Thread(this, "device-" + info.getDevID());
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void run() {
            int session = IOTCAPIs.IOTC_Connect_ByUID(info.getDevID());
            // sid is set and stopped is checked under the link's lock, like stop(). A stop during
            // the blocking connect therefore closes the session either here or in stop().
            synchronized (this) {
                sid = session;
                if (stopped) {
                    close();
                    return;
                }
            }
            if (session < 0) {
                end("connect", session, false);
                return;
            }
            // A registered link that was replaced while connecting closes quietly.
            if (registered && !isCurrent(this)) {
                close();
                return;
            }
            // Online means the camera answered the connect; the login comes next.
            online(true);
            int channel = AVAPIs.avClientStart(session, info.getUser(), info.getPass(), 5);
            if (channel < 0) {
                // After a login failure the session is closed, but the camera counts as online. A
                // wrong password leaves isAuthorized false.
                IOTCAPIs.IOTC_Session_Close(session);
                end("login", channel, true);
                return;
            }
            synchronized (this) {
                av = channel;
                if (stopped) {
                    close();
                    return;
                }
                // Connected is set and the queue is flushed under the lock, so queued requests go
                // out in order, after the capabilities request.
                info.connected = true;
                info.errorCode = 0;
                if (registered) {
                    send(IOCTRL_CAPACITY, new byte[4]);
                }
                for (Object[] request : pending) {
                    send((Integer) request[0], (byte[]) request[1]);
                }
                pending.clear();
            }
            if (registered) {
                // Posted even though online is already true, so listeners learn of the login;
                // setOnline would skip an unchanged value.
                tellOnline(info, true);
            }
            if (onLogin != null) {
                onLogin.run();
            }
            byte[] buf = new byte[64 * 1024];
            int[] type = new int[1];
            while (!stopped) {
                // A 500 ms wait lets the loop check stopped twice a second; a timeout is not an
                // error.
                int n = AVAPIs.avRecvIOCtrl(channel, type, buf, buf.length, 500);
                if (n >= 0) {
                    // The buffer is reused, so each reply is copied to its exact length.
                    received(type[0], Arrays.copyOf(buf, n));
                } else if (n != AVAPIs.AV_ER_TIMEOUT) {
                    end("lost", n, false);
                    return;
                }
            }
        }

        private void received(int type, byte[] data) {
            // Capabilities are kept on the entry and never passed to the screens.
            if (type == IOCTRL_CAPACITY + 1) {
                info.capacity = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlGetCapacityResp.class);
                if (info.capacity != null) {
                    info.devType = info.capacity.devType;
                }
            } else if (registered) {
                // A registered link's replies go to the main thread; other links' replies go to
                // their own callback on this thread.
                deliver(info.getDevID(), type, data);
            } else if (replies != null) {
                replies.onDataReceived(info.getDevID(), type, data);
            }
        }

        private void online(boolean online) {
            if (registered) {
                setOnline(info, online);
            } else {
                info.online = online;
            }
        }

        /**
         * The link is over: a failed connect or login, or a lost session. A stored camera that
         * drops its session, as on a reboot, is connected again every 2 s for up to 30 s.
         */
        private void end(String msg, int code, boolean online) {
            synchronized (this) {
                // After this, sendQueued refuses, and requests still waiting are dropped.
                finished = true;
                pending.clear();
            }
            stopFrames();
            // A replaced or released link changes no state, reports nothing and does not retry.
            if (registered && !isCurrent(this)) {
                return;
            }
            info.connected = false;
            info.errorCode = code;
            online(online);
            long now = System.currentTimeMillis();
            if (!registered) {
                // Only a failed connect or login is reported to onLogin.
                if (onLogin != null && !msg.equals("lost")) {
                    onLogin.run();
                }
                return;
            }
            // A lost session is reported, then retried every 2 s without reports. A failure after
            // the 30 s window is reported and ends the retries; for example, lost at t, a failed
            // connect at t + 31 s is reported and not retried.
            if (now >= retryUntil) {
                reportError(info, msg, code);
            }
            if (msg.equals("lost") || now < retryUntil) {
                sleep(2000);
                synchronized (DeviceManager.this) {
                    // A restart or release during the sleep takes precedence over the retry.
                    if (isCurrent(this) && !stopped) {
                        Link next = new Link(info, true);
                        next.retryUntil = msg.equals("lost") ? now + 30000 : retryUntil;
                        links.put(info, next);
                        next.start();
                    }
                }
            }
        }

        synchronized boolean send(int type, byte[] data) {
            if (av < 0) {
                return false;
            }
            // Null data is sent as an empty payload.
            byte[] payload = data == null ? new byte[0] : data;
            return AVAPIs.avSendIOCtrl(av, type, payload, payload.length) >= 0;
        }

        synchronized boolean sendQueued(int type, byte[] data) {
            if (av >= 0) {
                return send(type, data);
            }
            if (stopped || finished) {
                return false;
            }
            pending.add(new Object[]{type, data});
            return true;
        }

        synchronized void stop() {
            stopped = true;
            stopFrames();
            close();
        }

        private void close() {
            if (av >= 0) {
                AVAPIs.avClientStop(av);
                av = -1;
            } else if (sid >= 0) {
                IOTCAPIs.IOTC_Session_Close(sid);
            }
        }

        synchronized int speed() {
            long now = System.currentTimeMillis();
            // Bytes per millisecond equals kilobytes (1000 bytes) per second. For example, 512000
            // bytes over 1000 ms gives 512.
            int kbps = (int) (bytes / Math.max(1, now - speedMark));
            bytes = 0;
            speedMark = now;
            return kbps;
        }

        /** Reads the session's video and audio frames into the callback until stopped. */
        void startFrames(final PlayerCallback callback, final boolean recorded) {
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readFrames(callback, recorded);
                }
            }, "frames-" + info.getDevID());
            reader.setDaemon(true);
            // A reader runs while frames names it, so stopFrames, or a newer startFrames, ends the
            // old reader at its next check.
            frames = reader;
            reader.start();
        }

        void stopFrames() {
            frames = null;
        }

        private void readFrames(PlayerCallback callback, boolean recorded) {
            byte[] buf = new byte[512 * 1024];
            byte[] header = new byte[16];
            boolean videoKnown = false;
            boolean audioKnown = false;
            while (frames == Thread.currentThread()) {
                // Before the login the channel is -1, so the reader waits.
                int channel = av;
                if (channel < 0) {
                    sleep(20);
                    continue;
                }
                int n = AVAPIs.avRecvFrameData2(channel, buf, buf.length, header, header.length, 20);
                if (n >= 0) {
                    CppStruct.FrameInfo frame = CppStruct.fromBuffer(header, CppStruct.FrameInfo.class);
                    if (!videoKnown) {
                        // initPlayer is called twice: the first video frame gives the video codec
                        // with zeros for audio, then the first audio frame gives audio with video
                        // codec 0.
                        callback.initPlayer(frame.codec_id, 0, 0, 0, 0);
                        videoKnown = true;
                    }
                    count(n);
                    callback.feedData(Arrays.copyOf(buf, n), n, 0, frame.flags, time(frame, recorded));
                }
                int m = AVAPIs.avRecvAudioData(channel, buf, buf.length, header, header.length, 0);
                if (m >= 0) {
                    CppStruct.FrameInfo frame = CppStruct.fromBuffer(header, CppStruct.FrameInfo.class);
                    if (!audioKnown) {
                        // For example, flags 0x06 gives rate index 1 (11025 Hz), (6 & 1) + 1 = 1
                        // channel, and 16 bits.
                        callback.initPlayer(0, frame.codec_id, SAMPLE_RATES[Math.min((frame.flags >> 2) & 0x0f, SAMPLE_RATES.length - 1)],
                                (frame.flags & 1) + 1, (frame.flags & 2) != 0 ? 16 : 8);
                        audioKnown = true;
                    }
                    count(m);
                    callback.feedData(Arrays.copyOf(buf, m), m, 1, frame.flags, time(frame, recorded));
                }
                // Only a close from the camera ends the reader; other errors keep it polling.
                if (n == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE || m == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    return;
                }
            }
        }

        /**
         * Counted under the same lock that speed() uses when it reads and resets the count.
         */
        private synchronized void count(int n) {
            bytes += n;
        }

        /** Milliseconds: of the live stream, or of a recording on the screens' scale. */
        private long time(CppStruct.FrameInfo frame, boolean recorded) {
            // Read as unsigned 32 bits, so an int of -1 becomes 4294967295.
            long millis = frame.timestamp & 0xffffffffL;
            // The sub-second part comes from timestamp; timestamp 123456 adds 456 ms to the screen
            // seconds.
            return recorded ? screenTime(frame.utctime & 0xffffffffL) * 1000 + millis % 1000 : millis;
        }
    }
}

package com.vs98.tsapp.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lidroid.xutils.exception.DbException;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.others.MyAppLication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one DeviceInfo per stored camera and one P2P connection for each: connect by UID, log in,
 * then exchange IO-control messages. Replies and state changes reach the screens on the main
 * thread.
 */
public class DeviceManager {
    private static final String TAG = "DeviceManager";
    private static DeviceManager instance;

    /** Receives every IO-control reply; one screen at a time holds the slot. */
    public interface ConfigCallback {
        void onDataReceived(String devId, int type, byte[] data);
    }

    public interface ConnectionListener {
        /** A device's connection failed or was lost; status is the negative error code. */
        void onDeviceStatusChanged(String devId, String msg, int status);

        void onDeviceOnlineChanged(String devId, boolean online);
    }

    /**
     * A stored camera with its live connection state. online means the camera answered the P2P
     * connect; connected means the login succeeded too.
     */
    public static class DeviceInfo extends DevItem {
        private volatile boolean online;
        private volatile boolean connected;
        private volatile int errorCode;

        public boolean isOnline() {
            return online;
        }
    }

    private final Map<String, DeviceInfo> devices = new LinkedHashMap<>();
    private final Map<DeviceInfo, Link> links = new HashMap<>();
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile ConfigCallback configCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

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

    public synchronized DeviceInfo getDevice(String devId) {
        return devId == null ? null : devices.get(devId);
    }

    /** Registers a stored camera, or refreshes the one with the same ID, and returns its entry. */
    public synchronized DeviceInfo addDevice(DevItem item) {
        DeviceInfo info = devices.get(item.getDevID());
        if (info == null) {
            info = new DeviceInfo();
            devices.put(item.getDevID(), info);
        }
        if (info != item) {
            info.setId(item.getId());
            info.setDevID(item.getDevID());
            info.setDevName(item.getDevName());
            info.setUser(item.getUser());
            info.setPass(item.getPass());
            info.setTime(item.getTime());
            info.devType = item.devType;
        }
        return info;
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
        boolean loginChanged = old == null || !eq(old.getUser(), item.getUser()) || !eq(old.getPass(), item.getPass());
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

    public void setConfigCallback(ConfigCallback callback) {
        configCallback = callback;
    }

    /** Sends an IO-control command now; false when the camera is not logged in. */
    public boolean sendCommand(String devId, int type, byte[] data) {
        Link link = link(devId);
        return link != null && link.send(type, data);
    }

    /** Sends a request now, or once the login that is under way succeeds. */
    public boolean sendCommandQueued(String devId, int type, byte[] data) {
        Link link = link(devId);
        return link != null && link.sendQueued(type, data);
    }

    private synchronized Link link(String devId) {
        DeviceInfo info = getDevice(devId);
        return info == null ? null : links.get(info);
    }

    private void restart(DeviceInfo info) {
        Link old = links.remove(info);
        if (old != null) {
            old.stop();
        }
        Link link = new Link(info);
        links.put(info, link);
        link.start();
    }

    private synchronized boolean isCurrent(Link link) {
        return links.get(link.info) == link;
    }

    private void setOnline(final DeviceInfo info, final boolean online) {
        if (info.online == online) {
            return;
        }
        info.online = online;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener l : listeners) {
                    l.onDeviceOnlineChanged(info.getDevID(), online);
                }
            }
        });
    }

    private void reportError(final DeviceInfo info, final String msg, final int code) {
        info.errorCode = code;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener l : listeners) {
                    l.onDeviceStatusChanged(info.getDevID(), msg, code);
                }
            }
        });
    }

    private void deliver(final String devId, final int type, final byte[] data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ConfigCallback callback = configCallback;
                if (callback != null) {
                    callback.onDataReceived(devId, type, data);
                }
            }
        });
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The connection of one camera, run on its own thread until it fails or is stopped. */
    private class Link implements Runnable {
        final DeviceInfo info;
        private final List<Object[]> pending = new ArrayList<>();
        private volatile boolean stopped;
        private boolean finished;
        private int sid = -1;
        private int av = -1;

        Link(DeviceInfo info) {
            this.info = info;
        }

        void start() {
            Thread thread = new Thread(this, "device-" + info.getDevID());
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void run() {
            int session = IOTCAPIs.IOTC_Connect_ByUID(info.getDevID());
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
            setOnline(info, true);
            int channel = AVAPIs.avClientStart(session, info.getUser(), info.getPass(), 5);
            if (channel < 0) {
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
                info.connected = true;
                info.errorCode = 0;
                for (Object[] request : pending) {
                    send((Integer) request[0], (byte[]) request[1]);
                }
                pending.clear();
            }
            byte[] buf = new byte[64 * 1024];
            int[] type = new int[1];
            while (!stopped) {
                int n = AVAPIs.avRecvIOCtrl(channel, type, buf, buf.length, 500);
                if (n >= 0) {
                    deliver(info.getDevID(), type[0], Arrays.copyOf(buf, n));
                } else if (n != AVAPIs.AV_ER_TIMEOUT) {
                    end("lost", n, false);
                    return;
                }
            }
        }

        /** The link is over: a failed connect or login, or a lost session. */
        private void end(String msg, int code, boolean online) {
            synchronized (this) {
                finished = true;
                pending.clear();
            }
            if (isCurrent(this)) {
                info.connected = false;
                setOnline(info, online);
                reportError(info, msg, code);
            }
        }

        synchronized boolean send(int type, byte[] data) {
            if (av < 0) {
                return false;
            }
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
    }
}

// Camera stand-in: serves the cameras listed in stubs/cameras.properties (or the file named by
// the "camera.settings" system property) to the P2P SDK stand-in in com.tutk.IOTC.
// It listens on loopback only, at the port of the "camera.server" setting (host:port); start()
// with port 0 takes a free port and sets that property so that the SDK in this process finds it.
// Each TCP connection is one session: connect by UID, log in, then IO-control messages both ways,
// video and audio frames from the camera and talk audio to it, all framed as int kind,
// int length, payload. Firmware versions come from stubs/updates.properties ("camera.updates").
// On the same port number it takes the LAN datagrams of the search and the Wi-Fi setup, sent to
// the loopback broadcast address 127.255.255.255 (see stubs/native/vs98core.c).
package camera;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Each TCP connection gets its own daemon thread. There Session.serve registers itself through
 * open, which refuses an unknown, unreachable or full camera, then checks the login and hands each
 * IO-control message to Camera.handle, with the session as the Camera.Out that answers and starts
 * or stops streams. Live and playback threads run only while the session's live or playback field
 * still names them, so clearing the field ends them. Sends lock the session, so frames and replies
 * from several threads never interleave. The server's lock guards the sessions map, and drop
 * copies a camera's list before closing each session, since close removes from it.
 */
public class CameraServer {
    static final int CONNECT = 1;
    static final int LOGIN = 2;
    static final int IOCTRL = 3;
    static final int VIDEO = 4;
    static final int AUDIO = 5;
    static final int TALK = 6;

    static final int ER_UNKNOWN_DEVICE = -3;
    static final int ER_DEVICE_OFFLINE = -5;
    static final int ER_EXCEED_MAX_SESSION = -7;
    static final int ER_WRONG_PASSWORD = -20009;

    private final Map<String, Camera> cameras = new HashMap<>();
    private final Map<Camera, List<Session>> sessions = new HashMap<>();
    private final Properties updates;
    private final int maxSessions;
    private final ServerSocket serverSocket;
    private final DatagramSocket lan;

    private CameraServer(Properties settings, Properties updates, int port) throws IOException {
        this.updates = updates;
        for (String uid : settings.getProperty("cameras", "").split(",")) {
            if (!uid.trim().isEmpty()) {
                Camera camera = new Camera(this, uid.trim(), settings);
                cameras.put(camera.uid, camera);
                sessions.put(camera, new ArrayList<Session>());
            }
        }
        maxSessions = Integer.parseInt(settings.getProperty("maxSessions", "4"));
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        lan = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.255.255.255"), serverSocket.getLocalPort()));
    }

    public static void main(String[] args) throws IOException {
        String[] address = System.getProperty("camera.server", "127.0.0.1:32108").split(":");
        CameraServer server = start(Integer.parseInt(address[1]));
        System.out.println("Camera stand-in on " + System.getProperty("camera.server") + ", cameras " + server.cameras.keySet());
    }

    public static CameraServer start(int port) throws IOException {
        final CameraServer server = new CameraServer(load("camera.settings", "stubs/cameras.properties"),
                load("camera.updates", "stubs/updates.properties"), port);
        System.setProperty("camera.server", "127.0.0.1:" + server.serverSocket.getLocalPort());
        daemon("camera-accept", new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        });
        daemon("camera-lan", new Runnable() {
            @Override
            public void run() {
                server.lanLoop();
            }
        });
        return server;
    }

    public static Properties load(String property, String path) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty(property, path))) {
            p.load(in);
        }
        return p;
    }

    public Camera camera(String uid) {
        return cameras.get(uid);
    }

    public void stop() throws IOException {
        serverSocket.close();
        lan.close();
        for (Camera camera : cameras.values()) {
            drop(camera);
        }
    }

    String newestVersion(String model) {
        return updates.getProperty(model);
    }

    /** The camera restarts: its sessions end and it answers no connect for a while. */
    void reboot(final Camera camera, final long millis) {
        daemon("camera-reboot", new Runnable() {
            @Override
            public void run() {
                sleep(300);
                camera.offlineUntil = System.currentTimeMillis() + millis;
                drop(camera);
            }
        });
    }

    private void drop(Camera camera) {
        List<Session> list;
        synchronized (this) {
            list = new ArrayList<>(sessions.get(camera));
        }
        for (Session s : list) {
            s.close();
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                daemon("camera-session", new Runnable() {
                    @Override
                    public void run() {
                        new Session(socket).serve();
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Every online camera answers a search, and takes a Wi-Fi setup and acknowledges it. */
    private void lanLoop() {
        try (DatagramSocket reply = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
            byte[] buf = new byte[512];
            while (!lan.isClosed()) {
                DatagramPacket request = new DatagramPacket(buf, buf.length);
                lan.receive(request);
                String[] fields = new String(buf, 0, request.getLength(), StandardCharsets.UTF_8).split("\0", -1);
                for (Camera camera : cameras.values()) {
                    if (!camera.reachable()) {
                        continue;
                    }
                    String answer = null;
                    if (fields[0].equals("VS98SEARCH")) {
                        answer = String.join("\0", "VS98HERE", camera.uid, camera.name, String.valueOf(camera.lanType), "127.0.0.1", camera.model);
                    } else if (fields[0].equals("VS98WIFI") && fields.length == 3) {
                        synchronized (camera) {
                            camera.wifiSsid = fields[1];
                            camera.wifiPassword = fields[2];
                        }
                        answer = String.join("\0", "VS98WIFIOK", camera.uid);
                    }
                    if (answer != null) {
                        byte[] data = answer.getBytes(StandardCharsets.UTF_8);
                        reply.send(new DatagramPacket(data, data.length, request.getSocketAddress()));
                    }
                }
            }
        } catch (IOException e) {
            // the server stopped
        }
    }

    private synchronized int open(Camera camera, Session session) {
        if (camera == null) {
            return ER_UNKNOWN_DEVICE;
        }
        if (!camera.reachable()) {
            return ER_DEVICE_OFFLINE;
        }
        if (sessions.get(camera).size() >= maxSessions) {
            return ER_EXCEED_MAX_SESSION;
        }
        sessions.get(camera).add(session);
        return 0;
    }

    private synchronized int sessionCount(Camera camera) {
        return sessions.get(camera).size();
    }

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** One session: the handshakes, then requests until the app or the camera closes it. */
    private class Session implements Camera.Out {
        private final Socket socket;
        private DataOutputStream out;
        private Camera camera;
        private volatile Thread live;
        private volatile Thread playback;
        private volatile boolean talking;
        /** Playback: the day, the second of the day, whether paused. */
        private volatile int[] day;
        private volatile double position;
        private volatile boolean paused;

        Session(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                Camera asked = cameras.get(new String(read(in), StandardCharsets.UTF_8));
                int code = open(asked, this);
                send(CONNECT, ByteBuffer.allocate(4).putInt(code).array());
                if (code < 0) {
                    return;
                }
                camera = asked;
                String[] login = new String(read(in), StandardCharsets.UTF_8).split("\0", 2);
                boolean ok = login.length == 2 && login[0].equals(camera.user) && login[1].equals(camera.password);
                send(LOGIN, ByteBuffer.allocate(4).putInt(ok ? 0 : ER_WRONG_PASSWORD).array());
                while (ok) {
                    int kind = in.readInt();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    ByteBuffer msg = ByteBuffer.wrap(payload);
                    if (kind == TALK) {
                        if (talking) {
                            camera.talkBytes += payload.length - 16;
                        }
                    } else if (kind == IOCTRL) {
                        int type = msg.getInt();
                        byte[] data = new byte[msg.remaining()];
                        msg.get(data);
                        camera.handle(type, data, this);
                    }
                }
            } catch (IOException e) {
                // the session is over
            } finally {
                close();
            }
        }

        void close() {
            live = null;
            playback = null;
            synchronized (CameraServer.this) {
                if (camera != null) {
                    sessions.get(camera).remove(this);
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private byte[] read(DataInputStream in) throws IOException {
            in.readInt();
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            return payload;
        }

        private void send(int kind, byte[] payload) throws IOException {
            synchronized (this) {
                out.writeInt(kind);
                out.writeInt(payload.length);
                out.write(payload);
                out.flush();
            }
        }

        @Override
        public void ioctrl(int type, byte[] data) {
            try {
                send(IOCTRL, ByteBuffer.allocate(4 + data.length).putInt(type).put(data).array());
            } catch (IOException ignored) {
            }
        }

        @Override
        public void setTalking(boolean talking) {
            this.talking = talking;
        }

        @Override
        public void startLive(final int stream, final boolean audio) {
            final Thread me = new Thread(new Runnable() {
                @Override
                public void run() {
                    SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
                    for (int n = 0; live == Thread.currentThread(); n++) {
                        long now = System.currentTimeMillis();
                        byte[] jpeg;
                        synchronized (camera) {
                            jpeg = Stream.picture(camera, stream, n, clock.format(new Date(now)));
                        }
                        if (!frame(VIDEO, Stream.frame(0x4F, 1, sessionCount(camera), now / 1000, now, jpeg))
                                || audio && !frame(AUDIO, Stream.frame(0x8C, Stream.AUDIO_FLAGS, 0, now / 1000, now, Stream.tone(n)))) {
                            return;
                        }
                        sleep(1000 / Stream.FPS);
                    }
                }
            }, "camera-live");
            me.setDaemon(true);
            live = me;
            me.start();
        }

        @Override
        public void stopLive() {
            live = null;
        }

        @Override
        public void startPlayback(int[] day, int second) {
            this.day = day;
            paused = false;
            if (!seek(second)) {
                ioctrl(795, Camera.buffer(12).putInt(7).array());
                return;
            }
            Thread me = new Thread(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            }, "camera-playback");
            me.setDaemon(true);
            playback = me;
            me.start();
        }

        @Override
        public void controlPlayback(int command, int param, int second) {
            switch (command) {
                case 0: // pause, or resume with param 0
                    paused = param != 0;
                    break;
                case 1: // stop
                    playback = null;
                    break;
                case 6: // seek
                    seek(second);
                    break;
                default:
                    break;
            }
        }

        /** Moves to the second, or to the start of the next recording; false when none is left. */
        private boolean seek(int second) {
            for (int[] r : camera.records(day)) {
                if (second < r[1]) {
                    position = Math.max(second, r[0]);
                    return true;
                }
            }
            return false;
        }

        /** Plays the recording at the position in real time, then reports the end. */
        private void play() {
            Calendar midnight = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            midnight.clear();
            midnight.set(day[0], day[1] - 1, day[2]);
            for (int n = 0; playback == Thread.currentThread(); n++) {
                if (paused) {
                    sleep(100);
                    continue;
                }
                int[] record = null;
                for (int[] r : camera.records(day)) {
                    if (position >= r[0] && position < r[1]) {
                        record = r;
                    }
                }
                if (record == null) {
                    ioctrl(795, Camera.buffer(12).putInt(7).array());
                    return;
                }
                long millis = midnight.getTimeInMillis() + (long) (position * 1000);
                String time = String.format("%04d-%02d-%02d %02d:%02d:%02d", day[0], day[1], day[2],
                        (int) position / 3600, (int) position / 60 % 60, (int) position % 60);
                byte[] jpeg;
                synchronized (camera) {
                    jpeg = Stream.picture(camera, 1, n, time);
                }
                long ofDay = (long) (position * 1000);
                if (!frame(VIDEO, Stream.frame(0x4F, 1, 0, millis / 1000, ofDay, jpeg))
                        || camera.audio && !frame(AUDIO, Stream.frame(0x8C, Stream.AUDIO_FLAGS, 0, millis / 1000, ofDay, Stream.tone(n)))) {
                    return;
                }
                position += 1.0 / Stream.FPS;
                sleep(1000 / Stream.FPS);
            }
        }

        private boolean frame(int kind, byte[] frame) {
            try {
                send(kind, frame);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}

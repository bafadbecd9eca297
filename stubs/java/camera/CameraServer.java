// Camera stand-in: serves the cameras listed in stubs/cameras.properties (or the file named by
// the "camera.settings" system property) to the P2P SDK stand-in in com.tutk.IOTC.
// It listens on loopback only, at the port of the "camera.server" setting (host:port); start()
// with port 0 takes a free port and sets that property so that the SDK in this process finds it.
// Each TCP connection is one session: connect by UID, log in, then IO-control messages, all framed
// as int kind, int length, payload.
package camera;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CameraServer {
    static final int CONNECT = 1;
    static final int LOGIN = 2;
    static final int IOCTRL = 3;

    static final int ER_UNKNOWN_DEVICE = -3;
    static final int ER_DEVICE_OFFLINE = -5;
    static final int ER_EXCEED_MAX_SESSION = -7;
    static final int ER_WRONG_PASSWORD = -20009;

    private final Map<String, Camera> cameras = new HashMap<>();
    private final Map<Camera, Integer> sessions = new HashMap<>();
    private final int maxSessions;
    private final ServerSocket serverSocket;

    private CameraServer(Properties settings, int port) throws IOException {
        for (String uid : settings.getProperty("cameras", "").split(",")) {
            if (!uid.trim().isEmpty()) {
                cameras.put(uid.trim(), new Camera(uid.trim(), settings));
            }
        }
        maxSessions = Integer.parseInt(settings.getProperty("maxSessions", "4"));
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        String[] address = System.getProperty("camera.server", "127.0.0.1:32108").split(":");
        CameraServer server = start(Integer.parseInt(address[1]));
        System.out.println("Camera stand-in on " + System.getProperty("camera.server") + ", cameras " + server.cameras.keySet());
    }

    public static CameraServer start(int port) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("camera.settings", "stubs/cameras.properties"))) {
            settings.load(in);
        }
        final CameraServer server = new CameraServer(settings, port);
        System.setProperty("camera.server", "127.0.0.1:" + server.serverSocket.getLocalPort());
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        }, "camera-accept");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public Camera camera(String uid) {
        return cameras.get(uid);
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "camera-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Camera camera = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            camera = cameras.get(new String(read(in), StandardCharsets.UTF_8));
            int code = open(camera);
            send(out, CONNECT, ByteBuffer.allocate(4).putInt(code).array());
            if (code < 0) {
                camera = null;
                return;
            }
            String[] login = new String(read(in), StandardCharsets.UTF_8).split("\0", 2);
            boolean ok = login.length == 2 && login[0].equals(camera.user) && login[1].equals(camera.password);
            send(out, LOGIN, ByteBuffer.allocate(4).putInt(ok ? 0 : ER_WRONG_PASSWORD).array());
            if (!ok) {
                return;
            }
            Camera.Out replies = new Camera.Out() {
                @Override
                public void ioctrl(int type, byte[] data) {
                    try {
                        send(out, IOCTRL, ByteBuffer.allocate(4 + data.length).putInt(type).put(data).array());
                    } catch (IOException ignored) {
                    }
                }
            };
            while (true) {
                ByteBuffer msg = ByteBuffer.wrap(read(in));
                int type = msg.getInt();
                byte[] data = new byte[msg.remaining()];
                msg.get(data);
                camera.handle(type, data, replies);
            }
        } catch (IOException e) {
            // the app closed the session
        } finally {
            close(camera);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized int open(Camera camera) {
        if (camera == null) {
            return ER_UNKNOWN_DEVICE;
        }
        if (!camera.online) {
            return ER_DEVICE_OFFLINE;
        }
        Integer n = sessions.get(camera);
        if (n != null && n >= maxSessions) {
            return ER_EXCEED_MAX_SESSION;
        }
        sessions.put(camera, n == null ? 1 : n + 1);
        return 0;
    }

    private synchronized void close(Camera camera) {
        if (camera != null) {
            sessions.put(camera, sessions.get(camera) - 1);
        }
    }

    private static byte[] read(DataInputStream in) throws IOException {
        in.readInt();
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return payload;
    }

    private static void send(DataOutputStream out, int kind, byte[] payload) throws IOException {
        synchronized (out) {
            out.writeInt(kind);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }
    }
}

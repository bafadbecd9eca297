// Stand-in for the P2P SDK's session layer. A session is a TCP connection to the camera
// stand-in, whose address is the "camera.server" system property (host:port, loopback by
// default). Session ids index a table here; errors are negative codes.
package com.tutk.IOTC;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class IOTCAPIs {
    public static final int IOTC_ER_NoERROR = 0;
    /** No camera has this UID. */
    public static final int IOTC_ER_UNKNOWN_DEVICE = -3;
    /** The P2P link could not be set up. */
    public static final int IOTC_ER_FAIL_CONNECT = -4;
    /** The camera is known but not online. */
    public static final int IOTC_ER_DEVICE_OFFLINE = -5;
    /** The camera has no free session. */
    public static final int IOTC_ER_DEVICE_EXCEED_MAX_SESSION = -7;
    public static final int IOTC_ER_INVALID_SID = -14;

    private static final List<Session> sessions = new ArrayList<>();

    public static int IOTC_Connect_ByUID(String uid) {
        String[] server = System.getProperty("camera.server", "127.0.0.1:32108").split(":");
        Session session;
        int code;
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(server[0], Integer.parseInt(server[1])), 3000);
            session = new Session(socket);
            code = session.handshake(Session.CONNECT, uid.getBytes(StandardCharsets.UTF_8), 5000);
        } catch (IOException e) {
            return IOTC_ER_FAIL_CONNECT;
        }
        if (code < 0) {
            session.close();
            return code;
        }
        synchronized (sessions) {
            sessions.add(session);
            return sessions.size() - 1;
        }
    }

    public static int IOTC_Session_Close(int sid) {
        Session session = get(sid);
        if (session == null) {
            return IOTC_ER_INVALID_SID;
        }
        session.close();
        return IOTC_ER_NoERROR;
    }

    /** Fills info with how the session runs: always over the LAN here. */
    public static int IOTC_Session_Check_Ex(int sid, St_SInfoEx info) {
        Session session = get(sid);
        if (session == null || session.closed) {
            return IOTC_ER_INVALID_SID;
        }
        info.Mode = 2;
        info.RemoteIP = session.remoteAddress();
        info.RemoteWANIP = session.remoteAddress();
        return IOTC_ER_NoERROR;
    }

    static Session get(int sid) {
        synchronized (sessions) {
            return sid >= 0 && sid < sessions.size() ? sessions.get(sid) : null;
        }
    }
}

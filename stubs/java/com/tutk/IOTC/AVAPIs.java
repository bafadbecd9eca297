// Stand-in for the P2P SDK's AV layer: logs in on a session and exchanges IO-control messages
// with the camera. The AV channel index is the session id.
package com.tutk.IOTC;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class AVAPIs {
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_TIMEOUT = -20011;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_DATA_NOREADY = -20012;

    /** Logs in with the camera's user and password; returns the channel index or an error. */
    public static int avClientStart(int sid, String user, String pass, int timeoutSec) {
        Session session = IOTCAPIs.get(sid);
        if (session == null) {
            return AV_ER_INVALID_SID;
        }
        try {
            int code = session.handshake(Session.LOGIN, (user + "\0" + pass).getBytes(StandardCharsets.UTF_8), timeoutSec * 1000);
            if (code < 0) {
                return code;
            }
        } catch (IOException e) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        session.startReader();
        return sid;
    }

    public static int avClientStop(int avIndex) {
        // This closes the whole IOTC session too, unlike the SDK, where avClientStop ends only the
        // AV channel and the session stays open until IOTC_Session_Close.
        return IOTCAPIs.IOTC_Session_Close(avIndex);
    }

    public static int avSendIOCtrl(int avIndex, int type, byte[] data, int size) {
        Session session = IOTCAPIs.get(avIndex);
        if (session == null || session.closed) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        try {
            session.send(Session.IOCTRL, ByteBuffer.allocate(4 + size).putInt(type).put(data, 0, size).array());
            return 0;
        } catch (IOException e) {
            session.close();
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
    }

    /** Waits for the camera's next IO-control message; returns its length and sets type[0]. */
    public static int avRecvIOCtrl(int avIndex, int[] type, byte[] buf, int maxSize, int timeoutMs) {
        Session session = IOTCAPIs.get(avIndex);
        if (session == null) {
            return AV_ER_INVALID_SID;
        }
        try {
            byte[] msg = session.next(Session.IOCTRL, timeoutMs);
            if (msg == null) {
                return session.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_TIMEOUT;
            }
            ByteBuffer b = ByteBuffer.wrap(msg);
            type[0] = b.getInt();
            int size = Math.min(b.remaining(), maxSize);
            b.get(buf, 0, size);
            return size;
        } catch (InterruptedException e) {
            return AV_ER_TIMEOUT;
        }
    }

    /** The next video frame: its data into buf, its 16-byte FrameInfo into frameInfo. */
    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, byte[] frameInfo, int infoSize, int timeoutMs) {
        return receive(avIndex, Session.VIDEO, buf, bufSize, frameInfo, infoSize, timeoutMs);
    }

    /** The next audio frame, as avRecvFrameData2. */
    public static int avRecvAudioData(int avIndex, byte[] buf, int bufSize, byte[] frameInfo, int infoSize, int timeoutMs) {
        return receive(avIndex, Session.AUDIO, buf, bufSize, frameInfo, infoSize, timeoutMs);
    }

    /** Sends talk audio to the camera. */
    public static int avSendAudioData(int avIndex, byte[] data, int size, byte[] frameInfo, int infoSize) {
        Session session = IOTCAPIs.get(avIndex);
        if (session == null || session.closed) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        try {
            session.send(Session.TALK, ByteBuffer.allocate(infoSize + size).put(frameInfo, 0, infoSize).put(data, 0, size).array());
            return 0;
        } catch (IOException e) {
            session.close();
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
    }

    private static int receive(int avIndex, int kind, byte[] buf, int bufSize, byte[] frameInfo, int infoSize, int timeoutMs) {
        Session session = IOTCAPIs.get(avIndex);
        if (session == null) {
            return AV_ER_INVALID_SID;
        }
        try {
            byte[] frame = session.next(kind, timeoutMs);
            if (frame == null) {
                return session.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_DATA_NOREADY;
            }
            System.arraycopy(frame, 0, frameInfo, 0, Math.min(16, infoSize));
            int size = Math.min(frame.length - 16, bufSize);
            System.arraycopy(frame, 16, buf, 0, size);
            return size;
        } catch (InterruptedException e) {
            return AV_ER_DATA_NOREADY;
        }
    }
}

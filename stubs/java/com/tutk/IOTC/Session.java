// Stand-in for the P2P SDK: one session with a camera, over TCP to the camera stand-in.
// Every message both ways is framed as int kind, int length, then the payload (big-endian).
// The connect and login handshakes are answered in turn; after login a reader thread queues
// what the camera sends.
package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class Session {
    static final int CONNECT = 1;
    static final int LOGIN = 2;
    static final int IOCTRL = 3;
    static final int VIDEO = 4;
    static final int AUDIO = 5;
    static final int TALK = 6;

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final LinkedBlockingQueue<byte[]> ioctrls = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<byte[]> video = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<byte[]> audio = new LinkedBlockingQueue<>();
    volatile boolean closed;

    Session(Socket socket) throws IOException {
        this.socket = socket;
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    /** Sends a handshake message and returns the int code the camera answers with. */
    int handshake(int kind, byte[] payload, int timeoutMs) throws IOException {
        socket.setSoTimeout(timeoutMs);
        send(kind, payload);
        in.readInt();
        byte[] reply = new byte[in.readInt()];
        in.readFully(reply);
        socket.setSoTimeout(0);
        return ByteBuffer.wrap(reply).getInt();
    }

    void startReader() {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        int kind = in.readInt();
                        byte[] payload = new byte[in.readInt()];
                        in.readFully(payload);
                        (kind == IOCTRL ? ioctrls : kind == VIDEO ? video : audio).put(payload);
                    }
                } catch (IOException | InterruptedException e) {
                    close();
                }
            }
        }, "IOTC-session");
        reader.setDaemon(true);
        reader.start();
    }

    synchronized void send(int kind, byte[] payload) throws IOException {
        out.writeInt(kind);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    byte[] next(int kind, int timeoutMs) throws InterruptedException {
        return (kind == IOCTRL ? ioctrls : kind == VIDEO ? video : audio).poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    String remoteAddress() {
        return socket.getInetAddress().getHostAddress();
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}

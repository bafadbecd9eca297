// Camera stand-in: the state of one camera and its answers to the app's IO-control requests.
// Requests and replies are packed little-endian records, read and written here by offset, as
// the camera's firmware would. A value written is the value read back.
package camera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Camera {
    /** Where the camera's replies go. */
    interface Out {
        void ioctrl(int type, byte[] data);
    }

    public final String uid;
    public final String name;
    public final String user;
    public volatile String password;
    public final String model;
    public final String version;
    public final boolean ptz;
    public final boolean audio;
    public final boolean online;

    public int audioIn = 1;
    public int audioOut = 1;
    public int timeZone;
    /** The clock last set by the app, GMT: year, month, day, hour, minute, second. */
    public final int[] clock = new int[6];
    public boolean clockSync;

    /** Motion alarm: on, level 0 to 4, what it triggers, and its daily window. */
    public int alarmEnable = 1;
    public int alarmLevel = 2;
    public int trigSpeaker;
    public int trigRecord;
    public int trigPush = 1;
    public int[] alarmWindow = {0, 0, 23, 59};

    /** Recording schedule: type 4 records in the daily window, 0 is off. */
    public int recordType;
    public int[] recordWindow = {0, 0, 23, 59};

    /** SD card: ENUM_SD_STATUS_TYPE, sizes in MB, format progress in percent. */
    public int sdStatus;
    public int sdSize;
    public int sdFree;
    public int formatProgress;

    Camera(String uid, Properties p) {
        this.uid = uid;
        name = p.getProperty(uid + ".name", uid);
        user = p.getProperty(uid + ".user", "admin");
        password = p.getProperty(uid + ".password", "");
        model = p.getProperty(uid + ".model", "");
        version = p.getProperty(uid + ".version", "0");
        ptz = Boolean.parseBoolean(p.getProperty(uid + ".ptz"));
        audio = Boolean.parseBoolean(p.getProperty(uid + ".audio"));
        online = Boolean.parseBoolean(p.getProperty(uid + ".online"));
        if (Boolean.parseBoolean(p.getProperty(uid + ".storage"))) {
            sdStatus = 1;
            sdSize = 30208;
            sdFree = 12288;
        }
    }

    synchronized void handle(int type, byte[] data, Out out) {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        switch (type) {
            case 2182: // audio devices
                out.ioctrl(2183, new byte[]{(byte) audioIn, (byte) audioOut});
                break;
            case 2184:
                audioIn = in.get();
                audioOut = in.get();
                out.ioctrl(2185, new byte[]{(byte) audioIn, (byte) audioOut});
                break;
            case 928: { // time zone
                ByteBuffer b = buffer(268).putInt(268).putInt(1).putInt(timeZone);
                b.put(String.format("GMT%+03d:%02d", timeZone / 60, Math.abs(timeZone % 60)).getBytes(StandardCharsets.US_ASCII));
                out.ioctrl(929, b.array());
                break;
            }
            case 2070: // device time
                clock[0] = in.getShort();
                for (int i = 1; i < 6; i++) {
                    clock[i] = in.get();
                }
                clockSync = in.get() == 1;
                timeZone = in.getInt();
                out.ioctrl(2071, result(0));
                break;
            case 818: { // password
                String u = text(in, 32);
                String old = text(in, 32);
                String now = text(in, 32);
                boolean ok = u.equals(user) && old.equals(password) && !now.isEmpty();
                if (ok) {
                    password = now;
                }
                out.ioctrl(819, result(ok ? 0 : -1));
                break;
            }
            case 2178: // motion alarm
                out.ioctrl(2179, alarm());
                break;
            case 2180:
                alarmEnable = in.get();
                alarmLevel = in.get();
                trigSpeaker = in.get();
                trigRecord = in.get();
                trigPush = in.get();
                in.position(in.position() + 13);
                for (int i = 0; i < 4; i++) {
                    alarmWindow[i] = in.get();
                }
                out.ioctrl(2181, alarm());
                break;
            case 786: { // recording schedule
                ByteBuffer b = buffer(28).putInt(0).putInt(recordType);
                for (int v : recordWindow) {
                    b.putInt(v);
                }
                out.ioctrl(787, b.array());
                break;
            }
            case 784:
                in.getInt();
                recordType = in.getInt();
                for (int i = 0; i < 4; i++) {
                    recordWindow[i] = in.getInt();
                }
                out.ioctrl(785, result(0));
                break;
            case 2134: // SD card
                reportCard(out);
                break;
            case 896: // format the SD card
                boolean canFormat = sdStatus == 1 || sdStatus == 2 || sdStatus == 3;
                if (canFormat) {
                    sdStatus = 5;
                    formatProgress = 0;
                }
                out.ioctrl(897, buffer(8).putInt(in.getInt()).put((byte) (canFormat ? 0 : -1)).array());
                break;
            default:
                break;
        }
    }

    private byte[] alarm() {
        ByteBuffer b = buffer(22).put((byte) alarmEnable).put((byte) alarmLevel).put((byte) trigSpeaker)
                .put((byte) trigRecord).put((byte) trigPush);
        b.position(18);
        for (int v : alarmWindow) {
            b.put((byte) v);
        }
        return b.array();
    }

    /** While formatting, each status request finds the work a quarter further on. */
    private void reportCard(Out out) {
        if (sdStatus == 3) {
            sdStatus = 1;
        }
        if (sdStatus == 5) {
            formatProgress += 25;
            if (formatProgress >= 100) {
                formatProgress = 100;
                sdStatus = 3;
                sdFree = sdSize;
            }
        }
        out.ioctrl(2135, buffer(16).putInt(sdStatus).putInt(sdSize).putInt(sdFree).putInt(formatProgress).array());
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] result(int result) {
        return buffer(8).putInt(result).array();
    }

    private static String text(ByteBuffer in, int size) {
        byte[] b = new byte[size];
        in.get(b);
        return new String(b, StandardCharsets.UTF_8).trim();
    }
}

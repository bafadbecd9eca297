// Camera stand-in: the state of one camera and its answers to the app's IO-control requests.
// Requests and replies are packed little-endian records, read and written here by offset, as
// the camera's firmware would. A value written is the value read back.
package camera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

public class Camera {
    /** One session with the app: where the camera's replies and frames go. */
    interface Out {
        void ioctrl(int type, byte[] data);

        void startLive(int stream, boolean audio);

        void stopLive();

        void startPlayback(int[] day, int second);

        void controlPlayback(int command, int param, int second);

        void setTalking(boolean talking);
    }

    private final CameraServer server;
    private final Properties settings;
    public final String uid;
    public final String name;
    public final String user;
    public volatile String password;
    public final String model;
    public volatile String version;
    public final String hid;
    public final boolean ptz;
    public final boolean audio;
    public final boolean online;
    public final int devType;
    public final int panorama;
    public final int manufacture;
    /** The device type a LAN search reports; the app leaves out type 3. */
    public final int lanType;
    public final String[] wifiList;
    /** Until this time (ms) the camera is rebooting and answers no connect. */
    public volatile long offlineUntil;

    public int audioIn;
    public int audioOut;
    public int timeZone;
    /** The clock last set by the app, GMT: year, month, day, hour, minute, second. */
    public final int[] clock = new int[6];
    public boolean clockSync;

    /** Motion alarm: on, level 0 to 4, what it triggers, and its daily window. */
    public int alarmEnable;
    public int alarmLevel;
    public int trigSpeaker;
    public int trigRecord;
    public int trigPush;
    public int[] alarmWindow;

    /** Recording schedule: type 4 records in the daily window, 0 is off. */
    public int recordType;
    public int[] recordWindow;

    /** SD card: ENUM_SD_STATUS_TYPE, sizes in MB, format progress in percent. */
    public int sdStatus;
    public int sdSize;
    public int sdFree;
    public int formatProgress;
    /** How many times the app asked for the card's status. */
    public volatile int sdQueries;

    /** Video mode bits: 1 flip, 2 mirror. */
    public int videoMode;
    /** Pan and tilt steps from home, the stored presets, and the last PTZ command and value. */
    public int pan;
    public int tilt;
    public final int[][] presets = new int[9][];
    public int lastPtz = -1;
    public int lastPtzValue;
    /** The live stream last asked for: 0 small, 1 large. */
    public volatile int stream = -1;
    /** Talk audio received from the app, in bytes. */
    public volatile long talkBytes;
    public String wifiSsid = "";
    public String wifiPassword = "";

    Camera(CameraServer server, String uid, Properties p) {
        this.server = server;
        this.settings = p;
        this.uid = uid;
        name = p.getProperty(uid + ".name", uid);
        user = p.getProperty(uid + ".user", "admin");
        model = p.getProperty(uid + ".model", "");
        hid = p.getProperty(uid + ".cloudId", uid);
        ptz = Boolean.parseBoolean(p.getProperty(uid + ".ptz"));
        audio = Boolean.parseBoolean(p.getProperty(uid + ".audio"));
        online = Boolean.parseBoolean(p.getProperty(uid + ".online"));
        devType = Integer.parseInt(p.getProperty(uid + ".devType", "0"));
        panorama = Integer.parseInt(p.getProperty(uid + ".panorama", "-1"));
        manufacture = Integer.parseInt(p.getProperty(uid + ".manufacture", "1"));
        lanType = Integer.parseInt(p.getProperty(uid + ".lanType", "1"));
        wifiList = p.getProperty(uid + ".wifi", "").split(",");
        version = p.getProperty(uid + ".version", "0");
        factoryReset();
    }

    /** Online, and not rebooting. */
    boolean reachable() {
        return online && System.currentTimeMillis() >= offlineUntil;
    }

    /** Puts every setting back to what the settings file gives. */
    private void factoryReset() {
        password = settings.getProperty(uid + ".password", "");
        audioIn = 1;
        audioOut = 1;
        timeZone = 0;
        alarmEnable = 1;
        alarmLevel = 2;
        trigSpeaker = 0;
        trigRecord = 0;
        trigPush = 1;
        alarmWindow = new int[]{0, 0, 23, 59};
        recordType = 0;
        recordWindow = new int[]{0, 0, 23, 59};
        sdStatus = sdSize = sdFree = formatProgress = 0;
        if (Boolean.parseBoolean(settings.getProperty(uid + ".storage"))) {
            sdStatus = 1;
            sdSize = 30208;
            sdFree = 12288;
        }
        videoMode = 0;
    }

    synchronized void handle(int type, byte[] data, Out out) {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        switch (type) {
            case 2176: // capacity
                out.ioctrl(2177, capacity());
                break;
            case 511: { // start live video: AVStream {channel, streamNo, sendAudio}
                in.getInt();
                stream = in.get();
                out.startLive(stream, audio && in.get() == 1);
                break;
            }
            case 767: // stop live video
                out.stopLive();
                break;
            case 848: // speaker start: the app talks
                out.setTalking(audio);
                break;
            case 849:
                out.setTalking(false);
                break;
            case 4097: // PTZ {control, speed, point, limit, aux, channel}
                ptz(in.get(), in.get(), in.get());
                break;
            case 882: // video mode
                out.ioctrl(883, buffer(8).putInt(in.getInt()).put((byte) videoMode).array());
                break;
            case 880:
                in.getInt();
                videoMode = in.get() & 3;
                out.ioctrl(881, result(0));
                break;
            case 792: // list recordings: {channel, start STimeDay, end STimeDay, event, status}
                in.getInt();
                listRecords(day(in), out);
                break;
            case 794: { // playback control: {channel, command, param, STimeDay}
                in.getInt();
                int command = in.getInt();
                int param = in.getInt();
                int[] day = day(in);
                int second = day[3] * 3600 + day[4] * 60 + day[5];
                if (command == 0x10) {
                    out.startPlayback(day, second);
                } else {
                    out.controlPlayback(command, param, second);
                }
                out.ioctrl(795, buffer(12).putInt(command).putInt(0).array());
                break;
            }
            case 832: // Wi-Fi networks the camera sees
                listWifi(out);
                break;
            case 834: // join a Wi-Fi network: {ssid[32], password[32], mode, enctype}
                wifiSsid = text(in, 32);
                wifiPassword = text(in, 32);
                out.ioctrl(835, result(0));
                break;
            case 2186: // firmware update
                String newest = server.newestVersion(model);
                boolean newer = newest != null && Long.parseLong(newest) > Long.parseLong(version);
                ByteBuffer progress = buffer(24);
                progress.put(fixed16((newer ? newest : version).getBytes(StandardCharsets.US_ASCII)));
                out.ioctrl(2189, progress.putInt(newer ? 100 : 0).putInt(newer ? 1 : 0).array());
                if (newer) {
                    version = newest;
                    server.reboot(this, 3000);
                }
                break;
            case 2130: { // power: 1 reboot, 2 reset to factory settings
                int power = in.getInt();
                out.ioctrl(2131, result(0));
                if (power == 2) {
                    factoryReset();
                }
                if (power == 1 || power == 2) {
                    server.reboot(this, 2000);
                }
                break;
            }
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

    private byte[] capacity() {
        ByteBuffer b = buffer(156).put((byte) devType).put((byte) 0).put((byte) 0).put((byte) 0)
                .putInt(Integer.parseInt(settings.getProperty(uid + ".odm", "0")));
        b.put(fixed32(hid.getBytes(StandardCharsets.US_ASCII))).position(68);
        b.put((byte) (ptz ? 1 : 0)).put((byte) (audio ? 1 : 0)).put((byte) (audio ? 1 : 0))
                .put((byte) (sdStatus != 0 ? 1 : 0)).putInt(panorama);
        b.put(fixed16(version.getBytes(StandardCharsets.US_ASCII))).put(fixed16(model.getBytes(StandardCharsets.US_ASCII)));
        return b.putInt(1).putInt(manufacture).array();
    }

    /** Moves 5 up, 1 down, 7 left, 3 right; 0x21 stores and 0x23 recalls a preset. */
    private void ptz(int control, int value, int point) {
        lastPtz = control;
        lastPtzValue = value;
        switch (control) {
            case 5:
                tilt++;
                break;
            case 1:
                tilt--;
                break;
            case 7:
                pan--;
                break;
            case 3:
                pan++;
                break;
            case 0x21:
                if (point > 0 && point < presets.length) {
                    presets[point] = new int[]{pan, tilt};
                }
                break;
            case 0x23:
                if (point > 0 && point < presets.length && presets[point] != null) {
                    pan = presets[point][0];
                    tilt = presets[point][1];
                }
                break;
            default:
                break;
        }
    }

    /**
     * The recordings of a day, each {start second, end second, event}: two normal ones and a
     * motion alarm, on every day up to today while the camera has a card.
     */
    List<int[]> records(int[] day) {
        List<int[]> list = new ArrayList<>();
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long asked = ((day[0] * 12L + day[1]) * 31 + day[2]);
        long now = ((today.get(Calendar.YEAR) * 12L + today.get(Calendar.MONTH) + 1) * 31 + today.get(Calendar.DAY_OF_MONTH));
        if (sdStatus != 0 && asked <= now) {
            list.add(new int[]{3600, 3600 + 600, 0});
            list.add(new int[]{8 * 3600 + 1800, 8 * 3600 + 2700, 1});
            list.add(new int[]{13 * 3600, 13 * 3600 + 1200, 0});
        }
        return list;
    }

    /** Answers with the day's recordings, two to a reply, the last reply flagged. */
    private void listRecords(int[] day, Out out) {
        List<int[]> list = records(day);
        int index = 0;
        do {
            int count = Math.min(2, list.size() - index);
            ByteBuffer b = buffer(12 + 20 * count).putInt(0).putInt(list.size()).put((byte) index)
                    .put((byte) (index + count >= list.size() ? 1 : 0)).put((byte) count).put((byte) 0);
            for (int i = index; i < index + count; i++) {
                int[] r = list.get(i);
                putTime(b, day, r[0]);
                putTime(b, day, r[1]);
                b.put((byte) r[2]).put((byte) 0).putShort((short) 0);
            }
            out.ioctrl(793, b.array());
            index += count;
        } while (index < list.size());
    }

    /** New firmware sends one 833 reply per network; older firmware sends them one by one. */
    private void listWifi(Out out) {
        List<byte[]> aps = new ArrayList<>();
        for (String entry : wifiList) {
            if (!entry.isEmpty()) {
                String[] ap = entry.split(":");
                aps.add(buffer(36).put(fixed32(ap[0].getBytes(StandardCharsets.UTF_8))).put((byte) 1).put((byte) 4)
                        .put((byte) Integer.parseInt(ap[1])).put((byte) (ap[0].equals(wifiSsid) ? 1 : 0)).array());
            }
        }
        if (Long.parseLong(version) < 20171128000000L) {
            for (byte[] ap : aps) {
                out.ioctrl(833, ap);
            }
        } else {
            ByteBuffer b = buffer(4 + 36 * aps.size()).putInt(aps.size());
            for (byte[] ap : aps) {
                b.put(ap);
            }
            out.ioctrl(833, b.array());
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
        sdQueries++;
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

    /** Reads an STimeDay as {year, month, day, hour, minute, second}. */
    static int[] day(ByteBuffer in) {
        int[] t = {in.getShort(), in.get(), in.get(), 0, 0, 0};
        in.get();
        t[3] = in.get();
        t[4] = in.get();
        t[5] = in.get();
        return t;
    }

    static void putTime(ByteBuffer b, int[] day, int second) {
        b.putShort((short) day[0]).put((byte) day[1]).put((byte) day[2]).put((byte) 0)
                .put((byte) (second / 3600)).put((byte) (second / 60 % 60)).put((byte) (second % 60));
    }

    static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] result(int result) {
        return buffer(8).putInt(result).array();
    }

    private static byte[] fixed16(byte[] b) {
        return Arrays.copyOf(b, 16);
    }

    private static byte[] fixed32(byte[] b) {
        return Arrays.copyOf(b, 32);
    }

    private static String text(ByteBuffer in, int size) {
        byte[] b = new byte[size];
        in.get(b);
        return new String(b, StandardCharsets.UTF_8).trim();
    }
}

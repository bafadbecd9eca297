/*
 * Java mirrors of fixed-size binary records, with integer code tables and helpers that turn
 * records into byte arrays and back. Outgoing data follows one path: a caller fills a record's
 * public fields, using setters that copy text into fixed byte arrays through string2Bytes, and
 * then toBuffer writes the fields in order of their order values, little-endian. Incoming data
 * follows the reverse path: fromBuffer or readObj creates an empty record with its no-argument
 * constructor and fills it from bytes. Getters then turn fixed byte arrays back into trimmed
 * strings. Many subclasses declare no fields and so reuse their parent's layout. The only state is
 * inside each record instance, and the static helpers keep none.
 */
package com.vs98.tsapp.manager.tutk;

import com.vs98.struct.StructClass;
import com.vs98.struct.StructField;
import com.vs98.struct.StructException;
import com.vs98.struct.StructStreamFactory;
import com.vs98.struct.StructStreamReader;
import com.vs98.struct.StructStreamWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;

/**
 * Holds no state of its own. Every nested record class is public static with an implicit
 * no-argument constructor, which fromBuffer and readObj need so they can create instances by
 * reflection.
 */
public class CppStruct {

    /**
     * Plain int codes from 0 through 5, so they compare directly with int fields without a cast or
     * a mask.
     */
    public static final class ENUM_SD_STATUS_TYPE {
        public static final int TUTK_SD_STATUS_NOTINIT = 0;
        public static final int TUTK_SD_STATUS_OK = 1;
        public static final int TUTK_SD_STATUS_NOTFORMAT = 2;
        public static final int TUTK_SD_STATUS_FORMAT_OK = 3;
        public static final int TUTK_SD_STATUS_READONLY = 4;
        public static final int TUTK_SD_STATUS_FORMATING = 5;
    }

    /**
     * Event codes for the int event fields. The values are written in hex, so the jump from 0x09
     * to 0x10 skips decimal 10 through 15, and none of those numbers is assigned here.
     */
    public static final class ENUM_EVENTTYPE {
        public static final int AVIOCTRL_EVENT_ALL = 0x00;
        public static final int AVIOCTRL_EVENT_MOTIONDECT = 0x01;
        public static final int AVIOCTRL_EVENT_VIDEOLOST = 0x02;
        public static final int AVIOCTRL_EVENT_IOALARM = 0x03;					// Input Alarm
        public static final int AVIOCTRL_EVENT_MOTIONPASS = 0x04;
        public static final int AVIOCTRL_EVENT_VIDEORESUME = 0x05;
        public static final int AVIOCTRL_EVENT_IOALARMPASS = 0x06;
        public static final int AVIOCTRL_EVENT_MOVIE = 0x07;
        public static final int AVIOCTRL_EVENT_TIME_LAPSE = 0x08;
        public static final int AVIOCTRL_EVENT_EMERGENCY = 0x09;

        /**
         * 0x10 is decimal 16, so this group starts right after the unassigned range 10 to 15.
         */
        public static final int AVIOCTRL_EVENT_EXPT_REBOOT = 0x10;
        public static final int AVIOCTRL_EVENT_SDFAULT = 0x11;
        public static final int AVIOCTRL_EVENT_FULLTIME_RECORDING = 0x12;
        public static final int AVIOCTRL_EVENT_PIR = 0x13;
        public static final int AVIOCTRL_EVENT_RINGBELL = 0x14;
        public static final int AVIOCTRL_EVENT_SOUND = 0x15;
    }

    /**
     * Declared as byte, unlike most code tables here, so these values fit byte fields with no
     * narrowing cast.
     */
    public static final class ENUM_LANGUAGE_TYPE {
        public static final byte AVIOCTRL_LANG_EN = 0x00; /* English */
        public static final byte AVIOCTRL_LANG_ZH = 0x01; /* Chinese Simplified */
    }

    /**
     * Byte codes: 0 selects by file and 1 selects by time.
     */
    public static final class ENUM_PB_TYPE {
        public static final byte E_PB_BY_FILE = 0;
        public static final byte E_PB_BY_TIME = 1;
    }

    /**
     * Int codes for the int command field of SMsgAVIoctrlPlayRecord and
     * SMsgAVIoctrlPlayRecordResp. The values 0 to 7 run in sequence, and START stands apart at
     * 0x10 (16).
     */
    public static final class ENUM_PLAYCONTROL {
        public static final int AVIOCTRL_RECORD_PLAY_PAUSE = 0;
        public static final int AVIOCTRL_RECORD_PLAY_STOP = 1;
        public static final int AVIOCTRL_RECORD_PLAY_STEPFORWARD = 2;
        public static final int AVIOCTRL_RECORD_PLAY_STEPBACKWARD = 3;
        public static final int AVIOCTRL_RECORD_PLAY_FORWARD = 4;
        public static final int AVIOCTRL_RECORD_PLAY_BACKWARD = 5;
        public static final int AVIOCTRL_RECORD_PLAY_SEEKTIME = 6;
        public static final int AVIOCTRL_RECORD_PLAY_END = 7;

        public static final int AVIOCTRL_RECORD_PLAY_START = 0x10;
    }

    /**
     * Byte codes, so they can be stored straight into the byte mode field of
     * SMsgAVIoctrlGetVideoModeResp and its subclass SMsgAVIoctrlSetVideoModeReq. FLIP_MIRROR (3)
     * equals FLIP (1) OR MIRROR (2).
     */
    public static final class ENUM_VIDEO_MODE {
        public static final byte AVIOCTRL_VIDEOMODE_NORMAL = 0x00;
        public static final byte AVIOCTRL_VIDEOMODE_FLIP = 0x01;
        public static final byte AVIOCTRL_VIDEOMODE_MIRROR = 0x02;
        public static final byte AVIOCTRL_VIDEOMODE_FLIP_MIRROR = 0x03;
    }

    /**
     * Index codes, not bit counts: 16-bit audio is 1, not 16.
     */
    public static final class ENUM_AUDIO_DATABITS {
        public static final int AUDIO_DATABITS_8 = 0;
        public static final int AUDIO_DATABITS_16 = 1;
    }

    /**
     * Index codes: 0 is mono and 1 is stereo.
     */
    public static final class ENUM_AUDIO_CHANNEL {
        public static final int AUDIO_CHANNEL_MONO = 0;
        public static final int AUDIO_CHANNEL_STERO = 1;
    }

    public static final class ENUM_RECORD_TYPE {
        public static final int AVIOTC_RECORDTYPE_OFF = 0;          // Record Off
        public static final int AVIOTC_RECORDTYPE_FULLTIME = 1;     // Full Time Record
        public static final int AVIOTC_RECORDTYPE_ALARM = 2;        // Record by Motion Detection
        public static final int AVIOTC_RECORDTYPE_MANUAL = 3;
        public static final int AVIOTC_RECORDTYPE_SCHEDULE = 4;
    }

    /**
     * Index codes 0 to 8 listed by rising rate, not rates in hertz. For example, AUDIO_SAMPLE_16K
     * is 3, so a field holding 16000 would match none of them.
     */
    public static final class ENUM_AUDIO_SAMPLERATE {
        public static final int AUDIO_SAMPLE_8K = 0;
        public static final int AUDIO_SAMPLE_11K = 1;
        public static final int AUDIO_SAMPLE_12K = 2;
        public static final int AUDIO_SAMPLE_16K = 3;
        public static final int AUDIO_SAMPLE_22K = 4;
        public static final int AUDIO_SAMPLE_24K = 5;
        public static final int AUDIO_SAMPLE_32K = 6;
        public static final int AUDIO_SAMPLE_44K = 7;
        public static final int AUDIO_SAMPLE_48K = 8;
    }

    /**
     * The values 0 to 3 fit the byte flags field of FrameInfo, so a direct comparison works
     * without masking.
     */
    public static final class ENUM_FRAMEFLAG {
        public static final int IPC_FRAME_FLAG_PBFRAME = 0x00;
        public static final int IPC_FRAME_FLAG_IFRAME = 0x01;
        public static final int IPC_FRAME_FLAG_MD = 0x02;
        public static final int IPC_FRAME_FLAG_IO = 0x03;
    }

    /**
     * Codec ids for the short codec_id field of FrameInfo. Comparing a short with these int
     * constants widens the short. The largest value, 0xE1 (225), still fits a short as a positive
     * number, so codec_id == MEDIA_CODEC_AUDIO_OPUS holds with no mask.
     */
    public static final class ENUM_CODECID {
        public static final int MEDIA_CODEC_UNKNOWN = 0x00;

        public static final int MEDIA_CODEC_VIDEO_MPEG4 = 0x4C;
        public static final int MEDIA_CODEC_VIDEO_H263 = 0x4D;
        public static final int MEDIA_CODEC_VIDEO_H264 = 0x4E;
        public static final int MEDIA_CODEC_VIDEO_MJPEG = 0x4F;
        public static final int MEDIA_CODEC_VIDEO_HEVC = 0x50;


        public static final int MEDIA_CODEC_AUDIO_AAC = 0x88;
        public static final int MEDIA_CODEC_AUDIO_G711U = 0x89;
        public static final int MEDIA_CODEC_AUDIO_G711A = 0x8A;
        public static final int MEDIA_CODEC_AUDIO_ADPCM = 0x8B;
        public static final int MEDIA_CODEC_AUDIO_PCM = 0x8C;
        public static final int MEDIA_CODEC_AUDIO_SPEEX = 0x8D;
        public static final int MEDIA_CODEC_AUDIO_MP3 = 0x8E;
        public static final int MEDIA_CODEC_AUDIO_G726 = 0x8F;
        public static final int MEDIA_CODEC_AUDIO_OPUS = 0xE1;
    }

    /**
     * Byte command codes running from 0 through 37 with no gaps. Being bytes, they can go straight
     * into a byte-typed command field.
     */
    public static final class ENUM_PTZCMD {
        public static final byte AVIOCTRL_PTZ_STOP = 0;
        public static final byte AVIOCTRL_PTZ_UP = 1;
        public static final byte AVIOCTRL_PTZ_DOWN = 2;
        public static final byte AVIOCTRL_PTZ_LEFT = 3;
        public static final byte AVIOCTRL_PTZ_LEFT_UP = 4;
        public static final byte AVIOCTRL_PTZ_LEFT_DOWN = 5;
        public static final byte AVIOCTRL_PTZ_RIGHT = 6;
        public static final byte AVIOCTRL_PTZ_RIGHT_UP = 7;
        public static final byte AVIOCTRL_PTZ_RIGHT_DOWN = 8;
        public static final byte AVIOCTRL_PTZ_AUTO = 9;
        public static final byte AVIOCTRL_PTZ_SET_POINT = 10;
        public static final byte AVIOCTRL_PTZ_CLEAR_POINT = 11;
        public static final byte AVIOCTRL_PTZ_GOTO_POINT = 12;
        public static final byte AVIOCTRL_PTZ_SET_MODE_START = 13;
        public static final byte AVIOCTRL_PTZ_SET_MODE_STOP = 14;
        public static final byte AVIOCTRL_PTZ_MODE_RUN = 15;
        public static final byte AVIOCTRL_PTZ_MENU_OPEN = 16;
        public static final byte AVIOCTRL_PTZ_MENU_EXIT = 17;
        public static final byte AVIOCTRL_PTZ_MENU_ENTER = 18;
        public static final byte AVIOCTRL_PTZ_FLIP = 19;
        public static final byte AVIOCTRL_PTZ_START = 20;

        public static final byte AVIOCTRL_LENS_APERTURE_OPEN = 21;
        public static final byte AVIOCTRL_LENS_APERTURE_CLOSE = 22;
        public static final byte AVIOCTRL_LENS_ZOOM_IN = 23;
        public static final byte AVIOCTRL_LENS_ZOOM_OUT = 24;
        public static final byte AVIOCTRL_LENS_FOCAL_NEAR = 25;
        public static final byte AVIOCTRL_LENS_FOCAL_FAR = 26;

        public static final byte AVIOCTRL_AUTO_PAN_SPEED = 27;
        public static final byte AVIOCTRL_AUTO_PAN_LIMIT = 28;
        public static final byte AVIOCTRL_AUTO_PAN_START = 29;

        public static final byte AVIOCTRL_PATTERN_START = 30;
        public static final byte AVIOCTRL_PATTERN_STOP = 31;
        public static final byte AVIOCTRL_PATTERN_RUN = 32;

        public static final byte AVIOCTRL_SET_AUX = 33;
        public static final byte AVIOCTRL_CLEAR_AUX = 34;
        public static final byte AVIOCTRL_MOTOR_RESET_POSITION = 35;
        public static final byte AVIOCTRL_PTZ_LEFT_RIGHT_AUTO = 36;
        public static final byte AVIOCTRL_PTZ_UP_DOWN_AUTO = 37;
    }

    /**
     * The field widths add up to 2 + 1 + 1 + 1 + 3 + 4 + 4 = 16 bytes, read and written in order
     * values 0 through 6.
     */
    @StructClass
    public static final class FrameInfo {
        @StructField(order = 0)
        public short codec_id;
        @StructField(order = 1)
        public byte flags;
        @StructField(order = 2)
        public byte cam_index;
        @StructField(order = 3)
        public byte onlineNum;
        /**
         * The preset length of this array sets how many padding bytes the field spans. Changing it
         * would shift utctime and timestamp.
         */
        @StructField(order = 4)
        public byte[] reserve1 = new byte[3];
        @StructField(order = 5)
        public int utctime;
        @StructField(order = 6)
        public int timestamp;

    }

    /**
     * A 4-byte channel followed by 4 reserved bytes, 8 bytes in all.
     * SMsgAVIoctrlReceiveFirstIFrame reuses this exact layout.
     */
    @StructClass
    public static class SMsgAVIoctrlGetEnvironmentReq {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public byte[] reserved = new byte[4];
    }

    /**
     * Widths 4 + 1 + 1 + 2 = 8 bytes. SMsgAVIoctrlGetRcdDurationReq and
     * SMsgAVIoctrlGetMotionDetectReq inherit this layout unchanged.
     */
    @StructClass
    public static class SMsgAVIoctrlAVStream {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public byte streamNo;
        @StructField(order = 2)
        public byte sendAudio;
        @StructField(order = 3)
        public byte[] reserved = new byte[2];
    }

    /**
     * Widths 4 + 2 + 2 = 8 bytes. avChannel is a short, so two reserved bytes complete the record.
     */
    @StructClass
    public static class SMsgAVIoctrlSpeakerReq {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public short avChannel;
        @StructField(order = 2)
        public byte[] reserved = new byte[2];
    }

    /**
     * Widths 4 + 1 + 3 = 8 bytes. result is a signed Java byte, so a raw 0xFF reads as -1.
     */
    @StructClass
    public static class SMsgAVIoctrlFormatExtStorageResp {
        @StructField(order = 0)
        public int storage;
        @StructField(order = 1)
        public byte result;
        @StructField(order = 2)
        public byte[] reserved = new byte[3];
    }

    @StructClass
    public static class SMsgAVIoctrlFormatExtStorageReq {
        @StructField(order = 0)
        public int storage;
        @StructField(order = 1)
        public byte[] reserved = new byte[4];
    }

    /**
     * Four ints, 16 bytes. size and free are signed ints, so a raw value above 2147483647 reads as
     * negative unless it is widened with & 0xFFFFFFFFL.
     */
    @StructClass
    public static class SMsgAVIoctrlGetSDCardResp {
        @StructField(order = 0)
        public int status;
        @StructField(order = 1)
        public int size;
        @StructField(order = 2)
        public int free;
        @StructField(order = 3)
        public int format_process;
    }

    /**
     * Widths 4 + 4 + 4 + 256 = 268 bytes. szTimeZoneString has no getter, so callers convert the
     * raw bytes themselves.
     */
    @StructClass
    public static class SMsgAVIoctrlTimeZone {
        @StructField(order = 0)
        public int cbSize;
        @StructField(order = 1)
        public int nIsSupportTimeZone;
        @StructField(order = 2)
        public int nTimeZone;
        @StructField(order = 3)
        public byte[] szTimeZoneString = new byte[256];
    }

    /**
     * A result int plus 4 reserved bytes, 8 bytes in all. This is the shared layout of the
     * field-less result responses for password, record duration, record, wifi and motion
     * detection.
     */
    @StructClass
    public static class SMsgAVIoctrlSetStreamCtrlResp {
        @StructField(order = 0)
        public int result;
        @StructField(order = 1)
        public byte[] reserved = new byte[4];
    }

    /**
     * Declares no fields, so its bytes are exactly the parent's 8-byte layout.
     */
    @StructClass
    public static class SMsgAVIoctrlSetPasswdResp extends SMsgAVIoctrlSetStreamCtrlResp {}

    /**
     * Three 32-byte arrays, 96 bytes. There are no setters, so callers fill them with
     * string2Bytes, which raises an exception for text longer than 32 bytes.
     */
    @StructClass
    public static class SMsgAVIoctrlSetPasswdReq {
        @StructField(order = 0)
        public byte[] user = new byte[32];
        @StructField(order = 1)
        public byte[] oldpasswd = new byte[32];
        @StructField(order = 2)
        public byte[] newpasswd = new byte[32];
    }

    /**
     * Widths 16 + 16 + 4 × 4 + 8 = 56 bytes. model and vendor are raw byte arrays with no getters
     * here.
     */
    @StructClass
    public static class SMsgAVIoctrlDeviceInfoResp {
        @StructField(order = 0)
        public byte[] model = new byte[16];
        @StructField(order = 1)
        public byte[] vendor = new byte[16];
        @StructField(order = 2)
        public int version;
        @StructField(order = 3)
        public int channel;
        @StructField(order = 4)
        public int total;
        @StructField(order = 5)
        public int free;
        @StructField(order = 6)
        public byte[] reserved = new byte[8];
    }

    /**
     * Widths add up to 4 + 4 + 32 + 28 + 4 + 4 + 16 + 16 + 4 + 4 + 40 = 156 bytes. The order
     * values fix this sequence, so a new field must take a new order number in its intended
     * position, or every later field shifts.
     */
    @StructClass
    public static class SMsgAVIoctrlGetCapacityResp {
        @StructField(order = 0)
        public byte devType;
        @StructField(order = 1)
        public byte netFamily;
        @StructField(order = 2)
        public byte serverID;
        @StructField(order = 3)
        public byte language;
        @StructField(order = 4)
        public int odmID;
        @StructField(order = 5)
        public byte[] hid = new byte[32];
        @StructField(order = 6)
        public byte[] reserve1 = new byte[28];
        @StructField(order = 7)
        public byte suportPTZ;
        @StructField(order = 8)
        public byte suportAudioIn;
        @StructField(order = 9)
        public byte suportAudioOut;
        @StructField(order = 10)
        public byte suportStorage;
        @StructField(order = 11)
        public int panoramaMode;
        @StructField(order = 12)
        public byte[] version = new byte[16];
        @StructField(order = 13)
        public byte[] model = new byte[16];
        @StructField(order = 14)
        public int suportChannelNum;
        @StructField(order = 15)
        public int manufacture;
        @StructField(order = 16)
        public byte[] reserve2 = new byte[40];

        /**
         * Decodes all 16 bytes with the platform default charset and then trims. trim drops
         * leading and trailing characters at or below a space, and NUL counts as one, so the bytes
         * "1.2" followed by thirteen zero bytes give "1.2".
         */
        public String getVersion() {
            return new String(this.version).trim();
        }

        public String getModel() {
            return new String(this.model).trim();
        }

        /**
         * hid spans 32 bytes and is trimmed the same way as version, so zero-filled tails
         * disappear.
         */
        public String getHid() {
            return new String(this.hid).trim();
        }

    }

    /**
     * Carries only 4 reserved bytes, so the request body is 4 zero bytes unless a caller changes
     * them.
     */
    @StructClass
    public static class SMsgAVIoctrlDeviceInfoReq {
        @StructField(order = 0)
        public byte[] reserved = new byte[4];
    }

    /**
     * Two single bytes, 2 bytes in all.
     */
    @StructClass
    public static class SMsgAVIoctrlAudioDevice {
        @StructField(order = 0)
        public byte enableIn;
        @StructField(order = 1)
        public byte enableOut;
    }

    /**
     * Declared before its parent, which Java allows. It has no fields, so it shares the parent's
     * 24-byte layout and inherits getVersion.
     */
    @StructClass
    public static class SMsgAVIoctrlUpdateProgressResp extends SMsgAVIoctrlUpdateProgressReq {}

    /**
     * Widths 16 + 4 + 4 = 24 bytes.
     */
    @StructClass
    public static class SMsgAVIoctrlUpdateProgressReq {
        @StructField(order = 0)
        public byte[] version = new byte[16];
        @StructField(order = 1)
        public int progress;
        @StructField(order = 2)
        public int status;

        public String getVersion() {
            return new String(this.version).trim();
        }
    }

    /**
     * Widths 4 + 64 + 250 = 318 bytes. Both text fields are filled through the setters below.
     */
    @StructClass
    public static class SMsgAVIoctrlUpdateReq {
        @StructField(order = 0)
        public int updateType;
        @StructField(order = 1)
        public byte[] md5 = new byte[64];
        @StructField(order = 2)
        public byte[] urlAddr = new byte[250];

        /**
         * Copies the string's bytes into the start of md5. A 32-character ASCII string fills bytes
         * 0 to 31 and leaves bytes 32 to 63 as they were, which is zero on a fresh instance.
         */
        public void setMd5(String md5string) {
            string2Bytes(this.md5, md5string);
        }

        /**
         * The address's byte length must not exceed 250, or System.arraycopy inside string2Bytes
         * throws IndexOutOfBoundsException and nothing is copied.
         */
        public void setUrlAddr(String addr) {
            string2Bytes(this.urlAddr, addr);
        }

    }

    /**
     * Widths 5 × 1 + 12 + 5 × 1 = 22 bytes. The time fields are signed bytes, which is ample for
     * hours 0 to 23 and minutes 0 to 59.
     */
    @StructClass
    public static class SMsgAVIoctrlMDAlarmReq {
        @StructField(order = 0)
        public byte enable;
        @StructField(order = 1)
        public byte level;
        @StructField(order = 2)
        public byte trigAudioOut;
        @StructField(order = 3)
        public byte trigRecord;
        @StructField(order = 4)
        public byte trigMsgPush;
        @StructField(order = 5)
        public byte[] resrver = new byte[12];
        @StructField(order = 6)
        public byte frequency;
        @StructField(order = 7)
        public byte startHour;
        @StructField(order = 8)
        public byte startMins;
        @StructField(order = 9)
        public byte closeHour;
        @StructField(order = 10)
        public byte closeMins;
    }

    /**
     * Widths 4 + 20 + 4 + 4 = 32 bytes. The event int can hold the ENUM_EVENTTYPE codes.
     */
    @StructClass
    public static class SMsgAVIoctrlPushStream {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public byte[] szDeviceUID = new byte[20];
        @StructField(order = 2)
        public int event;
        @StructField(order = 3)
        public byte[] reserved = new byte[4];
    }

    /**
     * Widths 2 + 64 + 4 × 128 = 578 bytes. nLinked is a short, so szLinkUDID starts at byte offset
     * 2.
     */
    @StructClass
    public static class SMsgAVIoctrlSetDropbox {
        @StructField(order = 0)
        public short nLinked;

        @StructField(order = 1)
        public byte[] szLinkUDID = new byte[64];
        @StructField(order = 2)
        public byte[] szAccessToken = new byte[128];
        @StructField(order = 3)
        public byte[] szAccessTokenSecret = new byte[128];
        @StructField(order = 4)
        public byte[] szAppKey = new byte[128];
        @StructField(order = 5)
        public byte[] szSecret = new byte[128];
    }

    /**
     * Widths 2 + 2 + 64 = 68 bytes.
     */
    @StructClass
    public static class SMsgAVIoctrlGetDropbox {
        @StructField(order = 0)
        public short nSupportDropbox;
        @StructField(order = 1)
        public short nLinked;
        @StructField(order = 2)
        public byte[] szLinkUDID = new byte[64];
    }

    /**
     * Six ints plus 8 reserved bytes, 32 bytes in all.
     */
    @StructClass
    public static class SMsgAVIoctrlCurrentFlowInfo {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public int total_frame_count;
        @StructField(order = 2)
        public int lost_incomplete_frame_count;
        @StructField(order = 3)
        public int total_expected_frame_size;
        @StructField(order = 4)
        public int total_actual_frame_size;
        @StructField(order = 5)
        public int timestamp_ms;
        @StructField(order = 6)
        public byte[] reserved = new byte[8];
    }

    /**
     * Two ints, 8 bytes. SMsgAVIoctrlGetFlowInfoResp reuses the same layout.
     */
    @StructClass
    public static class SMsgAVIoctrlGetFlowInfoReq {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public int collect_interval;
    }

    @StructClass
    public static class SMsgAVIoctrlGetFlowInfoResp extends SMsgAVIoctrlGetFlowInfoReq {}

    @StructClass
    public static class SMsgAVIoctrlReceiveFirstIFrame extends SMsgAVIoctrlGetEnvironmentReq{}

    /**
     * Adds format with order 2, after the parent's orders 0 and 1. The resulting record is
     * channel, 4 reserved bytes, then format, 12 bytes in all.
     */
    @StructClass
    public static class SMsgAVIoctrlGetAudioOutFormatResp extends SMsgAVIoctrlGetAudioOutFormatReq {
        @StructField(order = 2)
        public int format;
    }

    @StructClass
    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public byte[] reserved = new byte[4];
    }

    /**
     * Holds one SStreamDef, not an array, so the declared layout is 4 + 8 = 12 bytes whatever
     * number says. streams has no initializer and starts as null on a fresh instance.
     */
    @StructClass
    public static class SMsgAVIoctrlGetSupportStreamResp {
        @StructField(order = 0)
        public int number;
        @StructField(order = 1)
        public SStreamDef streams;
    }

    @StructClass
    public static class SMsgAVIoctrlGetSupportStreamReq {
        @StructField(order = 0)
        public byte[] reserved = new byte[4];
    }

    /**
     * Widths 2 + 2 + 4 = 8 bytes.
     */
    @StructClass
    public static class SStreamDef {
        @StructField(order = 0)
        public short index;
        @StructField(order = 1)
        public short channel;
        @StructField(order = 2)
        public byte[] reserved = new byte[4];
    }

    /**
     * A channel plus 4 reserved bytes, 8 bytes in all.
     */
    @StructClass
    public static class SMsgAVIoctrlGetVideoModeReq {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public byte[] reserved = new byte[4];
    }

    /**
     * Widths 4 + 1 + 3 = 8 bytes.
     */
    @StructClass
    public static class SMsgAVIoctrlSetVideoModeResp {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public byte result;
        @StructField(order = 2)
        public byte[] reserved = new byte[3];
    }

    /**
     * Declares no fields, so a set-mode request has the same 8-byte shape as a get-mode response:
     * channel, a mode byte, then 3 reserved bytes.
     */
    @StructClass
    public static class SMsgAVIoctrlSetVideoModeReq extends SMsgAVIoctrlGetVideoModeResp {
    }

    @StructClass
    public static class SMsgAVIoctrlGetVideoModeResp {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public byte mode;
        @StructField(order = 2)
        public byte[] reserved = new byte[3];
    }

    /**
     * Widths 4 + 4 + 4 = 12 bytes. The three field-less classes below reuse this layout exactly.
     */
    @StructClass
    public static class SMsgAVIoctrlSetSystemReq {
        @StructField(order = 0)
        public int power_ctrl;
        @StructField(order = 1)
        public int lang;
        @StructField(order = 2)
        public byte[] reserved = new byte[4];
    }

    @StructClass
    public static class SMsgAVIoctrlSetSystemResp extends SMsgAVIoctrlSetSystemReq {}

    @StructClass
    public static class SMsgAVIoctrlGetSystemReq extends SMsgAVIoctrlSetSystemReq {}

    @StructClass
    public static class SMsgAVIoctrlGetSystemResp extends SMsgAVIoctrlSetSystemReq {}

    /**
     * Widths 4 + 1 + 3 = 8 bytes, the same shape as the set and get environment records that
     * follow.
     */
    @StructClass
    public static class SMsgAVIoctrlSetEnvironmentResp {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public byte result;
        @StructField(order = 2)
        public byte[] reserved = new byte[3];
    }

    @StructClass
    public static class SMsgAVIoctrlSetEnvironmentReq {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public byte mode;
        @StructField(order = 2)
        public byte[] reserved = new byte[3];
    }

    @StructClass
    public static class SMsgAVIoctrlGetEnvironmentResp {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public byte mode;
        @StructField(order = 2)
        public byte[] reserved = new byte[3];
    }

    /**
     * Widths 8 (STimeDay) + 8 + 4 + 4 + 4 = 28 bytes. stTime is created up front, so it is never
     * null on a fresh instance.
     */
    @StructClass
    public static class SMsgAVIoctrlEvent {
        @StructField(order = 0)
        public STimeDay stTime= new STimeDay();
        /**
         * A Java long, so it takes 8 bytes, unlike the 4-byte time fields elsewhere.
         */
        @StructField(order = 1)
        public long time;
        @StructField(order = 2)
        public int channel;
        @StructField(order = 3)
        public int event;
        @StructField(order = 4)
        public byte[] reserved = new byte[4];
    }

    /**
     * Widths 4 + 4 + 4 + 8 + 4 = 24 bytes. command takes the ENUM_PLAYCONTROL codes.
     */
    @StructClass
    public static class SMsgAVIoctrlPlayRecord {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public int command;
        @StructField(order = 2)
        public int Param;
        @StructField(order = 3)
        public STimeDay stTimeDay = new STimeDay();
        @StructField(order = 4)
        public byte[] reserved = new byte[4];
    }

    /**
     * Widths 4 + 4 + 1 + 1 + 1 + 1 = 12 bytes. index, endflag and count are signed bytes, so a raw
     * count of 200 reads as -56 and needs & 0xFF to give 200.
     */
    @StructClass
    public static class SMsgAVIoctrlListEventResp {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public int total;
        @StructField(order = 2)
        public byte index;
        @StructField(order = 3)
        public byte endflag;
        @StructField(order = 4)
        public byte count;
        @StructField(order = 5)
        public byte[] reserved = new byte[1];
    }

    /**
     * Widths 8 + 8 + 1 + 1 + 2 = 20 bytes. Both times are preset instances, so they are filled in
     * place when read.
     */
    @StructClass
    public static class SAvEvent {
        @StructField(order = 0)
        public STimeDay stBeginTime= new STimeDay();
        @StructField(order = 1)
        public STimeDay stEndTime= new STimeDay();
        @StructField(order = 2)
        public byte event;
        @StructField(order = 3)
        public byte status;
        @StructField(order = 4)
        public byte[] reserved = new byte[2];
    }
    
    /**
     * Widths 4 + 8 + 8 + 1 + 1 + 2 = 24 bytes.
     */
    @StructClass
    public static class SMsgAVIoctrlListEventReq {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public STimeDay stStartTime = new STimeDay();
        @StructField(order = 2)
        public STimeDay stEndTime = new STimeDay();
        @StructField(order = 3)
        public byte event;
        @StructField(order = 4)
        public byte status;
        @StructField(order = 5)
        public byte[] reserved = new byte[2];
    }

    /**
     * Widths 2 + 6 × 1 = 8 bytes. year is a short, so it holds a full year number up to 32767,
     * while the other parts are signed bytes.
     */
    @StructClass
    public static class STimeDay {
        @StructField(order = 0)
        public short year;
        @StructField(order = 1)
        public byte month;
        @StructField(order = 2)
        public byte day;
        @StructField(order = 3)
        public byte wday;
        @StructField(order = 4)
        public byte hour;
        @StructField(order = 5)
        public byte minute;
        @StructField(order = 6)
        public byte second;
    }

    /**
     * Three ints, 12 bytes. SMsgAVIoctrlGetRcdDurationResp reuses the same layout.
     */
    @StructClass
    public static class SMsgAVIoctrlSetRcdDurationReq {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public int presecond;
        @StructField(order = 2)
        public int durasecond;
    }

    @StructClass
    public static class SMsgAVIoctrlSetRcdDurationResp extends SMsgAVIoctrlSetStreamCtrlResp {}

    @StructClass
    public static class SMsgAVIoctrlGetRcdDurationResp extends SMsgAVIoctrlSetRcdDurationReq {}

    @StructClass
    public static class SMsgAVIoctrlGetRcdDurationReq extends SMsgAVIoctrlAVStream{}

    /**
     * Six ints plus 4 reserved bytes, 28 bytes in all, field for field the same as
     * SMsgAVIoctrlGetRecordResp.
     */
    @StructClass
    public static class SMsgAVIoctrlGetRecordReq {
        @StructField(order = 0)
        public int channel;

        @StructField(order = 1)
        public int recordType;
        @StructField(order = 2)
        public int startHour;
        @StructField(order = 3)
        public int startMins;
        @StructField(order = 4)
        public int closeHour;
        @StructField(order = 5)
        public int closeMins;
        @StructField(order = 6)
        public byte[] reserved = new byte[4];
    }

    /**
     * Widths 4 + 4 + 4 = 12 bytes. The field-less SMsgAVIoctrlGetRecordResq below reuses this
     * layout.
     */
    @StructClass
    public static class SMsgAVIoctrlSetRecordReq {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public int recordType;
        @StructField(order = 2)
        public byte[] reserved = new byte[4];
    }
    
    @StructClass
    public static class SMsgAVIoctrlGetRecordResq extends SMsgAVIoctrlSetRecordReq {}

    /**
     * Same 28-byte layout as SMsgAVIoctrlGetRecordReq: channel, recordType, four time ints and 4
     * reserved bytes.
     */
    @StructClass
    public static class SMsgAVIoctrlGetRecordResp {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public int recordType;

        @StructField(order = 2)
        public int startHour;
        @StructField(order = 3)
        public int startMins;
        @StructField(order = 4)
        public int closeHour;
        @StructField(order = 5)
        public int closeMins;
        @StructField(order = 6)
        public byte[] reserved = new byte[4];

    }

    @StructClass
    public static class SMsgAVIoctrlSetRecordResp extends SMsgAVIoctrlSetStreamCtrlResp {}

    /**
     * Widths 32 + 64 + 1 + 1 + 10 = 108 bytes. password is 64 bytes here but 32 in
     * SMsgAVIoctrlSetWifiReq, so the two requests are not interchangeable.
     */
    @StructClass
    public static class SMsgAVIoctrlSetWifiReq2 {
        @StructField(order = 0)
        public byte[] ssid = new byte[32];
        @StructField(order = 1)
        public byte[] password = new byte[64];
        @StructField(order = 2)
        public byte mode;
        @StructField(order = 3)
        public byte enctype;
        @StructField(order = 4)
        public byte[] reserved = new byte[10];

        /**
         * Text longer than 32 bytes makes string2Bytes throw. Shorter text leaves the tail of the
         * array untouched.
         */
        public void setSsid(String ssid) {
            string2Bytes(this.ssid, ssid);
        }

        /**
         * Accepts up to 64 bytes of text, twice the limit of SMsgAVIoctrlSetWifiReq.setPassword.
         */
        public void setPassword(String password) {
            string2Bytes(this.password, password);
        }
    }

    /**
     * Adds its own 64-byte password at order 6, after status. It hides the parent's 32-byte
     * password field, so the inherited getPassword reads the parent's field and not this one.
     */
    @StructClass
    public static class SMsgAVIoctrlGetWifiResp2 extends SMsgAVIoctrlGetWifiResp {
        @StructField(order = 6)
        public byte[] password = new byte[64];
    }

    /**
     * Widths 32 + 32 + 4 × 1 = 68 bytes. signal is a signed byte, so a raw value above 127 reads
     * as negative unless masked with & 0xFF.
     */
    @StructClass
    public static class SMsgAVIoctrlGetWifiResp {
        @StructField(order = 0)
        public byte[] ssid = new byte[32];
        @StructField(order = 1)
        public byte[] password = new byte[32];
        @StructField(order = 2)
        public byte mode;
        @StructField(order = 3)
        public byte enctype;
        @StructField(order = 4)
        public byte signal;
        @StructField(order = 5)
        public byte status;

        public String getSsid() {
            return new String(this.ssid).trim();
        }

        public String getPassword() {
            return new String(this.password).trim();
        }
    }

    @StructClass
    public static class SMsgAVIoctrlGetWifiReq {
        @StructField(order = 0)
        public byte[] reserved = new byte[4];
    }

    @StructClass
    public static class SMsgAVIoctrlSetWifiResp extends SMsgAVIoctrlSetStreamCtrlResp {}

    /**
     * Widths 32 + 32 + 1 + 1 + 10 = 76 bytes, with getters and setters for both text arrays.
     */
    @StructClass
    public static class SMsgAVIoctrlSetWifiReq {
        @StructField(order = 0)
        public byte[] ssid = new byte[32];
        @StructField(order = 1)
        public byte[] password = new byte[32];
        @StructField(order = 2)
        public byte mode;
        @StructField(order = 3)
        public byte enctype;
        @StructField(order = 4)
        public byte[] reserved = new byte[10];

        /**
         * Trimming turns the zero-filled 32-byte array back into the plain text set earlier.
         */
        public String getSsid() {
            return new String(this.ssid).trim();
        }

        public String getPassword() {
            return new String(this.password).trim();
        }

        /**
         * The setter overwrites only as many bytes as the new text has. Reusing an instance, "lab"
         * set after "home-network" leaves "labe-network" in the array, which getSsid returns.
         */
        public void setSsid(String ssid) {
            string2Bytes(this.ssid, ssid);
        }

        public void setPassword(String password) {
            string2Bytes(this.password, password);
        }
    }

    /**
     * Carries only the count, 4 bytes. Entries use the separate 36-byte SWifiAp record, and
     * readObj can read them one after another from the same reader.
     */
    @StructClass
    public static class SMsgAVIoctrlListWifiApResp {
        @StructField(order = 0)
        public int number;
    }

    /**
     * Widths 32 + 4 × 1 = 36 bytes.
     */
    @StructClass
    public static class SWifiAp {
        @StructField(order = 0)
        public byte[] ssid = new byte[32];

        @StructField(order = 1)
        public byte mode;
        @StructField(order = 2)
        public byte enctype;
        @StructField(order = 3)
        public byte signal;
        @StructField(order = 4)
        public byte status;

        /**
         * Decodes the 32-byte ssid with the default charset and trims zero padding off the end.
         */
        public String getSsid() {
            return new String(this.ssid).trim();
        }
    }

    @StructClass
    public static class SMsgAVIoctrlListWifiApReq {
        @StructField(order = 0)
        public byte[] reserved = new byte[4];
    }

    @StructClass
    public static class SMsgAVIoctrlSetMotionDetectResp extends SMsgAVIoctrlSetStreamCtrlResp {}

    /**
     * Two ints, 8 bytes. SMsgAVIoctrlGetMotionDetectResp reuses the same layout.
     */
    @StructClass
    public static class SMsgAVIoctrlSetMotionDetectReq {
        @StructField(order = 0)
        public int channel;

        @StructField(order = 1)
        public int sensitivity;
    }

    @StructClass
    public static class SMsgAVIoctrlGetMotionDetectResp extends SMsgAVIoctrlSetMotionDetectReq {}

    @StructClass
    public static class SMsgAVIoctrlGetMotionDetectReq extends SMsgAVIoctrlAVStream{}

    @StructClass
    public static class SMsgAVIoctrlGetStreamCtrlResq extends SMsgAVIoctrlSetStreamCtrlReq {}

    /**
     * Widths 4 + 1 + 3 = 8 bytes. streamNo sits directly after channel here.
     */
    @StructClass
    public static class SMsgAVIoctrlGetStreamCtrlReq {
        @StructField(order = 0)
        public int channel;
        @StructField(order = 1)
        public byte streamNo;
        @StructField(order = 2)
        public byte[] reserved = new byte[3];
    }

    /**
     * Widths 4 + 1 + 1 + 2 = 8 bytes. quality comes before streamNo, so streamNo is at offset 5
     * here but at offset 4 in SMsgAVIoctrlGetStreamCtrlReq.
     */
    @StructClass
    public static class SMsgAVIoctrlSetStreamCtrlReq {
        @StructField(order = 0)
        public int channel;

        @StructField(order = 1)
        public byte quality;

        @StructField(order = 2)
        public byte streamNo;
        @StructField(order = 3)
        public byte[] reserved = new byte[2];
    }

    @StructClass
    public static class SMsgAVIoctrlHeartbeatResp extends SMsgAVIoctrlHeartbeatReq {}

    /**
     * Widths 4 + 4 + 12 = 20 bytes. The response has no fields of its own and uses the same
     * layout.
     */
    @StructClass
    public static class SMsgAVIoctrlHeartbeatReq {
        @StructField(order = 0)
        public int seqNo;
        @StructField(order = 1)
        public int timeStamp;
        @StructField(order = 2)
        public byte[] reserve = new byte[12];
    }

    @StructClass
    public static class SMsgAVIoctrlGetDeviceTimeResp extends SMsgAVIoctrlSetDeviceTimeReq {}

    /**
     * A result int plus 4 reserved bytes, 8 bytes in all.
     */
    @StructClass
    public static class SMsgAVIoctrlSetDeviceTimeResp {
        @StructField(order = 0)
        public int result;
        @StructField(order = 1)
        public byte[] reserved = new byte[4];
    }

    /**
     * Widths 2 + 6 × 1 + 4 = 12 bytes. Unlike STimeDay it has no wday byte, so the two time
     * layouts cannot be swapped.
     */
    @StructClass
    public static class SMsgAVIoctrlSetDeviceTimeReq {
        @StructField(order = 0)
        public short year;
        @StructField(order = 1)
        public byte month;
        @StructField(order = 2)
        public byte day;
        @StructField(order = 3)
        public byte hour;
        @StructField(order = 4)
        public byte minute;
        @StructField(order = 5)
        public byte second;
        @StructField(order = 6)
        public byte nIsSupportSync;
        @StructField(order = 7)
        public int nGMTOffset;
    }

    /**
     * Widths 4 + 4 + 4 = 12 bytes.
     */
    @StructClass
    public static class SMsgAVIoctrlPlayRecordResp {
        @StructField(order = 0)
        public int command;

        @StructField(order = 1)
        public int result;
        @StructField(order = 2)
        public byte[] reserved = new byte[4];
    }

    /**
     * Widths 4 + 250 = 254 bytes.
     */
    @StructClass
    public static class SMsgAVIoctrlShellReq {
        @StructField(order = 0)
        public int waitEnd;
        @StructField(order = 1)
        public byte[] value = new byte[250];

        /**
         * Text whose bytes exceed 250 makes string2Bytes throw before anything is copied.
         */
        public void setValue(String text) {
            string2Bytes(this.value, text);
        }
    }

    /**
     * Widths 4 + 640 = 644 bytes.
     */
    @StructClass
    public static class SMsgAVIoctrlShellResp {
        @StructField(order = 0)
        public int result;
        @StructField(order = 1)
        public byte[] msg = new byte[640];

        /**
         * Decodes all 640 bytes with the default charset. trim removes only leading and trailing
         * padding, so zero bytes between pieces of text stay in the string.
         */
        public String getMsg() {
            return new String(this.msg).trim();
        }
    }

    /**
     * Copies the encoded string into the start of byteDest and never clears the rest. A null
     * string throws NullPointerException, and a byte length above byteDest.length throws
     * IndexOutOfBoundsException with nothing copied. Text whose byte length equals the array fills
     * it completely, with no zero byte left after it.
     */
    public static void string2Bytes(byte[] byteDest, String strSrc) {
        // getBytes uses the platform default charset and counts bytes, not characters, so text
        // with multibyte characters takes more room than its length() suggests.
        System.arraycopy(strSrc.getBytes(), 0, byteDest, 0, strSrc.getBytes().length);
    }

    /**
     * Creates a fresh record and fills it from src in little-endian order. For example, bytes 01
     * 00 00 00 at an int field read as 1.
     */
    public static <T> T fromBuffer(byte[] src, Class<T> clazz) {
        T obj = null;
        try {
            // Needs an accessible no-argument constructor, which every public static nested record
            // here has.
            obj = clazz.newInstance();
            StructStreamFactory.createReader(new ByteArrayInputStream(src), ByteOrder.LITTLE_ENDIAN).read(obj);
        } catch (Exception ex) {
            // Any failure, in creation or in reading, is only printed, and null is returned, so
            // callers must check for null before using the record.
            ex.printStackTrace();
            return null;
        }
        return obj;
    }

    /**
     * Serializes src in little-endian order into a new in-memory stream, one record per call.
     */
    public static <T> byte[] toBuffer(T src) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        StructStreamWriter writer = StructStreamFactory.createWriter(bos, ByteOrder.LITTLE_ENDIAN);
        // This empty array is returned if write throws StructException, so an empty result means
        // the write failed. Exceptions of other types propagate to the caller.
        byte[] data = new byte[]{};
        try {
            writer.write(src);
            data = bos.toByteArray();
        } catch (StructException ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Reads from a caller-owned reader instead of a byte array. The reader keeps its position
     * between calls, so several records can be read in a row from one stream. Like fromBuffer, it
     * returns null on any exception.
     */
    public static <T> T readObj(StructStreamReader reader, Class<T> clazz) {
        T obj = null;
        try {
            obj = clazz.newInstance();
            reader.read(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return obj;
    }
}

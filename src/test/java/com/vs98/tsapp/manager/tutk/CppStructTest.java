/*
 * Checks CppStruct's packing of C structs into little-endian bytes with no padding. It covers a
 * frame header written and read back, and a buffer too short for its struct. It also covers a
 * Wi-Fi list reply, a count followed by fixed-size records, read one by one from a DataReader.
 */
package com.vs98.tsapp.manager.tutk;

import com.vs98.io.DataReader;
import com.vs98.io.ReaderFactory;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CppStructTest {

    @Test
    public void frameHeaderIsSixteenPackedLittleEndianBytes() {
        CppStruct.FrameInfo info = new CppStruct.FrameInfo();
        info.codec_id = 0x4F;
        info.flags = 1;
        info.utctime = 0x01020304;
        byte[] data = CppStruct.toBuffer(info);
        // codec_id takes bytes 0 and 1, flags byte 2, and utctime bytes 8 to 11 low byte first:
        // 0x01020304 is stored as 4, 3, 2, 1.
        assertEquals(16, data.length);
        assertArrayEquals(new byte[]{0x4F, 0, 1}, new byte[]{data[0], data[1], data[2]});
        assertArrayEquals(new byte[]{4, 3, 2, 1}, new byte[]{data[8], data[9], data[10], data[11]});
        assertEquals(0x01020304, CppStruct.fromBuffer(data, CppStruct.FrameInfo.class).utctime);
    }

    @Test
    public void shortReplyGivesNull() {
        // Ten bytes are fewer than the sixteen a FrameInfo needs, so no object is built.
        assertNull(CppStruct.fromBuffer(new byte[10], CppStruct.FrameInfo.class));
    }

    @Test
    public void wifiListReplyIsReadRecordByRecord() throws Exception {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        CppStruct.SMsgAVIoctrlListWifiApResp header = new CppStruct.SMsgAVIoctrlListWifiApResp();
        header.number = 2;
        reply.write(CppStruct.toBuffer(header));
        for (String ssid : new String[]{"Home", "Office"}) {
            CppStruct.SWifiAp ap = new CppStruct.SWifiAp();
            CppStruct.string2Bytes(ap.ssid, ssid);
            ap.signal = (byte) ssid.length();
            reply.write(CppStruct.toBuffer(ap));
        }
        // A 4-byte count plus two 36-byte records makes 76 bytes, the layout Camera.listWifi
        // builds for newer firmware.
        assertEquals(4 + 2 * 36, reply.size());

        DataReader reader = ReaderFactory.create(new ByteArrayInputStream(reply.toByteArray()), ByteOrder.LITTLE_ENDIAN);
        assertEquals(2, CppStruct.readObj(reader, CppStruct.SMsgAVIoctrlListWifiApResp.class).number);
        CppStruct.SWifiAp first = CppStruct.readObj(reader, CppStruct.SWifiAp.class);
        CppStruct.SWifiAp second = CppStruct.readObj(reader, CppStruct.SWifiAp.class);
        assertEquals("Home", first.getSsid());
        assertEquals("Office", second.getSsid());
        assertEquals(6, second.signal);
        // Once the stream is used up, readObj returns null.
        assertNull(CppStruct.readObj(reader, CppStruct.SWifiAp.class));
    }
}

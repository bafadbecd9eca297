// Camera stand-in: the frames a camera sends, live or from a recording. Video is MJPEG (codec
// 0x4F): a plain picture with the camera's name, the stream, the time and a frame counter, drawn
// the way the video mode flips it. Audio is 16-bit mono PCM at 8 kHz (codec 0x8C), a tone.
// Each frame travels behind the 16-byte FrameInfo header.
package camera;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

class Stream {
    static final int FPS = 10;
    static final int AUDIO_FLAGS = (0 << 2) | (1 << 1);

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** One JPEG picture; stream 0 is the small stream, 1 the large one. */
    static byte[] picture(Camera camera, int stream, int counter, String time) {
        int w = stream == 0 ? 320 : 640;
        int h = stream == 0 ? 180 : 360;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x30 + (camera.uid.hashCode() & 0x3f), 0x50, 0x80));
        g.fillRect(0, 0, w, h);
        AffineTransform t = new AffineTransform();
        if ((camera.videoMode & 2) != 0) {
            t.concatenate(new AffineTransform(-1, 0, 0, 1, w, 0));
        }
        if ((camera.videoMode & 1) != 0) {
            t.concatenate(new AffineTransform(1, 0, 0, -1, 0, h));
        }
        g.setTransform(t);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 10));
        g.drawString(camera.name + "  stream " + stream, w / 20, h / 4);
        g.drawString(time, w / 20, h / 2);
        g.drawString("#" + counter, w / 20, 3 * h / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A tenth of a second of a 440 Hz tone. */
    static byte[] tone(int counter) {
        ByteBuffer b = Camera.buffer(1600);
        for (int i = 0; i < 800; i++) {
            b.putShort((short) (6000 * Math.sin(2 * Math.PI * 440 * (counter * 800 + i) / 8000.0)));
        }
        return b.array();
    }

    /** FrameInfo followed by the data; the time stamp is the milliseconds, cut to 32 bits. */
    static byte[] frame(int codec, int flags, int online, long utcSeconds, long millis, byte[] data) {
        return Camera.buffer(16 + data.length).putShort((short) codec).put((byte) flags).put((byte) 0)
                .put((byte) online).put(new byte[3]).putInt((int) utcSeconds).putInt((int) millis).put(data).array();
    }
}

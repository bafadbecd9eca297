/*
 * Renders a string as a QR code bitmap with ZXing, optionally stamps a logo in its center, and
 * writes the result as a JPEG file. saveQrCode encodes the string and builds the pixels, then
 * calls overlayLogo, which composites the logo onto a new bitmap or returns the input unchanged.
 */
package com.vs98.tsapp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeEncoder {

    /**
     * 在二维码中间添加Logo图案
     */
    private static Bitmap overlayLogo(Bitmap qrBitmap, Bitmap logo) {
        // Returns null when the QR bitmap is null, has a zero side, or drawing fails; a null or
        // zero-size logo returns the QR bitmap itself.
        Bitmap overlayBitmap = null;

        if (qrBitmap != null) {
            if (logo == null) {
                overlayBitmap = qrBitmap;
            } else {
                int qrcodeWidth = qrBitmap.getWidth();
                int qrcodeHeight = qrBitmap.getHeight();
                int logoWidth = logo.getWidth();
                int logoHeight = logo.getHeight();

                if (qrcodeWidth != 0 && qrcodeHeight != 0) {
                    if (logoWidth != 0 && logoHeight != 0) {
                        // This scale makes the logo one fifth of the QR width, and the same factor
                        // is used on both axes so its aspect ratio stays.
                        float scaleWidthRate = qrcodeWidth * 1.0F / 5.0F / (float) logoWidth;
                        overlayBitmap = Bitmap.createBitmap(qrcodeWidth, qrcodeHeight, Bitmap.Config.ARGB_8888);

                        try {
                            Canvas canvas = new Canvas(overlayBitmap);
                            canvas.drawBitmap(qrBitmap, 0.0F, 0.0F, null);
                            // Scaling about the center, then drawing the logo centered in unscaled
                            // coordinates, keeps it centered: with a 500 px QR and a 200 px logo
                            // the rate is 0.5, so the logo drawn at 150 lands from 200 to 300 and
                            // is 100 px wide.
                            canvas.scale(scaleWidthRate, scaleWidthRate, qrcodeWidth / 2, qrcodeHeight / 2);
                            canvas.drawBitmap(logo, (qrcodeWidth - logoWidth) / 2, (qrcodeHeight - logoHeight) / 2, null);
                            canvas.save(Canvas.ALL_SAVE_FLAG);
                            canvas.restore();
                        } catch (Exception e) {
                            e.getStackTrace();
                            overlayBitmap = null;
                        }
                    } else {
                        overlayBitmap = qrBitmap;
                    }
                }
            }
        }

        return overlayBitmap;
    }

    /**
     * 保存二维码到指定路径
     * @param str 二维码链接
     * @param width 二维码图片宽
     * @param height 二维码图片高
     * @param logo Logo图片
     * @param path 保存路径
     * @param margin 边框宽
     * @return 保存成功true 失败false
     */
    public static boolean saveQrCode(String str, int width, int height, Bitmap logo, String path, int margin) {
        boolean saved = false;
        try {
            // A null or empty string returns false and writes nothing.
            if (str != null && !"".equals(str)) {
                Map<EncodeHintType, Object> hints = new HashMap<>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // Level H is the highest error correction, so the code stays readable with its
                // center covered by a logo.
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                // ZXing counts this margin in modules, the quiet zone around the code.
                hints.put(EncodeHintType.MARGIN, margin);

                QRCodeWriter writer = new QRCodeWriter();
                BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, width, height, hints);

                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (matrix.get(x, y)) {
                            // Pixels are row-major: pixel (x, y) goes to y × width + x, so in a
                            // 300 px wide image (10, 2) is index 610. Set modules are opaque black
                            // and all others opaque white.
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }

                Bitmap qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

                if (logo != null) qrBitmap = overlayLogo(qrBitmap, logo);

                try (FileOutputStream out = new FileOutputStream(path)) {
                    // saved stays false when overlayLogo returned null; try-with-resources closes
                    // the stream either way, and the output is JPEG whatever the path's extension.
                    saved = qrBitmap != null && qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            }
        } catch (WriterException | IOException e) {
            e.printStackTrace();
        }

        return saved;
    }

}

/*
 * Encodes content as a QR BitMatrix of the requested size, copies each module into a black or
 * white ARGB pixel, optionally draws the logo over the centre, and writes the bitmap as JPEG.
 * WriterException comes from encoding and IOException from opening or writing the file; the stream
 * is closed either way.
 */
package com.evderio.vip.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码图片生成（zxing）
 */
public final class QRCodeUtils {

    /**
     * 把 content 编成 width x height 的二维码，中间盖上 logo（可为 null，约占五分之一宽），以 JPEG 存到 filePath。
     * 纠错级别为 H，盖住中间一块仍可识别。
     */
    public static void createBitmap(String content, int width, int height, Bitmap logo, String filePath)
            throws WriterException, IOException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A one-module quiet zone keeps more of the image for the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

        // Row-major layout: pixel (x, y) sits at y * width + x, so in a 300-wide image (10, 2) is
        // index 610.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        if (logo != null) {
            // The logo square is a fifth of the width, centred: for 300x300, size is 60 and it
            // spans 120 to 180 on both axes; the whole logo is scaled into that square.
            int size = width / 5;
            int left = (width - size) / 2, top = (height - size) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
        }
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            // JPEG keeps no alpha, and quality 100 is the highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}

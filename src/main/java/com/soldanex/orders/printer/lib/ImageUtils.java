/*
 * Converts a Bitmap into a monochrome raster byte array for the printer, and trims white margins
 * from a Bitmap. Both methods count a pixel as white only when its red, green and blue are all
 * above 160; anything else counts as ink.
 */
package com.soldanex.orders.printer.lib;

import android.graphics.Bitmap;

public class ImageUtils {

    public static byte[] decodeBitmap(Bitmap bmp) {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        // One bit per pixel plus an 8-byte header: a 384×100 image gives 4800 + 8 = 4808 bytes.
        byte[] result = new byte[bmpWidth * bmpHeight / 8 + 8];
        // GS v 0 raster image header
        result[0] = (byte) 0x1D;
        result[1] = (byte) 0x76;
        result[2] = (byte) 0x30;
        result[3] = (byte) 0x00;
        // Width is written in bytes and height as low then high byte; for 384×100 this writes 48,
        // then 100 and 0.
        result[4] = Integer.valueOf(bmpWidth / 8).byteValue();
        result[5] = (byte) (0x00);
        result[6] = Integer.valueOf(bmpHeight).byteValue();
        result[7] = (byte) (bmpHeight >> 8);
        int index = 8;
        StringBuilder sb;
        for (int i = 0; i < bmpHeight; i++) {
            sb = new StringBuilder();
            // Bits fill most significant first: pixels dark, white, dark and then five white give
            // 10100000, which splits into nibbles a and 0 and becomes byte 0xA0. Pixels past the
            // last full group of eight in a row are not written, because sb is replaced for each
            // row.
            for (int j = 0; j < bmpWidth; j++) {
                int color = bmp.getPixel(j, i);
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                if (r > 160 && g > 160 && b > 160) {
                    sb.append("0");
                } else {
                    sb.append("1");
                }
                if (sb.length() == 8) {
                    String str = sb.toString();
                    String str1 = binaryToHex(str.substring(0, 4));
                    String str2 = binaryToHex(str.substring(4, 8));
                    result[index] = (byte) ((Character.digit(str1.charAt(0), 16) << 4)
                            + Character.digit(str2.charAt(0), 16));
                    sb.setLength(0);
                    index++;
                }
            }
        }
        return result;
    }

    private static String binaryToHex(String text) {
        return Integer.toString(Integer.parseInt(text, 2), 16);
    }

    public static Bitmap cropWhite(Bitmap bitmap) {
        // Bounds start inverted, with the minimum at the size and the maximum at -1, so the first
        // ink pixel sets all four. If no ink is found, the check below returns the input
        // unchanged.
        int x1 = bitmap.getWidth(), x2 = -1;
        int y1 = bitmap.getHeight(), y2 = -1;

        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int color = bitmap.getPixel(x, y);
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                if (r > 160 && g > 160 && b > 160) {

                } else {
                    x1 = x < x1 ? x : x1;
                    x2 = x > x2 ? x : x2;
                    y1 = y < y1 ? y : y1;
                    y2 = y > y2 ? y : y2;
                }
            }
        }

        if (x2 < x1 || y2 < y1) {
            return bitmap;
        }

        // Bounds are inclusive: ink only at (3,5) and (10,7) gives an 8×3 crop starting at (3,5).
        return Bitmap.createBitmap(bitmap, x1, y1, x2 - x1 + 1, y2 - y1 + 1);
    }
}

/*
 * Writes a Bitmap to a path as a BMP file. save builds the 54-byte header with the little-endian
 * putInt helper, then streams the pixel rows from last to first, reading one row of pixels at a
 * time.
 */
package com.welnetec.thetaplus.utils;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a Bitmap as an uncompressed 24-bit Windows BMP file (bottom-up rows, each padded to a
 * multiple of four bytes).
 */
public class AndroidBmpUtil {

    private static final int FILE_HEADER_SIZE = 14;
    private static final int INFO_HEADER_SIZE = 40;

    /**
     * The file holds the bitmap's pixels without alpha.
     */
    public static void save(Bitmap bitmap, String path) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row is padded up to a multiple of four bytes. Width 5 gives 15 bytes, which round
        // up to 16.
        int rowSize = (width * 3 + 3) & ~3;
        int imageSize = rowSize * height;

        OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
        try {
            byte[] header = new byte[FILE_HEADER_SIZE + INFO_HEADER_SIZE];
            header[0] = 'B';
            header[1] = 'M';
            putInt(header, 2, FILE_HEADER_SIZE + INFO_HEADER_SIZE + imageSize);
            // Pixel data starts right after the two headers. Header fields that are never set,
            // such as compression, stay zero from the new array.
            putInt(header, 10, FILE_HEADER_SIZE + INFO_HEADER_SIZE);
            putInt(header, 14, INFO_HEADER_SIZE);
            putInt(header, 18, width);
            // A positive height marks the rows as stored bottom-up, which is why the loop starts
            // at height - 1.
            putInt(header, 22, height);
            header[26] = 1;     // planes
            header[28] = 24;    // bits per pixel
            putInt(header, 34, imageSize);
            out.write(header);

            int[] pixels = new int[width];
            byte[] row = new byte[rowSize];
            for (int y = height - 1; y >= 0; y--) {
                bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
                for (int x = 0; x < width; x++) {
                    int p = pixels[x];
                    // Bytes go in blue, green, red order and the alpha byte is dropped. The
                    // padding bytes stay zero because row is never written past width * 3.
                    row[x * 3] = (byte) p;
                    row[x * 3 + 1] = (byte) (p >> 8);
                    row[x * 3 + 2] = (byte) (p >> 16);
                }
                out.write(row);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Little-endian, the byte order BMP uses for its integers.
     */
    private static void putInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
        buffer[offset + 2] = (byte) (value >> 16);
        buffer[offset + 3] = (byte) (value >> 24);
    }
}

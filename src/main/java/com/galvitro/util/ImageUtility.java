/*
 * Static helpers that cut circular thumbnails from JPEG bytes, render a little-planet view of an
 * image, shrink images to a width-by-half-width bitmap, and test files for a 2:1 shape or a
 * corrupt Exif block. generateLittlePlanet reads tilt angles from XMP or, failing that, from Exif,
 * and shrinks the source with getResizedImage(File, int). It then asks CoordinateUtil, for each
 * output pixel, which source pixel to copy. The class keeps no mutable state; the private channel
 * helpers serve only createCircleThumb.
 */
package com.galvitro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;

import com.galvitro.converterlibrary.utils.Matrix3;
import com.galvitro.entity.Xmp;
import com.galvitro.eventlistener.OnGenerateLittlePlanetListener;
import com.galvitro.thetaexiflibrary.ExifReadException;
import com.galvitro.thetaexiflibrary.ExifReader;
import com.galvitro.thetaexiflibrary.entity.OmniInfo;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;
import com.galvitro.mathlibrary.math.Vector2;

public class ImageUtility {
    private static final float SKY_RATIO = -2.9f;
    private static final int RESIZE_RATE = 2;

    /**
     * Returns null when the bytes do not decode. The result is a square whose side equals the
     * source height, copied from columns height/2 through height/2 + height - 1, so the source
     * must be at least 1.5 times as wide as tall or getPixel throws. For a 1920x960 source: side
     * 960, columns 480 to 1439, and each pixel 480 or more from the square's centre becomes fully
     * transparent.
     */
    public static Bitmap createCircleThumb(byte[] jpeg) {
        Bitmap rectImage = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (rectImage == null) {
            return null;
        }

        int width = rectImage.getHeight();
        int height = rectImage.getHeight();
        int originX = width / 2;
        int originY = height / 2;

        Bitmap circleImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = rectImage.getPixel(originX + x, y);
                int alpha = loadA(pixel);
                int diffX = originX - x;
                int diffY = originY - y;
                // Squared distances avoid a square root; a pixel lying exactly on the radius is
                // cleared as well.
                if (diffX * diffX + diffY * diffY >= originX * originX) {
                    alpha = 0;
                }
                circleImage.setPixel(x, y,
                        makeArgb(alpha, loadR(pixel), loadG(pixel), loadB(pixel)));
            }
        }
        return circleImage;
    }

    /**
     * Returns null when the region decoder cannot be created. Every size comes from the full width
     * W: side 2W/5, left edge W/2 + W/20, top W/20. For W = 1920 the region is left 1056, top 96,
     * right 1824, bottom 864, a 768x768 square. When isRightMode is false it is turned a quarter
     * turn counterclockwise before masking.
     */
    public static Bitmap createCircleThumbForDualfish(byte[] jpeg, boolean isRightMode) {
        try {

            final int SOURCE_OFFSET = 20;
            final int BITMAP_DIVIDE = 5;
            final byte OFFSET = 0;
            final float ROTATE = 90;

            BitmapRegionDecoder decoder =
                    BitmapRegionDecoder.newInstance(jpeg, OFFSET, jpeg.length, true);
            int sourceYSize = decoder.getWidth() / BITMAP_DIVIDE;
            int sourceXStart  = decoder.getWidth() / 2 + decoder.getWidth() / SOURCE_OFFSET;
            int sourceYStart = decoder.getWidth() / SOURCE_OFFSET;
            // sourceXSize holds the right edge of the region, not a width.
            int sourceXSize = sourceXStart + (sourceYSize * 2);
            Rect sourceRect =
                    new Rect(sourceXStart, sourceYStart, sourceXSize, sourceYStart + sourceYSize * 2);

            Bitmap rectImage = decoder.decodeRegion(sourceRect, null);

            Matrix matrix = new Matrix();
            if (!isRightMode) {
                matrix.postRotate(-ROTATE);
            }
            rectImage = Bitmap.createBitmap(
                    rectImage,
                    (int) OFFSET,
                    (int) OFFSET,
                    sourceYSize * 2,
                    sourceYSize * 2,
                    matrix,
                    true);

            Bitmap circleImage =
                    Bitmap.createBitmap(
                            sourceYSize * 2,
                            sourceYSize * 2,
                            Bitmap.Config.ARGB_8888);

            // Clipping to a circle of radius side/2 centred in the square leaves every pixel
            // outside it at the transparent value the new ARGB_8888 bitmap starts with.
            Path path = new Path();

            float cx = (float) (sourceYSize);
            float cy = (float) (sourceYSize);
            float radius = (float) (sourceYSize);
            path.addCircle(cx, cy, radius, Path.Direction.CCW);
            Canvas canvas = new Canvas(circleImage);
            canvas.clipPath(path);
            canvas.drawBitmap(rectImage, OFFSET, OFFSET, null);

            return circleImage;
        } catch (IOException e) {
            Timber.d("createCircleThumbForDualfish failed");
            return null;
        }

    }

    /**
     * Runs entirely on the calling thread and hands the result to onCreate together with the
     * source path. The output is RGB_565, so it has no alpha.
     */
    public static void generateLittlePlanet(
            File fileSrc,
            int outputWidth,
            int outputHeight,
            OnGenerateLittlePlanetListener onCreate) throws IOException {
        // Both angles stay 0 when there is no XMP and the Exif reader throws or has no omni data.
        // Without XMP, the elevation angle serves as pitch and the horizontal angle as roll, each
        // falling back to 0 when missing.
        double pitch = 0;
        double roll = 0;

        try {
            XMPUtil xmp = new XMPUtil(fileSrc);
            Xmp tempXmp = xmp.getXmp();
            if (tempXmp == null) {
                OmniInfo omniInfo = new ExifReader(fileSrc).getOmniInfo();
                if (omniInfo != null) {
                    Double tempPitch = omniInfo.getElevationAngle();
                    Double tempRoll = omniInfo.getHorizontalAngle();
                    pitch = tempPitch != null ? tempPitch : 0;
                    roll = tempRoll != null ? tempRoll : 0;
                }
            } else {
                pitch = tempXmp.getPitchDegrees();
                roll = tempXmp.getRollDegrees();
            }
        } catch (ExifReadException e) {
            // Nop
        }

        // The source is always stretched to 1024x512 here, whatever its original size.
        Bitmap src = ImageUtility.getResizedImage(fileSrc, 1024);
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();

        Bitmap outImage = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.RGB_565);

        Matrix3 tiltMatrix =
                CoordinateUtil.getTiltMatrixStrict(-pitch, -roll).transpose();

        for (int y = 0; y < outputHeight; y++) {
            for (int x = 0; x < outputWidth; x++) {

                // Output coordinates are normalized to [0, 1), e.g. x = 256 in a 512-wide output
                // gives 0.5.
                Vector2 outputNormalizedPos = new Vector2(
                        (double) x / (double) outputWidth,
                        (double) y / (double) outputHeight);

                Vector2 projectedPos =
                        CoordinateUtil.getSourcePositionForLittlePlanet(
                                outputNormalizedPos,
                                SKY_RATIO);

                Vector2 tiltedPos =
                        CoordinateUtil.getSourcePositionForTilt(projectedPos, tiltMatrix);

                int sourceX = CoordinateUtil.getAbsolutePosition(tiltedPos.getX(), srcWidth);
                int sourceY = CoordinateUtil.getAbsolutePosition(tiltedPos.getY(), srcHeight);

                int outputColor = src.getPixel(sourceX, sourceY);
                outImage.setPixel(x, y, outputColor);

            }
        }

        onCreate.onCreate(fileSrc.getPath(), outImage);
    }


    /**
     * Halves size until it is at most scale, decodes with size divided by that result as
     * inSampleSize, then stretches to scale x scale/2. For size 5376 and scale 1024: 5376, 2688,
     * 1344, 672, so the sample size is 8. size must be positive; 0 leaves width at 0 and the
     * division throws.
     */
    public static Bitmap getResizedImage(String filePath, int size, int scale) {
        int width = size;
        while (width > scale) {
            width /= 2;
        }
        int i = size / width;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = i;
        Bitmap bm = BitmapFactory.decodeFile(filePath, options);

        bm = Bitmap.createScaledBitmap(bm, scale, scale / 2, true);
        return bm;
    }

    /**
     * Decodes bounds only, then uses inSampleSize = round(width / rate), or 1 when the width is
     * not above rate, and stretches to rate x rate/2 whatever the source height. For a 5376-wide
     * file and rate 1024, 5.25 rounds to 5, which the decoder rounds down to the power of two 4.
     */
    public static Bitmap getResizedImage(File file, int rate) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file.getPath(), options);
        int scale = options.outWidth;
        int i = 1;
        if (scale > rate) {
            i = Math.round((float) scale / rate);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = i;

        Bitmap bm = BitmapFactory.decodeFile(file.getPath(), options);

        bm = Bitmap.createScaledBitmap(bm, rate, rate / 2, true);
        return bm;

    }

    /**
     * Decodes bounds only and requires the width to be exactly twice the height: 5376x2688 passes,
     * 2001x1000 fails. An undecodable file leaves both bounds at -1, giving 1.0 and false.
     */
    public static boolean checkImageFormat(File mediaFile) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(mediaFile.getPath(), options);

        return (double) options.outWidth / options.outHeight == 2.0;


    }

    /**
     * Same 2:1 test; a relative path is first resolved inside the app's private files directory.
     */
    public static boolean checkImageFormat(Context context, String filePath) {
        File mediaFile = new File(filePath);
        if (!mediaFile.isAbsolute()) {
            mediaFile = context.getFileStreamPath(filePath);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(mediaFile.getPath(), options);

        return (double) options.outWidth / options.outHeight == 2.0;


    }

    /**
     * Returns false only when ExifReader fails with the corrupted-file status bit set; success or
     * any other read failure returns true. A missing file throws IOException, which the
     * ExifReadException handler does not catch. The labelled block lets both true paths jump to
     * the shared return.
     */
    public static boolean validateExifImage(String filePath)
            throws IOException {

        file:
        {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    new ExifReader(file);
                    break file;
                } else {
                    throw new IOException();
                }
            } catch (ExifReadException exception) {
                // A bitwise test, so the corrupted flag counts even when other status bits are set
                // too.
                if ((exception.getStatus() & ExifReadException.STATUS_CORRUPTED_FILE)
                        == ExifReadException.STATUS_CORRUPTED_FILE) {
                    return false;
                }
                break file;
            }
        }
        return true;

    }

    /**
     * The unsigned shift already yields 0 to 255, so no mask is needed, unlike the signed shifts
     * below.
     */
    private static int loadA(int color) {
        return (color >>> 24);
    }

    private static int loadR(int color) {
        return (color >> 16) & 0xFF;
    }

    private static int loadG(int color) {
        return (color >> 8) & 0xFF;
    }

    private static int loadB(int color) {
        return (color >> 0) & 0xFF;
    }

    private static int makeArgb(
            int a,
            int r,
            int g,
            int b) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}

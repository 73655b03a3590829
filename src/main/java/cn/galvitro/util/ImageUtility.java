/*
 * Builds bitmaps from camera images: circular thumbnails cut from a decoded image or from one
 * region of a dual-fisheye frame, and a stereographic little-planet rendering of a panorama. The
 * planet path reads tilt angles from XMP or EXIF, downsamples the file through getResizedImage to
 * 1024x512, then maps each output pixel back to a source pixel with CoordinateUtil and a Matrix3.
 * The remaining helpers check for an exact 2:1 size by reading only the image bounds, and report
 * whether ExifReader rejects a file with a certain status bit.
 */
package cn.galvitro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;

import cn.galvitro.entity.Xmp;
import cn.galvitro.eventlistener.OnGenerateLittlePlanetListener;

import com.galvitro.thetaexiflibrary.ExifReadException;
import com.galvitro.thetaexiflibrary.ExifReader;
import com.galvitro.thetaexiflibrary.entity.OmniInfo;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class ImageUtility {

    private static final float SKY_RATIO = -2.9f;

    private static final int RESIZE_RATE = 2;

    /**
     * 画像を円形にする
     */
    public static Bitmap createCircleThumb(byte[] b) {

        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        if (bitmap == null) {
            return null;
        }
        // The output is a square whose side is the source height, read from column height/2
        // onward, so the source must be at least 1.5 times as wide as it is tall or getPixel
        // throws; a 200x100 image gives columns 50 to 149.
        int bitmap_width = bitmap.getHeight();
        int bitmap_height = bitmap_width;
        Bitmap circleBitmap = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.ARGB_8888);

        int bitmap_center = bitmap_width / 2;
        int cal_width = 0;
        int cal_height = 0;
        int color = 0;
        for (int j = 0; j < bitmap_width; j++) {
            for (int i = 0; i < bitmap_height; i++) {
                color = bitmap.getPixel(bitmap_center + i, j);
                int alpha = loadA(color);
                cal_width = (bitmap_center - i) * (bitmap_center - i);
                cal_height = (bitmap_center - j) * (bitmap_center - j);

                // Pixels at or past the radius keep their color but get alpha 0; with side 100,
                // pixel (0, 50) gives 2500 + 0 >= 2500, so the circle's edge is transparent.
                if (cal_width + cal_height >= bitmap_center * bitmap_center) {
                    alpha = 0;
                }

                color = makeArgb(alpha, loadR(color), loadG(color), loadB(color));
                circleBitmap.setPixel(i, j, color);
            }
        }
        return circleBitmap;
    }

    /**
     * Create a circular image for Dual Fish
     */
    public static Bitmap createCircleThumbForDualfish(byte[] b) {
        BitmapRegionDecoder bitmapRegionDecoder;
        Bitmap bitmap;
        try {
            bitmapRegionDecoder = BitmapRegionDecoder.newInstance(b, 0, b.length, true);
            int bitmap_size = bitmapRegionDecoder.getWidth();
            // Square crop of side width/5*2 in integer math, offset width/20 right of the middle
            // and width/20 down; a 2000-wide frame gives left 1100, top 100, right 1900, bottom
            // 900.
            int left = bitmap_size/2 + bitmap_size/20;
            int top = bitmap_size/20;
            int right = left + bitmap_size/5*2;
            int bottom = top + bitmap_size/5*2;
            Rect rect = new Rect(left, top, right, bottom);
            bitmap = bitmapRegionDecoder.decodeRegion(rect, null);

            Matrix matrix = new Matrix();
            matrix.postRotate(-90.0f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap_size/5*2, bitmap_size/5*2, matrix, true);

            Bitmap circleBitmap = Bitmap.createBitmap(bitmap_size/5*2, bitmap_size/5*2, Bitmap.Config.ARGB_8888);
            Path path = new Path();
            // Radius width/5 is half the side, so only the centred disc is drawn and the rest of
            // the ARGB_8888 bitmap stays transparent.
            path.addCircle(circleBitmap.getWidth()/2.0f, circleBitmap.getHeight()/2.0f, bitmap_size/5, Path.Direction.CCW);
            Canvas canvas = new Canvas(circleBitmap);
            canvas.clipPath(path);
            canvas.drawBitmap(bitmap, 0, 0, null);

            return circleBitmap;

        } catch (IOException e) {
            Timber.d("createCircleThumbForDualfish failed");
        }

        return null;
    }

    /**
     * 画像をリサイズして小惑星画像を作成する
     */
    public static void generateLittlePlanet(final File source, int width, int height,
            final OnGenerateLittlePlanetListener listener) throws IOException {

        // Angles stay 0 without readable metadata; when XMP exists it alone is used, pitch as tilt
        // and roll as pan, and each EXIF angle applies only if it is present.
        double tilt = 0;
        double pan = 0;
        try {
            Xmp xmp = new XMPUtil(source).getXmp();
            if (xmp != null) {
                tilt = xmp.getPitchDegrees();
                pan = xmp.getRollDegrees();
            } else {
                OmniInfo info = new ExifReader(source).getOmniInfo();
                if (info != null) {
                    Double tiltValue = info.getElevationAngle();
                    Double panValue = info.getHorizontalAngle();

                    tilt = (tiltValue != null) ? tiltValue : tilt;
                    pan = (panValue != null) ? panValue : pan;
                }
            }
        } catch (ExifReadException e) {
            // unreadable metadata: keep the default angles
        }

        // Always 1024x512 whatever the file size, so the normalized positions from CoordinateUtil
        // become pixel indices within these dimensions.
        Bitmap sourceImage = getResizedImage(source, 1024);
        int srcWidth = sourceImage.getWidth();
        int srcHeight = sourceImage.getHeight();

        Bitmap dstImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        // Both angles are negated and the matrix is transposed once, then reused for every output
        // pixel.
        Matrix3 matrix3 = CoordinateUtil.getTiltMatrixStrict(-tilt, -pan).transpose();

        // Each output pixel is normalized to [0, 1) by the output size, projected, tilt corrected
        // and mapped to a source index; the whole loop, and the listener call after it, run on the
        // calling thread.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {

                // 表面からステレオグラフィック投影する
                Vector2 sourcePositionForLittlePlanet = CoordinateUtil.getSourcePositionForLittlePlanet(new Vector2(((double) x / width), ((double) y / height)), SKY_RATIO);

                // チルト補正
                Vector2 sourcePositionForTilt = CoordinateUtil.getSourcePositionForTilt(sourcePositionForLittlePlanet, matrix3);

                // 対応する座標を取得する
                int absolutePositionSrcX = CoordinateUtil.getAbsolutePosition(sourcePositionForTilt.getX(), srcWidth);
                int absolutePositionSrcY = CoordinateUtil.getAbsolutePosition(sourcePositionForTilt.getY(), srcHeight);

                // ピクセルを置き換える
                dstImage.setPixel(x, y, sourceImage.getPixel(absolutePositionSrcX, absolutePositionSrcY));
            }
        }

        listener.onCreate(source.getPath(), dstImage);
    }

    private static int loadR(int color) {
        return ((color >> 16) & 0xFF);
    }

    private static int loadG(int color) {
        return ((color >> 8) & 0xFF);
    }

    private static int loadB(int color) {
        return ((color) & 0xFF);
    }

    private static int loadA(int color) {
        // The unsigned shift keeps alpha in 0..255: 0xFF000000 gives 255, where a signed shift
        // would give -1.
        return (color >>> 24);
    }

    private static int makeArgb(int a, int r, int g, int b) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public static Bitmap getResizedImage(String imagePath, int original, int desired) {
        // Halving stops at or below desired; for original 5376 and desired 1024 the target goes
        // 2688, 1344, 672, so the step is 8. Original must be positive, as it is divided by the
        // target.
        int targetSize = original;
        while (targetSize > desired) {
            targetSize = targetSize / 2;
        }

        int extractSampling = original / targetSize;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = extractSampling;

        Bitmap extractedImage = BitmapFactory.decodeFile(imagePath, options);
        // Scaling to desired by desired/2 makes the result 2:1 even when the file is not.
        Bitmap image = Bitmap.createScaledBitmap(extractedImage, desired, desired / 2, true);

        return image;
    }

    public static Bitmap getResizedImage(File imageFile, int desired) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), options);
        int width = options.outWidth;

        int extractSampling = 1;
        if (width > desired) {
            // The step is width/desired rounded, and BitmapFactory rounds inSampleSize down to a
            // power of two: width 5376 and desired 1024 give 5.25, then 5, used as 4, decoding
            // 1344 wide before scaling to 1024x512.
            extractSampling = Math.round((float) width / desired);
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = extractSampling;

        Bitmap extractedImage = BitmapFactory.decodeFile(imageFile.getPath(), options);
        Bitmap image = Bitmap.createScaledBitmap(extractedImage, desired, desired / 2, true);

        return image;
    }

    /**
     * 画像のフォーマットが1:2であるかチェックする
     *
     * @param imageFile
     * @return boolean
     */
    public static boolean checkImageFormat(File imageFile) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), options);

        int width = options.outWidth;
        int height = options.outHeight;
        // Only an exact ratio passes: 5376x2688 is true, 5376x2689 is false. Unreadable bounds
        // come back as -1 by -1, a ratio of 1.0, so the result is false.
        if ((double) width / (double) height == 2.0) {
            return true;
        }

        return false;
    }

    /**
     * 画像のフォーマットが1:2であるかチェックする
     *
     * @param imageFile
     * @return boolean
     */
    public static boolean checkImageFormat(Context context, String imageFile) {

        File file = new File(imageFile);

        // Relative names resolve in the app's private files directory; getFileStreamPath throws
        // IllegalArgumentException if the name contains a path separator.
        if (!file.isAbsolute()) {
            file = context.getFileStreamPath(imageFile);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        int width = options.outWidth;
        int height = options.outHeight;
        if ((double) width / (double) height == 2.0) {
            return true;
        }

        return false;
    }

    public static boolean validateExifImage(String imageFilePath) throws IOException {

        try {
            File file = new File(imageFilePath);
            // This IOException is not caught by the handler below, so a missing file reaches the
            // caller.
            if (!file.exists()) {
                throw new IOException();
            }
            new ExifReader(file);
        } catch (ExifReadException e) {
            // Only a status with bit 0x80 set makes the file invalid; other read failures still
            // return true.
            if ((e.getStatus() & 0x80) == 0x80) {
                return false;
            }
        }

        return true;
    }
}

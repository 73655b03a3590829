/*
 * Abstract GL renderer base class that loads an image file as a bitmap sized to the device's GL
 * texture limit, and re-exports edited bitmaps to app-private storage. checkSphereImage runs
 * first: it reads orientation angles from the file's metadata and the pixel width from its header,
 * and stores these in protected fields that subclasses can use when they call getTextureBitmap.
 * getTextureBitmap queries GL_MAX_TEXTURE_SIZE, so it needs a current GL context on the calling
 * thread. export writes a JPEG and a second copy of the bitmap, then copies EXIF from the source
 * file onto the JPEG; exportForXMP then adds XMP data to a chosen file.
 */
package com.welnetec.theta.opengl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.welnetec.theta.eventlistener.OnTiltedImageListener;
import com.welnetec.theta.util.XMPUtil;
import com.welnetec.thetaplus.utils.AndroidBmpUtil;
import com.welnetec.thetaplus.utils.ExifReaderFactory;
import com.welnetec.thetaplus.utils.LocalImageFileNameUtil;
import com.galvitro.thetaexiflibrary.ExifReadException;
import com.galvitro.thetaexiflibrary.RawExifOperator;
import com.galvitro.thetaexiflibrary.entity.OmniInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

abstract class SphareImageRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "SphareImageRenderer";

    /**
     * Stays 0 unless checkSphereImage runs with auto set and the metadata supplies a value; a
     * missing value keeps whatever was stored before.
     */
    protected double viewElevationAngle = 0d;
    protected double viewHorizontalAngle = 0d;
    /**
     * Header width in pixels, set by checkSphereImage; BitmapFactory reports -1 here when the
     * header can't be decoded.
     */
    protected int viewOriginalWidth;
    /**
     * Set to true by startCpatureTiltedImage and never cleared in this class.
     */
    protected boolean isExport = false;
    protected File currentTextureFile;

    protected boolean isTextureChange = false;
    protected OnTiltedImageListener onTiltedImageListener = null;
    /**
     * 画像のテクスチャを読み込む際に大サイズ画像の対応
     * 端末ごとのgl limitにあわせて対応
     */
    protected Bitmap getTextureBitmap(final String assetImagePath, int imageOriginalWidth) {

        final int[] maxTextureSize = new int[1];
        // Needs a current GL context on this thread; without one the query does not report a real
        // limit.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

        int fraction = 0;
        int textureLimitMax = imageOriginalWidth;

        // 2で割っていくことで、テクスチャに適用できるようにする
        while (textureLimitMax > maxTextureSize[0]) {
            textureLimitMax = textureLimitMax / 2;
        }

        Bitmap image;
        BitmapFactory.Options opt;
        // テクスチャに適用するために縮小して読み込む
        if (textureLimitMax != 0) {
            fraction = imageOriginalWidth / textureLimitMax;
            opt = new BitmapFactory.Options();
            // With 5376 / 2688 the sample size is 2; BitmapFactory rounds sample sizes down to a
            // power of two.
            opt.inSampleSize = fraction;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            image = BitmapFactory.decodeFile(assetImagePath, opt);
        } else {
            opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            image = BitmapFactory.decodeFile(assetImagePath, opt);
        }

        // 元画像に戻す処理
        if (image != null) {
            // A fraction of 1 means the full width already fits, so the decoded bitmap is used as
            // is.
            if (fraction == 1) {
                return image;
            }

            int width = image.getWidth();
            // 画像の幅より小さくなるまでテクスチャ上限を半分にしていく
            int textureSize = maxTextureSize[0];
            // Continuing the example: decoded width 2688 halves 4096 to 2048, where the loop
            // stops, and doubling gives 4096.
            while (width <= textureSize) {
                textureSize = textureSize / 2;
            }
            // その2倍を取得
            textureSize *= 2;
            // 取得したサイズにリサイズした画像を返す
            image = Bitmap.createScaledBitmap(image, textureSize, textureSize / 2, true);
            return image;
        }
        // Reached when decodeFile fails, for example on an unreadable path.
        return null;
    }

    /**
     * 再エクスポートなので、EXIF等は維持した状態から再エクスポートする
     * @param context context
     * @param textureFile 再エクスポート前のtextureFile
     * @param bitmap 再エクスポートする画像
     * @return 再エクスポート後のファイル
     */
    public File export(Context context, File textureFile, Bitmap bitmap) {
        File file = null;
        File exifFile = null;
        FileOutputStream fos = null;

        try {
            // ローカルへのエクスポート
            Log.d(TAG, "exportFile() start");
            // Both output names come from the source file's name, so exporting the same source
            // twice writes to the same files.
            String exifFileName = LocalImageFileNameUtil.getFileNameForExif(textureFile.getName());
            String displayFileName = LocalImageFileNameUtil.getFileNameForDisplay(textureFile.getName());
            // The JPEG must be written and closed before the EXIF copy targets it. The stream is
            // closed right after compress, before the copy runs.
            fos = context.openFileOutput(exifFileName, Context.MODE_PRIVATE);

            // bitmapをローカルに書き込む
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, EXPORT_QUALITY, fos)) {
                fos.close();
                fos = null;
                File orginFile = textureFile;
                exifFile = new File(context.getFilesDir(), exifFileName);
                file = new File(context.getFilesDir(), displayFileName);

                // A second copy of the same bitmap under the display name; this is the file the
                // method returns.
                AndroidBmpUtil.save(bitmap, file.getAbsolutePath());

                // Exifコピー
                RawExifOperator reop = new RawExifOperator(orginFile);
                // EXIF is copied from the untouched source onto the freshly written JPEG, and then
                // MakerNote is removed from that copy only.
                reop.copyExifTo(exifFile);

                // MakerNote削除
                reop = new RawExifOperator(exifFile);
                reop.clearMakerNote();
            }
        } catch (IOException e) {
            Log.d("FileExportTask", "File export failed.", e);
            e.printStackTrace();
            if (exifFile != null) {
                exifFile.delete();
            }
            if (file != null) {
                file.delete();
                file = null;
            }
        } catch (ExifReadException e) {
            Log.e("FileExportTask", "Exif or XMP error. but go through...", e);
            e.printStackTrace();
        } finally {
            // The stream is still open here only when compress failed or an exception came before
            // the close after compress.
            if (null != fos) {
                try {
                    fos.flush();
                    fos.close();
                    fos = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file;
    }

    /**
     * Must run before a subclass loads the texture, because viewOriginalWidth and
     * currentTextureFile are set here.
     */
    protected void checkSphereImage(File texturefile , boolean auto) {
        if (auto) {
            try {
                OmniInfo omniInfo = ExifReaderFactory.create(texturefile).getOmniInfo();
                if (omniInfo != null) {
                    Double elevationAngle = omniInfo.getElevationAngle();
                    Double horizontalAngle = omniInfo.getHorizontalAngle();
                    if (elevationAngle != null) {
                        viewElevationAngle = elevationAngle.doubleValue();

                    }
                    if (horizontalAngle != null) {
                        viewHorizontalAngle = horizontalAngle.doubleValue();
                    }
                }
            } catch (ExifReadException e) {
            } catch (IOException e) {
            }
        }

        // viewOriginalWidthを事前に引数の解像度で更新しておく
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Reads only the image header, so no pixel memory is allocated for a large file.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(texturefile.getPath(), opt);
        viewOriginalWidth = opt.outWidth;
        currentTextureFile = texturefile;
    }

    /**
     * Only stores the listener and raises the flag; acting on them is left to subclasses.
     */
    public void startCpatureTiltedImage(OnTiltedImageListener listener) {
        isExport = true;
        onTiltedImageListener = listener;

    }

    private static final int EXPORT_QUALITY = 100;

    protected static final float DEFAULT_COLOR_RED = 0f;
    protected static final float DEFAULT_COLOR_GREEN = 0f;
    protected static final float DEFAULT_COLOR_BLUE = 0f;
    protected static final float DEFAULT_COLOR_ALPHA = 1f;

    /**
     * 書き出し時にxmp情報を付加する
     */
    public static void exportForXMP(Context context, File file) {
        String appVersion = "";
        try {
            // Falls back to an empty version string when the package lookup fails.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            appVersion = "";
        }

        try {
            // Failures are logged and not thrown, so the caller can't tell whether XMP was
            // written.
            XMPUtil xmpUtil = new XMPUtil(file);
            xmpUtil.resetPitchAndRoll(); //　Pitch , roll の値を初期化
            xmpUtil.addXMP(file, appVersion);
        } catch (IOException e) {
            Log.d("FileExportTask", "File export failed.", e);
        } catch (ExifReadException e) {
            Log.e("FileExportTask", "Exif or XMP error. but go through...", e);
        }
    }
}

/*
 * Base for sphere-image renderers: it probes GL limits when the surface is created, validates an
 * image file and reads its initial view angles, and builds textures from the image.
 * onSurfaceCreated sets maxWidth and isMultiTexture, which getTextureBitmap and isTextureReduction
 * read later, so it must run first. changeTexture runs checkSphereImage, which fills the angle
 * fields and viewOriginalWidth, and raises isTextureChange only when the image passes. Subclasses
 * supply the remaining GLSurfaceView.Renderer callbacks.
 */
package com.galvitro.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.galvitro.entity.Xmp;
import com.galvitro.eventlistener.OnCreateThumbBitmapListener;
import com.galvitro.thetaexiflibrary.ExifReadException;
import com.galvitro.thetaexiflibrary.ExifReader;
import com.galvitro.thetaexiflibrary.entity.OmniInfo;
import com.galvitro.util.ImageUtility;
import com.galvitro.util.XMPUtil;

import java.io.File;
import java.io.IOException;
import java.util.zip.DataFormatException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import timber.log.Timber;
import com.galvitro.opengl.Texture;

public abstract class SphereImageRenderer implements GLSurfaceView.Renderer {
    protected File currentTextureFile;
    protected onCreateListener onCreateListener;
    protected double viewElevationAngle = 0;
    protected double viewHorizontalAngle = 0;
    protected double mInitialPitchDegrees = 0;
    protected double mInitialRollDegrees = 0;
    protected double mInitialHeadingDegrees = 0;
    protected double mInitialFOVDegrees = 0;
    protected double mInitialDolly = 0;
    protected boolean isTextureChange = false;
    protected boolean isMultiTexture = true;
    protected int[] maxWidth = new int[1];
    protected int viewOriginalWidth;
    protected static final int BORDER_WIDTH_SIZE_MULTI_TEXTURE = 4096;
    protected static final int BORDER_WIDTH_SIZE_SINGLE_TEXTURE = 2048;
    protected static final int THETA_S_MAX_RESOLUTION = 5376;
    protected OnCreateThumbBitmapListener onCreateThumbBitmapListener = null;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        onSurfaceCreated();
    }

    protected void onSurfaceCreated() {
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxWidth, 0);
        Timber.i("Max texture size is %d", maxWidth[0]);

        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        // Multi-texture needs a maximum texture size of at least 4096 and the non-power-of-two
        // extension; otherwise getTextureBitmap caps the image at the device maximum.
        if (maxWidth[0] >= BORDER_WIDTH_SIZE_MULTI_TEXTURE && extensions.indexOf("GL_OES_texture_npot") != -1) {
            isMultiTexture = true;
            Timber.i("MultiTexture Texture is OK!");
        } else {
            isMultiTexture = false;
            Timber.i("MultiTexture Texture is not support");
        }
    }

    //Initialize yaw/pitch/roll
    protected void checkSphereImage(File textureFile) throws DataFormatException {

        // Reset first so values from a previously checked image never carry over when the new file
        // lacks metadata.
        mInitialPitchDegrees = 0;
        mInitialRollDegrees = 0;
        mInitialHeadingDegrees	= 0;
        mInitialFOVDegrees = 0;
        mInitialDolly = 0;
        viewElevationAngle = 0;
        viewHorizontalAngle = 0;

        // Metadata read failures are swallowed, leaving the zeros set above; the size check below
        // still runs.
        try {
            XMPUtil xmpUtil = new XMPUtil(textureFile);
            Xmp xmp = xmpUtil.getXmp();

            // XMP supplies all initial values; without it only the elevation and horizontal angles
            // come from Exif, and each stays 0 when absent.
            if (xmp != null) {
                mInitialPitchDegrees = xmp.getInitialPitchDegrees();
                mInitialRollDegrees = xmp.getInitialRollDegrees();
                mInitialHeadingDegrees	= xmp.getInitialHeadingDegrees();
                mInitialFOVDegrees = xmp.getInitialFOVDegrees();
                mInitialDolly = xmp.getInitialDolly();
                viewElevationAngle = xmp.getPitchDegrees();
                viewHorizontalAngle = xmp.getRollDegrees();
            } else {
                ExifReader exifReader = new ExifReader(textureFile);
                OmniInfo omniInfo = exifReader.getOmniInfo();

                if(omniInfo != null){
                    Double elevationAngle = omniInfo.getElevationAngle();
                    Double horizontalAngle = omniInfo.getHorizontalAngle();

                    if(elevationAngle != null){
                        viewElevationAngle = elevationAngle;
                    }

                    if(horizontalAngle != null){
                        viewHorizontalAngle = horizontalAngle;
                    }
                }
            }
        } catch (ExifReadException | IOException e) {
            // No exif info
        }

        // an equirectangular image must be twice as wide as it is high
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(textureFile.getPath(), options);
        // The ratio must equal 2.0 exactly: 5376x2688 passes, 5376x2689 throws, and on throw
        // currentTextureFile and viewOriginalWidth keep their earlier values.
        if( (double)options.outWidth/(double)options.outHeight != 2.0) {
            throw new DataFormatException();
        }

        viewOriginalWidth = options.outWidth;

        currentTextureFile = textureFile;
    }

    protected Bitmap getTextureBitmap(String path, int maxTextureWidth) {
        Bitmap bitmap;

        // In multi-texture mode the resizer gets THETA_S_MAX_RESOLUTION as its limit when the
        // requested width exceeds it, else the file is decoded whole; in single mode the limit is
        // the GL maximum.
        if (isMultiTexture) {
            // Limit the width to the THETA S maximum resolution
            if (maxTextureWidth > THETA_S_MAX_RESOLUTION) {
                bitmap = ImageUtility.getResizedImage(path, maxTextureWidth, THETA_S_MAX_RESOLUTION);

            } else {
                bitmap = BitmapFactory.decodeFile(path, null);
            }
        } else {
            bitmap = ImageUtility.getResizedImage(path, maxTextureWidth, maxWidth[0]);
        }

        return bitmap;
    }

    public void changeTexture(File textureFile) throws IOException, DataFormatException {

        // Assigned before the check, so after a DataFormatException the field already points at
        // the rejected file while isTextureChange is not raised.
        currentTextureFile = textureFile;
        checkSphereImage(textureFile);

        isTextureChange = true;
    }

    public boolean isTextureReduction() {
        // True when the image is wider than GL_MAX_TEXTURE_SIZE, e.g. 5376 against 4096;
        // meaningful only after onSurfaceCreated and a passing checkSphereImage.
        return viewOriginalWidth > maxWidth[0];
    }

    public boolean isMultiTexture() {
        return isMultiTexture;
    }

    /**
     * Refreshes only the initial fields from XMP; without XMP or on a read error they keep their
     * previous values, and the view angles are untouched.
     */
    public void updateInitial(File textureFile) {

        try {
            XMPUtil xmpUtil = new XMPUtil(textureFile);
            Xmp xmp = xmpUtil.getXmp();
            if (xmp != null) {
                mInitialPitchDegrees = xmp.getInitialPitchDegrees();
                mInitialRollDegrees = xmp.getInitialRollDegrees();
                mInitialHeadingDegrees	= xmp.getInitialHeadingDegrees();
                mInitialFOVDegrees = xmp.getInitialFOVDegrees();
                mInitialDolly = xmp.getInitialDolly();
            }
        } catch (ExifReadException | IOException e) {
        }
    }

    public void setOnCreateListener(onCreateListener onCreateListener) {
        this.onCreateListener = onCreateListener;
    }

    public interface onCreateListener {
        void onCreate(boolean result);
    }

    /**
     * Splits the image into left and right halves on texture units 0 and 1, so it must run on the
     * GL thread; an odd width such as 4097 yields two 2048-wide halves and drops the last column.
     */
    protected Texture[] createMultiTexture(Bitmap bitmap) {
        Texture[] textureArray = new Texture[2];

        Bitmap bitmapForLeftEye = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, bitmap.getHeight());
        Bitmap bitmapForRightEye = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2, 0, bitmap.getWidth() / 2, bitmap.getHeight());

        textureArray[0] = new Texture(bitmapForLeftEye, GLES20.GL_TEXTURE0);
        textureArray[1] = new Texture(bitmapForRightEye, GLES20.GL_TEXTURE1);

        // The Texture constructors have already uploaded the pixels, so the halves can be
        // recycled; the source bitmap remains the caller's.
        bitmapForLeftEye.recycle();
        bitmapForRightEye.recycle();
        return textureArray;
    }
}

/*
 * Displays a spherical image in OpenGL: it builds sphere models from the current texture file when
 * the GL surface is created, then redraws them every frame from a shared SightPosition that
 * gesture and fling calls keep changing. onDrawFrame also handles one-shot requests raised by
 * flags, such as swapping the texture or capturing a thumbnail, and each request uses up a whole
 * frame in place of normal drawing. A separate path copies an image into app-private storage and
 * stamps the current view into its XMP so the image later opens at that view.
 */
package com.galvitro.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.activity.ThetaBaseActivity;
import com.galvitro.entity.Xmp;
import com.galvitro.eventlistener.OnCreateThumbBitmapListener;
import com.galvitro.impl.ThumbnailMakerInterface;
import com.galvitro.opengl.model.MultiTextureModel;
import com.galvitro.opengl.model.SphereModel;
import com.galvitro.spherelibrary.values.SplitPattern;
import com.galvitro.thetaexiflibrary.ExifReadException;
import com.galvitro.util.XMPUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import timber.log.Timber;
import com.galvitro.opengl.Texture;
import com.welnetec.theta.opengl.GLESutil;
import com.welnetec.theta.opengl.OpenGLException;

public class OpenGLRenderer extends SphereImageRenderer implements ThumbnailMakerInterface {

    /**
     * Side length passed to sphereModel.createCaptureData when a thumbnail for posting is
     * requested.
     */
    private static final int THUMB_FOR_POST_SIDE_LENGTH = 210;

    /**
     * Single view state read by every model's setCameraAndAngle, so gestures, flings and the
     * stored initial view all act on this object.
     */
    private final SightPosition sight = new SightPosition();
    private SplitPattern splitPattern = SplitPattern.FullScreen;

    private int viewportWidth;
    private int viewportHeight;

    private SphereModel sphereModel;
    private MultiTextureModel multiTextureModel;
	protected boolean isCreateThumbForPost = false;

    public OpenGLRenderer() {
    }


    public void setupForView(File imageFile,float gestureModifier) throws IOException, DataFormatException {
        checkSphereImage(imageFile);
        setGestureModifier(gestureModifier);
    }

    public void setGestureModifier(float gestureModifier) {
        sight.setGestureModifier(gestureModifier);
    }

    public void setCameraX(float x) {
        sight.addYaw(x);
    }

    public void setCameraY(float y) {
        sight.addPitch(y);
    }

    public void setFlingX(float x) {
        sight.setFlingX(x);
    }

    public void setFlingY(float y) {
        sight.setFlingY(y);
    }

    public void stopFling() {
        sight.stopFling();
    }

    public void setAngle(float angle) {
        sight.setAngle(angle);
    }

    public float getAngle() {
        return sight.getAngle();
    }

    @Override
    public SightPosition getSight() {
        return sight;
    }

    /**
     * True only when a nonzero initial pitch is stored; initCamera sets it back to zero.
     */
    public boolean isFirstView() {
        return mInitialPitchDegrees != 0;
    }

    /**
     * Clears the sight and zeroes all stored initial angles, so the next onSurfaceCreated takes
     * the default branch and lets the sight compute its own camera.
     */
    public void initCamera() {
        sight.clearSight();
        mInitialPitchDegrees = 0;
        mInitialRollDegrees = 0;
        mInitialHeadingDegrees = 0;
        mInitialFOVDegrees = 0;
        mInitialDolly = 0;
    }

    public void setSplitPattern(SplitPattern splitPattern) {
        this.splitPattern = splitPattern;
    }

    public SplitPattern getSplitPattern() {
        return splitPattern;
    }



    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl,config);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Both pitch and heading must be zero to use the sight's defaults; if either is nonzero,
        // all four stored values, including dolly and field of view, replace the sight's state.
        if(mInitialPitchDegrees == 0 && mInitialHeadingDegrees == 0){
            sight.updateCameraAngleAndPosition();
        }else{
            sight.setPitch((float)mInitialPitchDegrees);
            sight.setYaw((float)mInitialHeadingDegrees);
            sight.setCameraZ((float)mInitialDolly);
            sight.setCameraAngle((float)mInitialFOVDegrees);
        }

        Bitmap bitmap = getTextureBitmap(currentTextureFile.getPath(), viewOriginalWidth);
        try {

            // In multi-texture mode sphereModel is still built, from a 2048x1024 copy, because
            // onDrawFrame returns early while it is null and thumbnails are always captured from
            // it.
            if(isMultiTexture) {
                Texture[] textures = createMultiTexture(bitmap);
                multiTextureModel = new MultiTextureModel(textures, viewElevationAngle, viewHorizontalAngle);
                sphereModel = new SphereModel(Bitmap.createScaledBitmap(bitmap, 2048, 1024, true), viewElevationAngle, viewHorizontalAngle);
            }else{
                sphereModel = new SphereModel(bitmap,viewElevationAngle,viewHorizontalAngle);
            }

            if(onCreateListener != null){
                onCreateListener.onCreate(isMultiTexture);
            }

            sphereModel.setCameraAndAngle(sight);
            // The models are built before this line, and in multi-texture mode sphereModel holds
            // its own scaled copy.
            bitmap.recycle();
        } catch (OpenGLException|IOException e) {
            Timber.e(e, "Failed to create model");
        }
    }


    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
        GLESutil.changeViewPort(width, height);
    }



    @Override
    public void onDrawFrame(GL10 gl) {
        GLESutil.clearView();

        if (sphereModel == null) {
            return;
        }

        // A texture swap takes up the whole frame: the fling is stopped, the models get the new
        // tilt and bitmap, and nothing else is drawn until the next frame.
        if(isTextureChange) {
            isTextureChange = false;
            stopFling();

            Bitmap bitmap = getTextureBitmap(currentTextureFile.getPath(), viewOriginalWidth);
            if(isMultiTexture) {
                multiTextureModel.setTiltAngle(viewElevationAngle,viewHorizontalAngle);
                multiTextureModel.changeTexture(bitmap);
                sphereModel.setTiltAngle(viewElevationAngle,viewHorizontalAngle);
                sphereModel.changeTexture(Bitmap.createScaledBitmap(bitmap, 2048, 1024, true));
            }else {
                sphereModel.setTiltAngle(viewElevationAngle,viewHorizontalAngle);
                sphereModel.changeTexture(bitmap);
            }

            if(onCreateListener != null){
                onCreateListener.onCreate(isMultiTexture);
            }
            bitmap.recycle();
            return;
        }

        // Cleared before the capture so the request runs once; this frame hands sphereModel's
        // capture to the listener and draws nothing after the clear.
        if (isCreateThumbForPost) {
            isCreateThumbForPost = false;
            onCreateThumbBitmapListener.onCreate(sphereModel.createCaptureData(THUMB_FOR_POST_SIDE_LENGTH));
            return;
        }

        // Camera update and fling are applied once per frame, before any pane is drawn, so in
        // two-pane mode both panes show the same view.
        sight.updateCameraAngleAndPosition();
        sight.applyFling();

        switch (splitPattern) {
            case FullScreen:
                GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
                drawSphere(viewportWidth, viewportHeight);
                break;
            case VRFullScreen:
                GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
                drawSphere(viewportWidth, viewportHeight);
                break;
            case VRTwoPane:
                // Integer division leaves one column unused when the width is odd, for example
                // 1081 gives two 540-pixel panes.
                int paneWidth = viewportWidth / 2;
                GLES20.glViewport(0, 0, paneWidth, viewportHeight);
                drawSphere(paneWidth, viewportHeight);
                GLES20.glViewport(paneWidth, 0, paneWidth, viewportHeight);
                drawSphere(paneWidth, viewportHeight);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    private void drawSphere(int paneWidth, int viewportHeight) {
        if(isMultiTexture) {
            multiTextureModel.setCameraAndAngle(sight);
            multiTextureModel.draw(paneWidth, viewportHeight);
            // Keeps sphereModel's camera in step with what is shown, even though only the
            // multi-texture model is drawn, since thumbnail capture goes through sphereModel.
            sphereModel.setCameraAndAngle(sight);
        }else{
            sphereModel.setCameraAndAngle(sight);
            sphereModel.draw(paneWidth, viewportHeight);
        }
    }

    @Override
    public void startCreateThumbForPost(OnCreateThumbBitmapListener onCreateThumbBitmapListener) {
        isCreateThumbForPost = true;
        this.onCreateThumbBitmapListener = onCreateThumbBitmapListener;
    }

    @Override
    public File designateComposition(
            ThetaBaseActivity activity, SightPosition sight, File file) throws IOException {

        // The copy always goes to the same private file name, so each call overwrites the previous
        // copy.
        File createdFile = copyDesignatingComposition(activity, file);
        if (createdFile == null) {
            // The user sees a generic error toast and the caller still gets an IOException.
            Toast.makeText(
                    activity.getApplicationContext(),
                    activity.getString(R.string.general_error_occurred),Toast.LENGTH_LONG
            ).show();
            throw new IOException();
        }

        //write xmp
        try {
            XMPUtil xmpUtil = new XMPUtil(createdFile);
            Xmp xmp = xmpUtil.getXmp();
            // An existing XMP block is reused, so only the initial view degrees change, and a
            // fresh Xmp is used when the file has none.
            if (xmp == null) {
                xmp = new Xmp();
            }
            // Uses the sight passed in, not this renderer's own field.
            xmp.setInitialViewDegrees(sight);
            xmpUtil.writeXMP(createdFile, xmp);
        } catch (ExifReadException e) {
            Timber.d(e, "failed to write xmp");
        }
        return createdFile;
    }

    private File copyDesignatingComposition(ThetaBaseActivity activity, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            outputStream = new BufferedOutputStream(activity.openFileOutput("designatedCompositionfile.jpg",
                    activity.MODE_PRIVATE));
            int fileLength;
            byte[] bytes = new byte[4096];
            // read returns -1 at end of stream, and only the fileLength bytes it filled are
            // written, so a final short chunk is not padded.
            while ((fileLength = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, fileLength);
            }
            outputStream.flush();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Timber.d(e, "failed to close InputStream");
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Timber.d(e, "failed to close outStream");
                }
            }
        }
        return activity.getFileStreamPath("designatedCompositionfile.jpg");
    }

}

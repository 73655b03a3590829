package com.galvitro.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.galvitro.eventlistener.OnPreviewErrorListener;
import com.galvitro.opengl.model.FullScreenPreviewSphereModel;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.eventlistener.PreviewEventListener;
import com.welnetec.theta.opengl.GLESutil;
import com.welnetec.theta.opengl.OpenGLException;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import timber.log.Timber;

/**
 * Shows the camera's live preview on the whole view as a sphere seen from the given sight: each
 * frame draws the newest preview frame (a JPEG from the camera's stream) as the sphere's texture.
 */
public class FullScreenPreviewRenderer implements GLSurfaceView.Renderer, PreviewEventListener {

    private final SightPosition sight;
    private final Object frameLock = new Object();
    private byte[] frameData;
    private boolean hasTexture;
    private FullScreenPreviewSphereModel model;
    private OnPreviewErrorListener previewErrorListener;
    private int viewportWidth;
    private int viewportHeight;

    public FullScreenPreviewRenderer(final SightPosition sight) {
        this.sight = sight;
    }

    public void setPreviewErrorListener(final OnPreviewErrorListener listener) {
        previewErrorListener = listener;
    }

    @Override
    public void onGetFrameData(final byte[] data) {
        setFrameData(data);
    }

    @Override
    public void onError(final String errorMessage, final Exception e) {
        // As the preview surface view: only a lost connection ends the preview.
        if (e instanceof ThetaIOException && previewErrorListener != null) {
            previewErrorListener.onError();
        }
    }

    @Override
    public void onCaptureModeChange(final String captureMode) {
        if (previewErrorListener != null) {
            previewErrorListener.onCaptureModeChange(captureMode);
        }
    }

    /**
     * Keeps only the newest frame: one that comes before the next draw replaces the one before.
     */
    public void setFrameData(final byte[] data) {
        synchronized (frameLock) {
            frameData = data;
        }
    }

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        sight.updateCameraAngleAndPosition();
        try {
            model = new FullScreenPreviewSphereModel(0, 0);
            hasTexture = false;
        } catch (IOException | OpenGLException e) {
            Timber.e(e, "Failed to create the preview model");
            model = null;
            if (previewErrorListener != null) {
                previewErrorListener.onError();
            }
        }
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        viewportWidth = width;
        viewportHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(final GL10 gl) {
        GLESutil.clearView();
        if (model == null) {
            return;
        }

        final byte[] data;
        synchronized (frameLock) {
            data = frameData;
            frameData = null;
        }
        if (data != null) {
            final Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
            // A frame that does not decode is dropped; the last good one stays on the sphere.
            if (frame != null) {
                model.changeTexture(frame);
                frame.recycle();
                hasTexture = true;
            }
        }
        if (!hasTexture) {
            return;
        }

        sight.updateCameraAngleAndPosition();
        sight.applyFling();
        model.updateMatrix(sight, 0, viewportWidth, viewportHeight);
        model.draw(viewportWidth, viewportHeight);
    }
}

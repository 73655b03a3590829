/*
 * Adds an offscreen pass to the YUV-to-RGB renderer. When rotation data is given, the base class
 * draws the frame while mFrameBuffer, built around mRenderingTexture at output size, is enabled.
 * The finished texture then goes to the Tilter along with the rotation vector and timestamp, or a
 * rotation index. The base initialize must run before any draw, and release frees the base program
 * and textures before this class's texture, frame buffer and tilter.
 */
package com.galvitro.converterlibrary.view;

import android.opengl.GLES20;

import com.galvitro.converterlibrary.utils.FrameBuffer;
import com.galvitro.converterlibrary.utils.GLESUtils;
import com.galvitro.converterlibrary.utils.QuaternionSensorData;
import com.galvitro.converterlibrary.utils.Texture;
import com.galvitro.converterlibrary.utils.Tilter;
import com.galvitro.converterlibrary.utils.Vector3;
import com.galvitro.providerlibrary.common.values.VideoTopBottomCorrection;

import java.nio.Buffer;

import timber.log.Timber;

public class BufferTextureRendereEqui extends BufferTextureRenderer {
    /**
     * Uses texture unit 3, apart from units 0 and 1 that the base class fills with the Y and UV
     * uploads.
     */
    private Texture mRenderingTexture = new Texture(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE3);
    private FrameBuffer mFrameBuffer;
    private Tilter mTilter;

    /**
     * Input size sizes the base upload textures, and output size sizes the offscreen target whose
     * texture the tilter receives.
     */
    public BufferTextureRendereEqui(int inputWidth, int inputHeight, int outputWidth, int outputHeight, boolean is4k, VideoTopBottomCorrection videoTopBottomCorrection) {
        super(inputWidth, inputHeight);
        mFrameBuffer = new FrameBuffer(outputWidth, outputHeight, mRenderingTexture);
        mTilter = new Tilter(is4k, false, false, videoTopBottomCorrection);
    }
    /**
     * Same offscreen setup, but the tilter is built from quaternion sensor data instead of the
     * flags.
     */
    public BufferTextureRendereEqui(int inputWidth, int inputHeight, int outputWidth, int outputHeight, QuaternionSensorData sensorData) {
        super(inputWidth, inputHeight);
        mFrameBuffer = new FrameBuffer(outputWidth, outputHeight, mRenderingTexture);
        mTilter = new Tilter(sensorData);
    }

    @Override
    protected void loadProgram() {
        super.loadProgram();
    }

    @Override
    protected void perpareAttributes() {
        super.perpareAttributes();
    }

    @Override
    public void release() {
        super.release();
        mRenderingTexture.release();
        mFrameBuffer.release();
        mTilter.release();
    }

    @Override
    public void drawFrame(Buffer buffer, Vector3 rotationVector, double timestamps) {
        GLESUtils.checkGlError("onDrawFrame start");
        // With no rotation vector the frame goes straight to the currently bound target and no
        // tilt pass runs.
        if (rotationVector == null) {
            super.drawFrame(buffer, null, timestamps);
        } else {
            if (mFrameBuffer != null) {
                mFrameBuffer.enable();
            }

            super.drawFrame(buffer, rotationVector, timestamps);

            // Waits for the offscreen draw to complete so the texture is fully written before
            // Tilter reads it.
            GLES20.glFinish();
            Timber.d("draw finished");

            if (mFrameBuffer != null) {
                mFrameBuffer.disable();

                Timber.d("tilt = [%f, %f, %f]", rotationVector.getX(), rotationVector.getY(), rotationVector.getZ());

                mTilter.tilt(mRenderingTexture, rotationVector, timestamps);

                Timber.d("tilt finished");
            }

            GLES20.glFinish();
        }
    }

    @Override
    public void drawFrame(Buffer buffer, int rotationVectorIndex) {
        GLESUtils.checkGlError("onDrawFrame start");

        if (mFrameBuffer != null) {
            mFrameBuffer.enable();
        }

        super.drawFrame(buffer, rotationVectorIndex);

        GLES20.glFinish();
        Timber.d("draw finished");

        if (mFrameBuffer != null) {
            mFrameBuffer.disable();

            // Unlike the vector overload there is no direct-draw path, so the tilter always gets
            // the index when mFrameBuffer is set.
            mTilter.tilt(mRenderingTexture, rotationVectorIndex);

            Timber.d("tilt finished");
        }

        GLES20.glFinish();
    }
}

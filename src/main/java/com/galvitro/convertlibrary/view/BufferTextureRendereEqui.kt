/*
 * Draws a YUV frame with the base renderer into an offscreen frame buffer of the target size. It
 * then passes that buffer's texture and the frame index to a Tilter built from the quaternion
 * data.
 */
package com.galvitro.convertlibrary.view

import android.opengl.GLES20

import com.galvitro.convertlibrary.utils.FrameBuffer
import com.galvitro.convertlibrary.utils.GLESUtils.checkGlError
import com.galvitro.convertlibrary.utils.Texture
import com.galvitro.convertlibrary.utils.Tilter
import com.galvitro.exiflibrary.correction.QuaternionSensorData

import java.nio.Buffer

class BufferTextureRendereEqui(
    inputWidth: Int,
    inputHeight: Int,
    targetWidth: Int,
    targetHeight: Int,
    quaternionData: QuaternionSensorData
) : BufferTextureRenderer(
    inputWidth = inputWidth,
    inputHeight = inputHeight
) {
    /**
     * Passing GL_TEXTURE3 keeps clear of units 0 and 1, which the base class binds to the Y and UV
     * planes on every frame.
     */
    private val renderingTexture = Texture(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE3)
    private val frameBuffer = FrameBuffer(targetWidth, targetHeight, renderingTexture)
    private val tilter = Tilter(quaternionData)

    override fun drawFrame(buffer: Buffer, frameIndex: Int) {
        checkGlError("onDrawFrame start")

        frameBuffer.enable()
        super.drawFrame(buffer, frameIndex)

        // glFinish blocks until the GPU has completed the pass, so the log line marks real
        // completion before the frame buffer is switched off.
        GLES20.glFinish()
        timber.log.Timber.d("draw finished")

        frameBuffer.disable()

        // The texture handed over here is the one frameBuffer was built around, so it holds what
        // super.drawFrame just drew.
        tilter.tilt(renderingTexture, frameIndex)
        timber.log.Timber.d("tilt finished")
        GLES20.glFinish()
    }

    override fun release() {
        super.release()
        renderingTexture.release()
        frameBuffer.release()
        tilter.release()
    }
}

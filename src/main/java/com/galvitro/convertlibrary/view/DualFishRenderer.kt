/*
 * Adapts DualFishEyeToEquirectangularModel to ConverterInterface. drawFrame stores the
 * SurfaceTexture and copies its transform, and draw then stitches the current texture into
 * stitchingFramebuffer. The stitched result goes to tilter together with a tilt matrix looked up
 * for the current frame, and surfaceCreated runs prepareDraw.
 */
package com.galvitro.convertlibrary.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES20

import com.galvitro.convertlibrary.utils.ConverterInterface
import com.galvitro.exiflibrary.dualfish.accelsensor.AccelSensorStreamEmbedded
import com.galvitro.exiflibrary.dualfish.common.UVMappingBuffers
import com.galvitro.mathlibrary.opengl.exception.GLException
import com.galvitro.spherelibrary.dualfish.DualFishEyeToEquirectangularModel

import java.io.IOException

class DualFishRenderer @Throws(GLException::class) constructor(
    tiltInfo: AccelSensorStreamEmbedded,
    context: Context,
    width: Int,
    aUVMappingBuffers: UVMappingBuffers,
    bUVMappingBuffers: UVMappingBuffers,
    isDrawToContext: Boolean
) : DualFishEyeToEquirectangularModel(
    tiltInfo,
    context,
    width,
    aUVMappingBuffers,
    bUVMappingBuffers,
    isDrawToContext
), ConverterInterface {

    companion object {
        /**
         * createForContext always passes isDrawToContext = true, while the constructor lets the
         * caller choose.
         */
        @Throws(IOException::class, GLException::class)
        fun createForContext(
            context: Context,
            width: Int,
            aUVMappingBuffers: UVMappingBuffers,
            bUVMappingBuffers: UVMappingBuffers,
            accelSensorStreamEmbedded: AccelSensorStreamEmbedded
        ) = DualFishRenderer(
            accelSensorStreamEmbedded,
            context,
            width,
            aUVMappingBuffers,
            bUVMappingBuffers,
            isDrawToContext = true
        )
    }

    override fun draw(projectionMatrix: FloatArray, modelMatrix: FloatArray) {
        // When there is no texture, the call draws nothing.
        texture?.let {
            GLES20.glViewport(0, 0, stitchingFramebuffer.width, stitchingFramebuffer.height)
            stitchingFramebuffer.enable()
            stitcher.stitch(it, stMatrix)
            stitchingFramebuffer.disable()

            // tilt
            GLES20.glViewport(0, 0, destWidth, destWidth shr 1)
            // Multiplying before dividing by 1000 keeps precision: a count of 1500 at a base rate
            // of 30 gives 45. This local shadows the inherited frameIndex.
            val frameIndex = frameIndex.get() * tiltInfo.getBaseRate() / 1000
            val matrix = tiltInfo.acquireTiltMatrix(
                frameIndex,
                -1,
                0
            )
            tilter.tilt(stitched, matrix)
        }
    }

    override fun surfaceCreated() {
        prepareDraw()
    }

    override fun drawFrame(surfaceTexture: SurfaceTexture) {
        this.surfaceTexture = surfaceTexture
        // getTransformMatrix fills stMatrix, which draw passes to stitcher.stitch; the two arrays
        // handed to draw are new ones.
        surfaceTexture.getTransformMatrix(stMatrix)
        draw(FloatArray(16), FloatArray(16))
    }

    /**
     * -1 stands for no texture.
     */
    override fun getTextureId() = texture?.textureId ?: -1
}

/*
 * Converts a dual-fisheye video stream into a tilt-corrected equirectangular image. prepareDraw
 * creates an external OES texture with a SurfaceTexture and Surface for a producer to write into.
 * Each draw first latches a new frame if one has arrived, then stitches it into a framebuffer
 * whose color target is the stitched texture. Tilter then renders that texture using a tilt matrix
 * taken from the sensor stream at the current frame position. Construction calls GL, so it needs a
 * current GL context.
 */
package com.galvitro.spherelibrary.dualfish

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.view.Surface

import com.galvitro.exiflibrary.dualfish.accelsensor.AccelSensorStreamEmbedded
import com.galvitro.exiflibrary.dualfish.common.UVMappingBuffers
import com.galvitro.mathlibrary.math.ArrayExtension.makeFloatBuffer
import com.galvitro.mathlibrary.math.Matrix3
import com.galvitro.mathlibrary.opengl.exception.GLException
import com.galvitro.spherelibrary.common.BaseModel
import com.galvitro.spherelibrary.common.FrameBufferObject
import com.galvitro.spherelibrary.common.Texture
import com.galvitro.spherelibrary.common.VideoModelInterface

import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

open class DualFishEyeToEquirectangularModel @Throws(GLException::class) constructor(
    protected val tiltInfo: AccelSensorStreamEmbedded,
    context: Context,
    width: Int,
    aUVMappingBuffers: UVMappingBuffers,
    bUVMappingBuffers: UVMappingBuffers,
    isDrawToContext: Boolean
) : BaseModel(), VideoModelInterface {
    var frameIndex = AtomicInteger()
    var isUpdateTexture = AtomicBoolean(false)
    var texture: Texture? = null
    var isFrameAvailable = AtomicBoolean(false)
    /**
     * Kotlin runs this initializer before the init block, so both mapping buffers are converted
     * before the tilter and framebuffers exist.
     */
    protected var stitcher:DualFishStitcher
            = DualFishStitcher(context, convertBuffers(aUVMappingBuffers), convertBuffers(bUVMappingBuffers))
    protected var tilter: Tilter
    protected val stitched: Texture
    protected val stMatrix = FloatArray(16)
    protected val destWidth: Int
    protected var stitchingFramebuffer: FrameBufferObject
    private var destFramebuffer: FrameBufferObject?
    var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    override fun getVideoSurfaceTexture(): SurfaceTexture? {
        return surfaceTexture
    }

    override fun getSurface(): Surface? {
        return surface
    }

    /**
     * Each object is created only when it is null, so repeated calls reuse them until release
     * clears them.
     */
    override fun prepareDraw() {
        if (texture == null) {
            texture = Texture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE0)
        }
        if (surfaceTexture == null) {
            surfaceTexture = texture?.newSurfaceTexture()
            surfaceTexture?.setOnFrameAvailableListener { isFrameAvailable.set(true) }
            surface = Surface(surfaceTexture)
        }
    }

    override fun draw(projectionMatrix: FloatArray, modelMatrix: FloatArray) {
        if (texture == null) {
            return
        }
        // compareAndSet consumes the listener's signal once. Without a new frame, draw stitches
        // the last latched image with the previous stMatrix.
        if (isFrameAvailable.compareAndSet(true, false)) {
            if (surfaceTexture != null) {
                surfaceTexture!!.updateTexImage()
                surfaceTexture!!.getTransformMatrix(stMatrix)
            }
        }
        GLES20.glViewport(0, 0, stitchingFramebuffer.width, stitchingFramebuffer.height)
        stitchingFramebuffer.enable()
        stitcher.stitch(texture!!, stMatrix)
        stitchingFramebuffer.disable()
        // Height is half the width, for example 2048 for a destWidth of 4096, which gives the 2:1
        // equirectangular output.
        GLES20.glViewport(0, 0, destWidth, destWidth shr 1)
        val baseRate = tiltInfo.getBaseRate()
        val frameIndex =
            frameIndex.get()
        // The frame index is scaled by the base rate, so a baseRate of 30 at frameIndex 2000 gives
        // position 60.
        val position = baseRate * frameIndex / 1000
        val matrix: Matrix3 = tiltInfo.acquireTiltMatrix(position, -1, 0)
        tilter.tilt(stitched, matrix)
    }

    /**
     * This only sets the flag; neither prepareDraw nor draw in this class checks it.
     */
    override fun updateTexture() {
        isUpdateTexture.set(true)
    }

    /**
     * The nullable fields are reset afterwards so that prepareDraw can recreate the texture,
     * SurfaceTexture and Surface.
     */
    override fun release() {
        if (texture != null) {
            texture!!.release()
        }
        if (surface != null) {
            surface!!.release()
        }
        if (surfaceTexture != null) {
            surfaceTexture!!.release()
        }
        stitcher.release()
        tilter.release()
        stitched.release()
        stitchingFramebuffer.release()
        destFramebuffer?.release()
        texture = null
        surface = null
        surfaceTexture = null
        destFramebuffer = null
    }

    companion object {
        private const val EFFECTIVE_HEIGHT = 0.8888888888888888

        /**
         * Passes isDrawToContext = true, so no destination framebuffer is allocated and Tilter is
         * set to draw to the context.
         */
        @Throws(IOException::class, GLException::class)
        fun createForContext(
            context: Context,
            width: Int,
            aUVMappingBuffers: UVMappingBuffers,
            bUVMappingBuffers: UVMappingBuffers,
            accelSensorStreamEmbedded: AccelSensorStreamEmbedded
        ): DualFishEyeToEquirectangularModel {
            return DualFishEyeToEquirectangularModel(
                accelSensorStreamEmbedded,
                context,
                width,
                aUVMappingBuffers,
                bUVMappingBuffers,
                true
            )
        }

        // Expands each (u, v) pair to (u, 1 - v * EFFECTIVE_HEIGHT, 0, 1)
        private fun convertBuffers(buffers: UVMappingBuffers): UVMappingBuffers {
            val texcoords = buffers.texcoords
            val cs = FloatArray(texcoords.limit() * 2)
            var i = 0
            while (texcoords.position() < texcoords.limit()) {
                cs[i] = texcoords.get()
                // With EFFECTIVE_HEIGHT at 8/9, v = 0 maps to 1, v = 0.5 to about 0.556, and v = 1
                // to about 0.111.
                cs[i + 1] = (1.0 - texcoords.get() * EFFECTIVE_HEIGHT).toFloat()
                cs[i + 2] = 0.0f
                cs[i + 3] = 1.0f
                i += 4
            }
            return UVMappingBuffers(
                buffers.vertices,
                cs.makeFloatBuffer(),
                buffers.indices
            )
        }

        fun getAdequateWidth(width: Int): Int {
            val maxSize = IntArray(1)
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0)
            // The width is clamped to GL_MAX_TEXTURE_SIZE, so 8192 becomes 4096 on a device whose
            // limit is 4096.
            return if (width <= maxSize[0]) width else maxSize[0]
        }
    }

    init {
        tilter = Tilter(context, isDrawToContext)
        stitched = Texture.createLinearTexture(GLES20.GL_TEXTURE1)
        destWidth = getAdequateWidth(width)
        stitchingFramebuffer = FrameBufferObject(destWidth, destWidth shr 1, stitched)
        // The optional destination framebuffer targets the same stitched texture, at the same
        // clamped size.
        destFramebuffer =
            if (isDrawToContext) null else FrameBufferObject(destWidth, destWidth shr 1, stitched)
    }
}

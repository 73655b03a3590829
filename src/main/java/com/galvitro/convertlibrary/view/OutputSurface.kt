/*
 * Gives a decoder a Surface backed by a SurfaceTexture whose frames a ConverterInterface renderer
 * draws with OpenGL ES. The renderer is either the private full-screen quad or a DualFishRenderer
 * fed with two UV mapping buffers computed from DualFishParameters. frameSyncObject and
 * isFrameAvailable form a handshake between the texture's frame listener and the thread blocked in
 * awaitNewImage. Once a frame is latched, drawImage hands surfaceTexture to the renderer. release
 * frees the Surface, the texture and, for the two known renderer types, their GL objects.
 */
package com.galvitro.convertlibrary.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.view.Surface
import com.galvitro.convertlibrary.utils.ConverterInterface
import com.galvitro.convertlibrary.utils.GLESUtils
import com.galvitro.convertlibrary.utils.GLESUtils.checkGlError
import com.galvitro.exiflibrary.dualfish.affine.AffineTableConverter
import com.galvitro.exiflibrary.dualfish.common.DualFishParameters
import com.galvitro.mathlibrary.math.ArrayExtension.makeFloatBuffer
import com.galvitro.spherelibrary.common.BaseModel

/**
 * The decoder's output Surface. Each decoded frame arrives in a SurfaceTexture; awaitNewImage
 * latches it and drawImage renders it into the current EGL surface: as it is, or stitched from
 * two fisheye images into an equirectangular frame. Needs the encoder's EGL context current
 * when it is created.
 */
class OutputSurface private constructor(private val renderer: ConverterInterface) {

    /**
     * Chooses the renderer that copies each frame unchanged.
     */
    constructor() : this(ExternalTextureRenderer())

    /**
     * Builds a DualFishRenderer of the given width from the A and B mapping buffers that
     * AffineTableConverter derives from the parameters, together with the
     * accelSensorStreamEmbedded flag.
     */
    constructor(context: Context, dualFishParameters: DualFishParameters, width: Int) : this(
        DualFishRenderer.createForContext(
            context,
            width,
            AffineTableConverter.getAUVMappingBuffers(dualFishParameters),
            AffineTableConverter.getBUVMappingBuffers(dualFishParameters),
            dualFishParameters.accelSensorStreamEmbedded
        )
    )

    private var surfaceTexture: SurfaceTexture? = null
    var surface: Surface? = null
        private set
    /**
     * Lock shared by the listener and awaitNewImage; isFrameAvailable is only read or written
     * while holding it.
     */
    private val frameSyncObject = Object()
    private var isFrameAvailable = false

    init {
        // Runs before the SurfaceTexture is created because the fallback below needs the texture
        // id that surfaceCreated generates.
        renderer.surfaceCreated()
        // A renderer that is a BaseModel supplies its own SurfaceTexture. Any other renderer gets
        // a new SurfaceTexture on its texture id.
        val texture = (renderer as? BaseModel)?.getVideoSurfaceTexture()
            ?: SurfaceTexture(renderer.getTextureId())
        // The listener runs on another thread than the one waiting in awaitNewImage.
        texture.setOnFrameAvailableListener {
            synchronized(frameSyncObject) {
                isFrameAvailable = true
                frameSyncObject.notifyAll()
            }
        }
        surfaceTexture = texture
        // This Surface goes to the decoder; frames written to it land in texture and trigger the
        // listener above.
        surface = Surface(texture)
    }

    /**
     * Waits for the next decoded frame and latches it into the texture; throws when none comes
     * within the timeout.
     */
    fun awaitNewImage() {
        // Each wait is bounded by FRAME_WAIT_TIMEOUT_MS. If the flag is still false after any
        // wakeup, the method throws instead of waiting again.
        synchronized(frameSyncObject) {
            while (!isFrameAvailable) {
                frameSyncObject.wait(FRAME_WAIT_TIMEOUT_MS)
                if (!isFrameAvailable) {
                    throw RuntimeException("frame wait timed out")
                }
            }
            // Clearing the flag under the lock consumes this frame, so the next listener call
            // signals a new one.
            isFrameAvailable = false
        }
        checkGlError("before updateTexImage")
        // Makes the newest frame the texture content that drawFrame samples. It must run on the
        // thread whose GL context owns the texture.
        surfaceTexture!!.updateTexImage()
    }

    /**
     * Draws whatever frame awaitNewImage last latched.
     */
    fun drawImage() {
        renderer.drawFrame(surfaceTexture!!)
    }

    /**
     * Releases the Surface before its SurfaceTexture, then the renderer's GL objects. After this,
     * awaitNewImage and drawImage throw because of their non-null assertions.
     */
    fun release() {
        surface?.release()
        surfaceTexture?.release()
        when (renderer) {
            is BaseModel -> renderer.release()
            is ExternalTextureRenderer -> renderer.release()
        }
        surface = null
        surfaceTexture = null
    }

    /**
     * Draws the external texture over the whole surface with the SurfaceTexture's transform.
     */
    private class ExternalTextureRenderer : ConverterInterface {
        /**
         * Interleaved quad of four vertices, each holding X and Y in clip space followed by U and
         * V. For example, the first vertex at (-1, -1) samples texture corner (0, 0).
         */
        private val vertices = floatArrayOf(
            // X, Y, U, V
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
        ).makeFloatBuffer()
        /**
         * Refilled each frame from the SurfaceTexture and applied to texture coordinates in the
         * vertex shader.
         */
        private val stMatrix = FloatArray(16)
        private var program = 0
        private var textureId = 0

        override fun surfaceCreated() {
            // Needs a current GL context. A program id of 0 means compiling or linking failed.
            program = GLESUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER)
            if (program == 0) {
                throw RuntimeException("failed creating program")
            }
            val textures = IntArray(1)
            // The texture is an external OES texture, the kind a SurfaceTexture writes into.
            // Linear filtering smooths scaling, and edge clamping stops sampling from wrapping
            // across frame borders.
            GLES20.glGenTextures(1, textures, 0)
            textureId = textures[0]
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
            checkGlError("glBindTexture")
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            checkGlError("glTexParameter")
        }

        override fun drawFrame(surfaceTexture: SurfaceTexture) {
            // Fetches the transform for the latched frame so the producer's orientation and crop
            // are applied when sampling.
            surfaceTexture.getTransformMatrix(stMatrix)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            GLES20.glUseProgram(program)
            checkGlError("glUseProgram")
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)

            val positionHandle = GLES20.glGetAttribLocation(program, "aPosition")
            val texcoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord")
            // Positions are read from floats 0–1 of each vertex. Moving the buffer to float 2
            // makes the texture-coordinate pointer start at U. Both pointers step by STRIDE_BYTES.
            vertices.position(0)
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, STRIDE_BYTES, vertices)
            GLES20.glEnableVertexAttribArray(positionHandle)
            vertices.position(2)
            GLES20.glVertexAttribPointer(texcoordHandle, 2, GLES20.GL_FLOAT, false, STRIDE_BYTES, vertices)
            GLES20.glEnableVertexAttribArray(texcoordHandle)
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0)

            // Four strip vertices form two triangles that cover the whole viewport.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            checkGlError("glDrawArrays")
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        }

        override fun getTextureId(): Int = textureId

        /**
         * Deletes the program and the texture, so the same GL context must be current.
         */
        fun release() {
            GLESUtils.deleteProgram(program)
            GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        }

        companion object {
            /**
             * Each vertex has 4 floats (X, Y, U, V) of 4 bytes each, giving 16 bytes from one
             * vertex to the next.
             */
            private const val STRIDE_BYTES = 4 * 4
            /**
             * The position is passed through unchanged because the quad is already in clip space.
             * The texture coordinate is transformed by uSTMatrix and its xy handed to the fragment
             * shader.
             */
            private const val VERTEX_SHADER = """
                uniform mat4 uSTMatrix;
                attribute vec4 aPosition;
                attribute vec4 aTextureCoord;
                varying vec2 vTextureCoord;
                void main() {
                  gl_Position = aPosition;
                  vTextureCoord = (uSTMatrix * aTextureCoord).xy;
                }
            """
            /**
             * Sampling an external texture requires the OES extension and the samplerExternalOES
             * type.
             */
            private const val FRAGMENT_SHADER = """
                #extension GL_OES_EGL_image_external : require
                precision mediump float;
                varying vec2 vTextureCoord;
                uniform samplerExternalOES sTexture;
                void main() {
                  gl_FragColor = texture2D(sTexture, vTextureCoord);
                }
            """
        }
    }

    companion object {
        /**
         * Upper bound on a single wait in awaitNewImage; a frame arriving later than 2.5 s makes
         * it throw.
         */
        private const val FRAME_WAIT_TIMEOUT_MS = 2500L
    }
}

/*
 * Renders a dual-fisheye video stream directly onto a sphere mesh. prepareDraw lazily builds the
 * mesh, shader, texture, SurfaceTexture and Surface, and it first tears everything down if
 * updateTexture has been requested. draw latches a new frame when the listener reports one, binds
 * the mesh, and applies the tilt matrix from the parameters' sensor stream along with the caller's
 * projection and model matrices. release and rebuilds share clearObject, so the next prepareDraw
 * recreates everything from scratch.
 */
package com.galvitro.spherelibrary.dualfish

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.view.Surface

import com.galvitro.exiflibrary.dualfish.accelsensor.AccelSensorStreamEmbedded
import com.galvitro.exiflibrary.dualfish.common.DualFishParameters
import com.galvitro.spherelibrary.common.BaseModel
import com.galvitro.spherelibrary.common.Texture
import com.galvitro.spherelibrary.common.VideoModelInterface

import java.util.concurrent.atomic.AtomicBoolean

import timber.log.Timber

class DualFishSphereModel(private val context: Context, private val dualFishParameters: DualFishParameters) :
    BaseModel(),
    VideoModelInterface {
    private var dualFishSphereShader: DualFishSphereShader? = null
    private var dualFishTextureSphereObject: DualFishToSphereObject? = null
    var texture: Texture? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null

    private var isUpdateTexture = AtomicBoolean(false)
    private var isFrameAvailable = AtomicBoolean(false)

    private val accelSensorStreamEmbedded: AccelSensorStreamEmbedded =
        dualFishParameters.accelSensorStreamEmbedded

    override fun prepareDraw() {
        // The rebuild flag is consumed once here, so one updateTexture call causes exactly one
        // teardown.
        if (isUpdateTexture.compareAndSet(true, false)) {
            clearObject()
        }

        if (dualFishTextureSphereObject == null) {
            dualFishTextureSphereObject = DualFishToSphereObject(dualFishParameters)
        }
        if (dualFishSphereShader == null) {
            initShader()
        }
        if (texture == null) {
            texture = Texture(GLES20.GL_TEXTURE0)
        }

        if (surfaceTexture == null) {
            surfaceTexture = texture?.newSurfaceTexture()
            surfaceTexture?.setOnFrameAvailableListener { isFrameAvailable.set(true) }
            surface = Surface(surfaceTexture)
        }
    }

    override fun draw(projectionMatrix: FloatArray, modelMatrix: FloatArray) {
        // Culling is set up before the null check, so the GL state is changed even when nothing is
        // drawn.
        GLES20.glCullFace(GLES20.GL_FRONT)
        GLES20.glEnable(GLES20.GL_CULL_FACE)
        if (dualFishSphereShader == null || dualFishTextureSphereObject == null) return

        dualFishSphereShader!!.attach()
        dualFishSphereShader!!.setFullRange(true)

        val streamTexture = texture
        if (streamTexture != null) {
            streamTexture.active()
            GLES20.glUniform1i(dualFishSphereShader!!.textureHandle, streamTexture.samplerId)

            // The texture and shader transform are updated only when a new frame has arrived,
            // otherwise the previous frame is drawn again.
            if (isFrameAvailable.compareAndSet(true, false)) {
                surfaceTexture?.let {
                    it.updateTexImage()
                    dualFishSphereShader?.updateTransformMatrix(it)
                }
            }

            dualFishSphereShader!!.applyTexture(streamTexture.samplerId)
        }

        dualFishTextureSphereObject!!.sphereVertices.bind()
        dualFishSphereShader!!.applyVertex()
        // The tilt matrix is fetched on every draw with the fixed arguments (0, -1, 0).
        dualFishSphereShader!!.applyMatrix(
            accelSensorStreamEmbedded.acquireTiltMatrixForPlay(0, -1, 0),
            projectionMatrix,
            modelMatrix
        )
        dualFishTextureSphereObject!!.draw()
        dualFishSphereShader!!.detach()
        dualFishTextureSphereObject!!.sphereVertices.unbind()
    }

    /**
     * Always returns null; the stream is reached through getSurface.
     */
    override fun getVideoSurfaceTexture(): SurfaceTexture? {
        Timber.d("getSurfaceTexture()")
        return null
    }

    override fun release() {
        clearObject()
    }

    override fun getSurface(): Surface? {
        return surface
    }

    override fun updateTexture() {
        isUpdateTexture.set(true)
    }

    /**
     * If construction throws, the error is logged and the shader stays null, so draw returns early
     * and the next prepareDraw tries again.
     */
    private fun initShader() {
        try {
            dualFishSphereShader = DualFishSphereShader(context)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Each object is released and then nulled, which is what lets prepareDraw rebuild the whole
     * set.
     */
    private fun clearObject() {
        texture?.release()
        surfaceTexture?.release()
        surface?.release()
        dualFishSphereShader?.release()
        dualFishTextureSphereObject?.release()
        dualFishTextureSphereObject = null
        dualFishSphereShader = null
        texture = null
        surfaceTexture = null
        surface = null
    }
}

/*
 * Draws video frames onto an equirectangular mesh with OpenGL ES 2.0. prepareDraw() lazily builds
 * the mesh object, the shader, a texture on unit 0, a SurfaceTexture on that texture and a Surface
 * wrapping it, where frames are written. The frame-available callback only raises a flag, and
 * draw() pulls the new image with updateTexImage() on the rendering thread. updateTexture() asks
 * for a full teardown and rebuild on the next prepareDraw(). After that rebuild, getSurface() and
 * getVideoSurfaceTexture() return new objects.
 */
package com.galvitro.spherelibrary.model

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.view.Surface

import com.galvitro.spherelibrary.common.BaseModel
import com.galvitro.spherelibrary.common.Texture
import com.galvitro.spherelibrary.common.TextureEquirectanglarObject
import com.galvitro.spherelibrary.common.VideoModelInterface

import java.util.concurrent.atomic.AtomicBoolean

import timber.log.Timber

class EquirectanglarModel(
    val context: Context
) : BaseModel(), VideoModelInterface {

    private var shader: EquirectanglarShader? = null
    private var equirectanglarObject: TextureEquirectanglarObject? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    private var texture: Texture? = null
    /**
     * Set by the frame-available callback, which may run on another thread, and cleared in draw();
     * compareAndSet makes each signal cause at most one updateTexImage().
     */
    private val isFrameAvailable = AtomicBoolean(false)
    private val isUpdateTexture = AtomicBoolean(false)

    override fun prepareDraw() {
        // A pending updateTexture() request releases everything, so the null checks below rebuild
        // all of it, including a new Surface.
        if (isUpdateTexture.compareAndSet(true, false)) {
            clearObject()
        }
        if (equirectanglarObject == null) {
            equirectanglarObject = TextureEquirectanglarObject()
        }
        if (shader == null) {
            initShader()
        }
        if (texture == null) {
            texture = Texture(GLES20.GL_TEXTURE0 + 0)
        }
        if (surfaceTexture == null) {
            surfaceTexture = texture?.newSurfaceTexture()
            surfaceTexture?.setOnFrameAvailableListener {
                isFrameAvailable.set(true)
            }
            surface = Surface(surfaceTexture)
        }
    }

    override fun draw(projectionMatrix: FloatArray, modelMatrix: FloatArray) {
        // Culls front-facing triangles, so only the back faces of the mesh are drawn.
        GLES20.glCullFace(GLES20.GL_FRONT)
        GLES20.glEnable(GLES20.GL_CULL_FACE)
        equirectanglarObject?.apply {
            shader?.apply {
                attach()
                texture?.apply {
                    active()
                    // The texture image is only refreshed when a new frame has arrived; otherwise
                    // the last frame is drawn again.
                    if (isFrameAvailable.compareAndSet(true, false)) {
                        surfaceTexture?.updateTexImage()
                    }
                    applyTexture(samplerId)
                }
                vertices.bind()
                applyVertex()
                applyMatrix(projectionMatrix, modelMatrix)
                draw()
                detach()
                vertices.unbind()
            }
        }
    }

    override fun getVideoSurfaceTexture(): SurfaceTexture? {
        return surfaceTexture
    }

    override fun updateTexture() {
        isUpdateTexture.set(true)
    }

    override fun getSurface(): Surface? {
        return surface
    }

    override fun release() {
        clearObject()
        shader?.release()
        shader = null
    }

    private fun clearObject() {
        equirectanglarObject?.release()
        texture?.release()
        surfaceTexture?.release()
        surface?.release()
        shader?.release()

        shader = null
        equirectanglarObject = null
        texture = null
        surfaceTexture = null
        surface = null
    }

    /**
     * On failure the error is logged and shader stays null, so draw() skips rendering and the next
     * prepareDraw() tries again.
     */
    private fun initShader() {
        try {
            shader = EquirectanglarShader(context)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}

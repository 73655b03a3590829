/*
 * Renders a still bitmap on a textured sphere, tilted by a fixed elevation angle and horizontal
 * angle. prepareDraw() lazily creates the sphere mesh, a texture on unit 0 built from the current
 * bitmap, and the shader. draw() rotates the model matrix and issues the draw call. updateBitmap()
 * swaps the bitmap and flags a rebuild that the next prepareDraw() carries out. In live preview it
 * also recycles the bitmap used before.
 */
package com.galvitro.spherelibrary.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.Matrix

import com.galvitro.spherelibrary.common.BaseModel
import com.galvitro.spherelibrary.common.Texture
import com.galvitro.spherelibrary.common.TextureSphereObject

import java.util.concurrent.atomic.AtomicBoolean

import timber.log.Timber

class ImageSphereModel(
    private val context: Context,
    private val elevationAngle: Float,
    private val horizontalAngle: Float,
    bitmap: Bitmap
) : BaseModel() {

    private var sphereBitmap: Bitmap? = bitmap
    private var shader: ImageSphereShader? = null
    private var textureSphere: TextureSphereObject? = null
    private var texture: Texture? = null
    /**
     * In live preview this holds the last bitmap prepareDraw() saw; the next live-preview
     * updateBitmap() recycles it.
     */
    private var oldBitmap: Bitmap? = bitmap
    private val isUpdateTexture = AtomicBoolean(false)
    private var isLivePreview = false

    override fun prepareDraw() {
        // A pending update releases the mesh, texture and shader, so the texture is rebuilt from
        // the new sphereBitmap below.
        if (isUpdateTexture.compareAndSet(true, false)) {
            clearObject()
        }
        if (textureSphere == null) {
            textureSphere = TextureSphereObject()
        }
        sphereBitmap?.let {
            if (texture == null) {
                texture = Texture(it, GLES20.GL_TEXTURE0 + 0)
            }
            if (isLivePreview) {
                oldBitmap = it
            }
        }
        if (shader == null) {
            initShader()
        }
    }

    override fun draw(projectionMatrix: FloatArray, modelMatrix: FloatArray) {
        GLES20.glCullFace(GLES20.GL_FRONT)
        GLES20.glEnable(GLES20.GL_CULL_FACE)
        // Rotates the caller's matrix in place, in degrees: first by -elevationAngle about X, then
        // by horizontalAngle about Z.
        Matrix.rotateM(modelMatrix, 0, -elevationAngle, 1f, 0f, 0f)
        Matrix.rotateM(modelMatrix, 0, horizontalAngle, 0f, 0f, 1f)

        textureSphere?.apply {
            shader?.apply {
                attach()
                texture?.apply {
                    active()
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

    override fun release() {
        clearObject()
        sphereBitmap = null
        oldBitmap = null
    }

    /**
     * Only flags the change; the GL objects are rebuilt on the next prepareDraw().
     */
    fun updateBitmap(bitmap: Bitmap, isLivePreview: Boolean) {
        val previousBitmap = oldBitmap
        this.sphereBitmap = bitmap
        isUpdateTexture.set(true)
        this.isLivePreview = isLivePreview
        if (isLivePreview) {
            previousBitmap?.apply {
                // Recycling is skipped when the same Bitmap instance comes in again, since that
                // would recycle the bitmap about to be uploaded.
                if (this !== bitmap && !isRecycled) {
                    recycle()
                }
            }
        }
    }

    override fun getVideoSurfaceTexture(): SurfaceTexture? {
        return null
    }

    private fun initShader() {
        try {
            shader = ImageSphereShader(context)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun clearObject() {
        textureSphere?.release()
        texture?.release()
        shader?.release()

        textureSphere = null
        texture = null
        shader = null
    }
}

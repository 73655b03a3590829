/*
 * Renders a still bitmap on a sphere with two textures, one for each half of the image.
 * prepareDraw() lazily builds the mesh, splits the bitmap into left and right halves bound to
 * texture units 0 and 1, and creates the shader. draw() tilts the caller's model matrix by the
 * fixed angles and points the u_TexL and u_TexR samplers at the two halves. updateBitmap() stores
 * a new bitmap and flags a full rebuild on the next prepareDraw(). In live preview it also
 * recycles the earlier bitmap.
 */
package com.galvitro.spherelibrary.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.Matrix

import com.galvitro.spherelibrary.common.BaseModel
import com.galvitro.spherelibrary.common.MultiTextureSphereObject
import com.galvitro.spherelibrary.common.Texture

import java.util.concurrent.atomic.AtomicBoolean

import timber.log.Timber

class MultiTextureModel(
    private val context: Context,
    private val elevationAngle: Float,
    private val horizontalAngle: Float,
    bitmap: Bitmap
) : BaseModel() {

    private var sphereBitmap: Bitmap? = bitmap
    private var shader: MultiTextureShader? = null
    private var textureSphere: MultiTextureSphereObject? = null
    /**
     * Holds exactly two textures, the left half at index 0 and the right at index 1; draw() and
     * clearObject() index them directly.
     */
    private var textureList: MutableList<Texture>? = null
    private var oldBitmap: Bitmap? = bitmap
    private val isUpdateTexture = AtomicBoolean(false)
    private var isLivePreview = false

    override fun prepareDraw() {
        if (isUpdateTexture.compareAndSet(true, false)) {
            clearObject()
        }
        if (textureSphere == null) {
            textureSphere = MultiTextureSphereObject()
        }
        sphereBitmap?.let {
            if (textureList == null) {
                // Both halves use width / 2: a 4000x2000 bitmap gives 2000-wide halves starting at
                // x 0 and x 2000, and with width 4001 the column at x 4000 is left out.
                val leftHalfBitmap = Bitmap.createBitmap(it, 0, 0, it.width / 2, it.height)
                val rightHalfBitmap =
                    Bitmap.createBitmap(it, it.width / 2, 0, it.width / 2, it.height)

                textureList = ArrayList()
                textureList?.add(Texture(leftHalfBitmap, GLES20.GL_TEXTURE0 + 0))
                textureList?.add(Texture(rightHalfBitmap, GLES20.GL_TEXTURE0 + 1))
                // The half bitmaps are recycled as soon as both Texture objects are built; the
                // source bitmap is kept.
                leftHalfBitmap.recycle()
                rightHalfBitmap.recycle()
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
                textureList?.let {
                    // Activates both units, then hands each texture's samplerId to its own sampler
                    // uniform; if textureList is null, neither uniform is set.
                    it[0].active()
                    it[1].active()

                    setUniform("u_TexL", it[0].samplerId)
                    setUniform("u_TexR", it[1].samplerId)
                }

                vertices.bind()
                applyMultiVertex()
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

    fun updateBitmap(bitmap: Bitmap, isLivePreview: Boolean) {
        val previousBitmap = oldBitmap
        this.sphereBitmap = bitmap
        isUpdateTexture.set(true)
        this.isLivePreview = isLivePreview
        // The earlier bitmap is recycled only in live preview, and never when it is the same
        // instance as the new one.
        if (isLivePreview) {
            previousBitmap?.apply {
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
            shader = MultiTextureShader(context)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Releases both halves' textures along with the mesh and shader, and nulls them so
     * prepareDraw() rebuilds them from sphereBitmap.
     */
    private fun clearObject() {
        textureSphere?.release()
        textureList?.let {
            it[0].release()
            it[1].release()
        }
        shader?.release()

        textureSphere = null
        textureList = null
        shader = null
    }
}

/*
 * Draws a bitmap as an aspect-corrected thumbnail over a background object, with an optional fade.
 * prepareDraw lazily creates both objects, both textures and the shader, and tears down and
 * rebuilds them after updateBitmap. draw skips the frame until prepareDraw has produced them. One
 * alpha value is shared by both objects and, once startFade is called, drops by a fixed step on
 * every draw. release drops the GL objects and the bitmap, after which draw returns early.
 */
package com.galvitro.spherelibrary.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.Matrix
import com.galvitro.spherelibrary.common.BaseModel
import com.galvitro.spherelibrary.common.Texture
import com.galvitro.spherelibrary.common.TextureThumbnailObject
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class ThumbnailModel(
        val context: Context,
        bitmap: Bitmap,
        private val viewWidth: Int,
        private val viewHeight: Int) : BaseModel() {
    companion object {
        /**
         * Alpha step subtracted on each draw after startFade. From 1.0, 58 steps leave about
         * 0.014, which is below the step, so the 59th draw clamps alpha to 0.
         */
        private const val DURATION_FADE = 0.017f
    }

    /**
     * There is no video feed here, so there is no SurfaceTexture.
     */
    override fun getVideoSurfaceTexture(): SurfaceTexture? = null

    private var texture: Texture? = null
    private var backgroundTexture: Texture? = null

    private var thumbnailObject: TextureThumbnailObject? = null
    private var backgroundObject: TextureThumbnailObject? = null

    private var shader: ThumbnailShader? = null
    private var thumbBitmap: Bitmap? = bitmap
    /**
     * Set by updateBitmap and cleared by compareAndSet in prepareDraw, so several updates before
     * the next prepareDraw collapse into one rebuild.
     */
    private var isUpdateTexture = AtomicBoolean(false)

    /**
     * Feeds the color vertices of both objects. It is changed only by the fade step, so it never
     * goes below 0 and is never raised again.
     */
    private var alpha: Float = 1.0f
    private var isStartFade = AtomicBoolean(false)

    init {
        Timber.d("Thumbnail: ${bitmap.width} ${bitmap.height}")
    }

    override fun prepareDraw() {
        if (isUpdateTexture.compareAndSet(true, false)) {
            // Releases the old texture, shader and objects so the blocks below rebuild them, with
            // the texture taken from the new thumbBitmap; backgroundTexture is kept and reused.
            clearObject()
        }

        if (thumbnailObject == null) {
            thumbnailObject = TextureThumbnailObject()
        }

        if (backgroundObject == null) {
            backgroundObject = TextureThumbnailObject()
        }

        // Textures are created only while a bitmap is present, so after release none are made.
        thumbBitmap?.let {
            if (texture == null) {
                texture = Texture(it, GLES20.GL_TEXTURE0)
            }
            if (backgroundTexture == null) {
                // The background uses texture unit 2 while the thumbnail uses unit 0.
                backgroundTexture = Texture.createLinearTexture(GLES20.GL_TEXTURE2)
            }
        }

        if (shader == null) {
            initShader()
        }
    }

    override fun draw(projectionMatrix: FloatArray, modelMatrix: FloatArray) {

        //裏面描画をなくす
        GLES20.glCullFace(GLES20.GL_FRONT)
        // Culling is switched on before the early returns, so it takes effect even on frames where
        // nothing is drawn.
        GLES20.glEnable(GLES20.GL_CULL_FACE)

        val thumbnailObject = this.thumbnailObject ?: return
        val backgroundObject = this.backgroundObject ?: return
        val shader = this.shader ?: return
        val thumbBitmap = this.thumbBitmap ?: return

        // The caller's projection and model arrays are reset to identity in place, so the
        // thumbnail ignores whatever camera they held.
        Matrix.setIdentityM(projectionMatrix, 0)
        Matrix.setIdentityM(modelMatrix, 0)

        // Landscape example: a 1920×1080 view gives scaleVertical 1.78. A 2000×1000 bitmap gives
        // 2/1.78 = 1.125, which is below 1.78, so x is scaled by 1.125. A 4000×1000 bitmap gives
        // 2.25, so y is scaled by 2.25 instead.
        if (viewWidth >= viewHeight) {
            val scaleVertical = viewWidth.toFloat() /
                    viewHeight.toFloat()
            val viewScaleHorizontal = (thumbBitmap.width.toFloat() /
                    thumbBitmap.height.toFloat()) / scaleVertical
            if (viewScaleHorizontal >= scaleVertical) {
                // 縦に拡張
                Matrix.scaleM(modelMatrix, 0, 1.0f, viewScaleHorizontal, 1.0f)
            } else {
                // 横に拡張
                Matrix.scaleM(modelMatrix, 0, viewScaleHorizontal, 1.0f, 1.0f)
            }
        } else {
            // Portrait example: a 1080×1920 view gives scaleVertical 1.78. A 1000×2000 bitmap
            // gives 2/1.78 = 1.125, and since 1.78 ≥ 1.125, y is scaled by 1.125.
            val scaleVertical = viewHeight.toFloat() /
                    viewWidth.toFloat()
            val viewScaleHorizontal = (thumbBitmap.height.toFloat() /
                    thumbBitmap.width.toFloat()) / scaleVertical
            if (scaleVertical >= viewScaleHorizontal) {
                // 縦に拡張
                Matrix.scaleM(modelMatrix, 0, 1.0f, viewScaleHorizontal, 1.0f)
            } else {
                // 横に拡張
                Matrix.scaleM(modelMatrix, 0, viewScaleHorizontal, 1.0f, 1.0f)
            }
        }

        shader.attach()

        if(isStartFade.get()){
            // Clamps to 0 instead of going negative when less than one step remains.
            alpha = if (alpha < DURATION_FADE) 0f else alpha - DURATION_FADE
        }

        backgroundTexture?.let {
            it.active()
            shader.applyTexture(it.samplerId)
        }
        // Identity model matrix for the background, so it is drawn unscaled, unlike the thumbnail.
        val subOffset = FloatArray(16)
        Matrix.setIdentityM(subOffset, 0)


        // The background is drawn first and the thumbnail after it, both with the same shader and
        // identity projection.
        backgroundObject.vertices.bind()
        shader.applyVertex()
        val backgroundColorVertices = backgroundObject.getBackgroundColorVertices(alpha)
        backgroundColorVertices.bind()
        shader.applyColorVertex()
        shader.applyMatrix(projectionMatrix, subOffset)
        backgroundObject.draw()
        backgroundObject.vertices.unbind()
        backgroundColorVertices.unbind()
        // The color buffer is rebuilt from alpha on every draw and closed here once drawn.
        backgroundColorVertices.close()
        texture?.let {
            it.active()
            shader.applyTexture(it.samplerId)
        }

        thumbnailObject.vertices.bind()
        shader.applyVertex()

        val colorVertices = thumbnailObject.getColorVertices(alpha)
        colorVertices.bind()
        shader.applyColorVertex()

        shader.applyMatrix(projectionMatrix, modelMatrix)

        thumbnailObject.draw()
        shader.detach()

        thumbnailObject.vertices.unbind()
        colorVertices.unbind()
        colorVertices.close()
    }

    override fun release() {
        clearObject()
        // A null bitmap makes later draw calls return early and stops prepareDraw from creating
        // textures.
        thumbBitmap = null
    }

    fun startFade() {
        isStartFade.set(true)
    }

    /**
     * Only stores the bitmap and raises the flag; the GL objects are replaced on the next
     * prepareDraw.
     */
    fun updateBitmap(bitmap: Bitmap) {
        thumbBitmap = bitmap
        isUpdateTexture.set(true)
    }

    private fun initShader() {
        try {
            shader = ThumbnailShader(context)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun clearObject() {
        thumbnailObject?.release()
        texture?.release()
        shader?.release()
        backgroundObject?.release()
        thumbnailObject = null
        texture = null
        shader = null
        backgroundObject = null
    }
}

/*
 * Owns one GL texture name with the target and unit it belongs to. The primary constructor
 * generates the name, binds it, sets filtering and wrapping and uploads an optional bitmap; the
 * secondary constructors fill in linear filtering, edge clamping and either GL_TEXTURE_2D or the
 * external OES target. Before drawing, active selects the unit and binds the texture, and
 * samplerId gives the unit index a shader sampler expects.
 */
package com.galvitro.spherelibrary.common

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils
import com.galvitro.mathlibrary.opengl.exception.GLResult

class Texture(bitmap: Bitmap?,
              filterMin: Int,
              filterMag: Int,
              wrapMode: Int,
              private val textureType: Int,
              private val textureUnit: Int) : GLObjectInterface {
    var textureId: Int = 0
        private set

    init {
        GLResult.cleanErrors()

        val textureHandle = IntArray(1)

        GLES20.glGenTextures(1, textureHandle, 0)
        GLResult.logError("glGenTexture", 1)
        // Binds on whichever unit is active during construction, not on textureUnit; active
        // rebinds on its own unit.
        GLES20.glBindTexture(textureType, textureHandle[0])

        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_MIN_FILTER, filterMin.toFloat())
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_MAG_FILTER, filterMag.toFloat())
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_WRAP_S, wrapMode.toFloat())
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_WRAP_T, wrapMode.toFloat())

        // A null or recycled bitmap leaves the texture without image data, as with the external
        // OES constructor.
        if (bitmap != null && !bitmap.isRecycled) {
            // Uploads mip level 0 with no border, with format and type taken from the bitmap.
            GLUtils.texImage2D(textureType, 0, bitmap, 0)
            GLResult.logError("texImage2D", textureHandle[0], bitmap)
        }

        textureId = textureHandle[0]
    }

    constructor(bitmap: Bitmap,
                textureUnit: Int) :
            this(bitmap, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_TEXTURE_2D, textureUnit)

    constructor(bitmap: Bitmap,
                textureUnit: Int,
                filterMin: Int,
                filterMag: Int) :
            this(bitmap, filterMin, filterMag, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_TEXTURE_2D, textureUnit)

    constructor(textureUnit: Int) :
            this(null, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureUnit)

    constructor(textureType: Int, textureUnit: Int) :
            this(null, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, textureType, textureUnit)

    fun newSurfaceTexture(): SurfaceTexture {
        // SurfaceTexture writes its frames into this name, which matches textures built with the
        // external OES target.
        return SurfaceTexture(textureId)
    }

    fun active() {
        GLES20.glActiveTexture(textureUnit)
        GLES20.glBindTexture(textureType, textureId)
    }

    override fun release() {
        // textureId keeps its old value after deletion, so the object must not be used afterwards.
        val textures = intArrayOf(textureId)
        GLES20.glDeleteTextures(1, textures, 0)
    }

    /**
     * Offset from GL_TEXTURE0: GL_TEXTURE2 gives 2, the value applyTexture passes to a sampler
     * uniform.
     */
    val samplerId: Int
        get() = textureUnit - TEXTURE_SPHERE

    companion object {
        const val TEXTURE_SPHERE = GLES20.GL_TEXTURE0
        const val TEXTURE_EXTERNAL_OES = GLES11Ext.GL_TEXTURE_EXTERNAL_OES
        const val TEXTURE_THUMB = GLES20.GL_TEXTURE2

        /**
         * Uses GL_TEXTURE0 by default; pass a GL_TEXTUREn value to use another unit.
         */
        fun createLinearTexture(textureUnit: Int = TEXTURE_SPHERE): Texture {
            return Texture(bitmap = null, textureUnit = textureUnit, textureType = GLES20.GL_TEXTURE_2D, filterMin = GLES20.GL_LINEAR, filterMag = GLES20.GL_LINEAR, wrapMode = GLES20.GL_CLAMP_TO_EDGE)
        }
    }
}

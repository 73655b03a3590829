/*
 * Wraps one GL texture object. Construction clears pending GL errors, generates and binds a handle
 * on the given target, and sets filtering and wrap mode on both axes. It then uploads the bitmap
 * only when one is given and not recycled. active binds the texture on its unit for drawing,
 * samplerId gives the index for a sampler uniform, and release deletes the handle.
 */
package com.galvitro.convertlibrary.utils

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLU
import android.opengl.GLUtils

import timber.log.Timber

class Texture(
    bitmap: Bitmap?,
    private val textureType: Int,
    private val textureUnit: Int,
    filterMin: Int,
    filterMag: Int,
    wrapMode: Int,
) {
    /**
     * With no bitmap, no image storage is allocated, so a caller such as FrameBuffer must allocate
     * it.
     */
    constructor(textureType: Int, textureUnit: Int) : this(
        bitmap = null,
        textureType = textureType,
        textureUnit = textureUnit,
        filterMin = GLES20.GL_LINEAR,
        filterMag = GLES20.GL_LINEAR,
        wrapMode = GLES20.GL_CLAMP_TO_EDGE
    )

    private val textureId: Int

    companion object {
        /**
         * Loops because glGetError returns one error per call; draining the queue keeps earlier
         * errors from being attributed to this texture's setup.
         */
        fun cleanErrors() {
            do {
                val error = GLES20.glGetError()
                if (error != GLES20.GL_NO_ERROR) {
                    Timber.Forest.e(GLU.gluErrorString(error))
                }
            } while (error != GLES20.GL_NO_ERROR)
        }
    }

    init {
        cleanErrors()
        val handles = IntArray(1)
        GLES20.glGenTextures(1, handles, 0)
        GLES20.glBindTexture(textureType, handles[0])
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_MIN_FILTER, filterMin.toFloat())
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_MAG_FILTER, filterMag.toFloat())
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_WRAP_S, wrapMode.toFloat())
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_WRAP_T, wrapMode.toFloat())
        if (bitmap != null && !bitmap.isRecycled) {
            GLUtils.texImage2D(textureType, 0, bitmap, 0)
        }

        textureId = handles[0]
    }

    /**
     * This is the unit index for a sampler uniform; for example, GL_TEXTURE2 gives 2.
     */
    val samplerId: Int get() = textureUnit - GLES20.GL_TEXTURE0

    fun release() {
        GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
    }

    fun getTextureId(): Int = textureId

    fun active() {
        GLES20.glActiveTexture(textureUnit)
        GLES20.glBindTexture(textureType, textureId)
    }
}

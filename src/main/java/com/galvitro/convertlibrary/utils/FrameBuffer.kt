/*
 * Builds an offscreen GL framebuffer whose color attachment is either a supplied Texture or a
 * newly generated bare texture, sized to width by height as RGBA. Callers bracket drawing with
 * enable and disable to redirect rendering into it and back to the default framebuffer.
 */
package com.galvitro.convertlibrary.utils

import android.opengl.GLES20.*

class FrameBuffer(width: Int, height: Int, texture: Texture?) {
    private var framebufferId: Int = 0

    init {
        // framebufferId is still 0 here, and GL ignores deleting id 0.
        release()

        val framebuffers = IntArray(1)
        glGenFramebuffers(1, framebuffers, 0)
        glBindFramebuffer(GL_FRAMEBUFFER, framebuffers[0])
        framebufferId = framebuffers[0]

        // The storage allocation below targets whatever texture is bound to GL_TEXTURE_2D, so each
        // branch leaves its texture bound.
        val textureId = if (texture != null) {
            texture.getTextureId().apply {
                texture.active()
            }
        } else {
            val textures = IntArray(1)
            glGenTextures(1, textures, 0)
            textures[0].apply {
                glBindTexture(GL_TEXTURE_2D, this)
            }
        }

        // This allocates width by height RGBA storage with no pixel data, so the contents stay
        // undefined until drawn into.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, null)
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, textureId, 0)

        // Unbinding sends later drawing to the default framebuffer until enable is called.
        glBindFramebuffer(GL_FRAMEBUFFER, 0)
    }

    fun enable() {
        glBindFramebuffer(GL_FRAMEBUFFER, framebufferId)
    }

    fun disable() {
        glBindFramebuffer(GL_FRAMEBUFFER, 0)
    }

    fun release() {
        glDeleteFramebuffers(1, intArrayOf(framebufferId), 0)
        framebufferId = 0
    }
}

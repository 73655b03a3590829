/*
 * Wraps an offscreen framebuffer that renders into a given texture, backed by a 16-bit depth
 * renderbuffer of the same size. The constructor allocates both and restores the default bindings.
 * enable redirects drawing into it and attaches the depth buffer, disable returns to the default
 * framebuffer, and release deletes the GL names. Every call needs the GL context current on the
 * calling thread.
 */
package com.galvitro.spherelibrary.common

import android.opengl.GLES20

class FrameBufferObject(val width: Int, val height: Int, texture: Texture) {

    private var renderBufferId = 0
    private var frameBufferId = 0

    init {
        // Both ids are still 0 here, and GL ignores deleting name 0, so this call only resets
        // state.
        release()
        // depth render buffer
        val renderBuffer = IntArray(1)
        GLES20.glGenRenderbuffers(1, renderBuffer, 0)

        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderBuffer[0])
        GLES20.glRenderbufferStorage(
            GLES20.GL_RENDERBUFFER,
            GLES20.GL_DEPTH_COMPONENT16,
            width,
            height
        )
        renderBufferId = renderBuffer[0]

        // frame buffer
        val frameBuffer = IntArray(1)
        GLES20.glGenFramebuffers(1, frameBuffer, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0])
        frameBufferId = frameBuffer[0]

        // attach the texture as color buffer
        val textureId = texture.textureId
        texture.active()
        // Null data allocates uninitialised width × height RGBA storage on the texture bound to
        // GL_TEXTURE_2D, which is then attached as colour attachment 0.
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D,
            0,
            GLES20.GL_RGBA,
            width,
            height,
            0,
            GLES20.GL_RGBA,
            GLES20.GL_UNSIGNED_BYTE,
            null
        )
        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER,
            GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D,
            textureId,
            0
        )
        // Unbinding keeps later draws on the default framebuffer until enable is called.
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }

    fun release() {
        val renderbuffers: IntArray = intArrayOf(renderBufferId)
        GLES20.glDeleteRenderbuffers(1, renderbuffers, 0)
        val framebuffers: IntArray = intArrayOf(frameBufferId)
        GLES20.glDeleteFramebuffers(1, framebuffers, 0)

        // Zeroing the ids makes a second release delete name 0, which GL ignores.
        renderBufferId = 0
        frameBufferId = 0
    }

    fun enable() {
        // bind the buffers and attach the depth render buffer
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderBufferId)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId)
        // Depth is attached on each enable rather than at construction.
        GLES20.glFramebufferRenderbuffer(
            GLES20.GL_FRAMEBUFFER,
            GLES20.GL_DEPTH_ATTACHMENT,
            GLES20.GL_RENDERBUFFER,
            renderBufferId
        )
    }

    fun disable() {
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }
}

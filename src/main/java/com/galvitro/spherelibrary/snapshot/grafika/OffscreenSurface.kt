package com.galvitro.spherelibrary.snapshot.grafika

/**
 * Off-screen EGL surface of the given size.
 */
class OffscreenSurface(eglCore: EglCore, width: Int, height: Int) :
    EglSurfaceBase(eglCore) {
    /**
     * Frees only the EGL surface; the EglCore passed in stays owned by the caller.
     */
    fun release() {
        releaseEglSurface()
    }

    init {
        createOffscreenSurface(width, height)
    }
}

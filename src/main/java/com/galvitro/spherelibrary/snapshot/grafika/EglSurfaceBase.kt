/*
 * Holds one EGL surface and delegates the work to its EglCore: a subclass creates the pbuffer,
 * makeCurrent binds it with the core's context, and releaseEglSurface destroys it and forgets it.
 */
package com.galvitro.spherelibrary.snapshot.grafika

import android.opengl.EGL14
import android.opengl.EGLSurface

/**
 * One EGL surface of an EglCore; subclasses create it.
 */
open class EglSurfaceBase(protected val eglCore: EglCore) {
    private var eglSurface: EGLSurface? = EGL14.EGL_NO_SURFACE

    protected fun createOffscreenSurface(width: Int, height: Int) {
        eglSurface = eglCore.createOffscreenSurface(width, height)
    }

    fun makeCurrent() {
        eglCore.makeCurrent(eglSurface)
    }

    protected fun releaseEglSurface() {
        eglCore.releaseSurface(eglSurface)
        eglSurface = EGL14.EGL_NO_SURFACE
    }
}

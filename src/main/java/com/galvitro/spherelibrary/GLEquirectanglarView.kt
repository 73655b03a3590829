/*
 * Hosts a GLRenderer in a GLSurfaceView with an OpenGL ES 2.0 context, and forwards preview
 * parameters, frame index, draw listener and surface queries to it. Renderer release is queued
 * onto the GL thread, both on request and when the view leaves its window.
 */
package com.galvitro.spherelibrary

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.Surface
import com.galvitro.exiflibrary.dualfish.common.DualFishParameters

class GLEquirectanglarView(context: Context, attributes: AttributeSet) :
    GLSurfaceView(context, attributes) {

    private val glRenderer: GLRenderer

    init {
        this.glRenderer = GLRenderer(context)
        // This must come before setRenderer, as GLSurfaceView requires.
        setEGLContextClientVersion(2)

        setRenderer(glRenderer)
    }

    override fun onDetachedFromWindow() {
        release()

        super.onDetachedFromWindow()
    }

    override fun onResume() {
        super.onResume()
        this.glRenderer.resume()
    }

    fun setPreview(dualFishParameters: DualFishParameters?) {
        this.glRenderer.setVideo(dualFishParameters, false)
    }

    fun setOnDrawListener(onDrawListener: GLRenderer.OnDrawListener?) {
        glRenderer.setListener(onDrawListener)
    }

    val surface : Surface?
        get() = this.glRenderer.surface

    fun setFrameIndex(index: Int) {
        this.glRenderer.setFrameIndex(index)
    }

    fun release() {
        // Runs on the GL thread, and this method returns without waiting for it.
        queueEvent { this.glRenderer.release() }

        Thread.yield()
    }
}

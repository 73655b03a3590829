package com.welnetec.thetaplus.gles;

/**
 * OffscreenSurface
 *
 */

public class OffscreenSurface extends EglSurfaceBase {

    /**
     * default consutrctor
     * @param eglCore
     * @param width
     * @param height
     */
    public OffscreenSurface(final EglCore eglCore, final int width, final int height) {
        // Width and height set the size of the offscreen surface, which lasts until release.
        super(eglCore);
        createOffscreenSurface(width, height);
    }

    /**
     * release as EGL surface
     */
    public void release() {
        // Only the EGL surface is freed; the EglCore passed in stays with the caller.
        releaseEglSurface();
    }
}

package com.welnetec.gles;

/**
 * オフスクリーンレンダリング用のEGLSurface
 */
public class OffscreenSurface extends EglSurfaceBase {
    /**
     * Creates an off-screen surface.
     */
    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        // Width and height go to the base class unchanged; no range check happens here.
        createOffscreenSurface(width, height);
    }

    /**
     * Releases the EGL surface.
     */
    public void release() {
        releaseEglSurface();
    }
}

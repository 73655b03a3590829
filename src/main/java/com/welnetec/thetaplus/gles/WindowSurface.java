package com.welnetec.thetaplus.gles;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * WindowSurface
 *
 */
public class WindowSurface extends EglSurfaceBase {

    private Surface mSurface;
    private boolean mReleaseSurface;

    /**
     * default constructor
     * @param eglCore
     * @param surface
     * @param releaseSurface
     */
    public WindowSurface(final EglCore eglCore, final Surface surface, final boolean releaseSurface) {
        super(eglCore);
        createWindowSurface(surface);
        // Only this constructor keeps the Surface, so recreate works and release can hand it back
        // only for surfaces made this way.
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    /**
     * constructor
     * @param eglCore
     * @param surfaceTexture
     */
    public WindowSurface(final EglCore eglCore, final SurfaceTexture surfaceTexture) {
        super(eglCore);
        createWindowSurface(surfaceTexture);
    }

    /**
     * release EGL surface
     */
    public void release() {
        releaseEglSurface();
        if (mSurface != null) {
            // The Surface is released here only when the caller passed releaseSurface true;
            // otherwise the caller still owns it.
            if (mReleaseSurface) {
                mSurface.release();
            }
            // Clearing the field makes a second release skip the Surface.
            mSurface = null;
        }
    }

    /**
     * recreate surface
     * @param eglCore
     */
    public void recreate(final EglCore eglCore) {
        // Surfaces built from a SurfaceTexture keep no Surface, so they cannot be recreated.
        if (mSurface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        // The new core must be set before creating the surface so it is made against that context.
        mEglCore = eglCore;     // switch to new context
        createWindowSurface(mSurface);  // create new surface
    }
}

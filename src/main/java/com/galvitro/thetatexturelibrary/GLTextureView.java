/*
 * Draws with a Renderer onto this TextureView's surface from a dedicated GLThread, which owns the
 * EGL display, context and window surface. The SurfaceTexture callbacks drive that thread:
 * availability starts it once a renderer is set, size changes are handed over under the thread's
 * lock, and destruction blocks until EGL is torn down. onPause and onResume only flip a volatile
 * flag that the loop checks before each frame, and resume also wakes the thread.
 */
package com.galvitro.thetatexturelibrary;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView drawn by a Renderer on its own GL thread, as GLSurfaceView does for a SurfaceView:
 * the thread starts when the view's surface is available, calls onSurfaceCreated, onSurfaceChanged
 * on each size change and onDrawFrame about 60 times a second while not paused, and
 * onSurfaceDestroyed when the surface goes away.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum GLESVersion {
        OpenGLES11(1),
        OpenGLES20(2);

        private final int clientVersion;

        GLESVersion(int clientVersion) {
            this.clientVersion = clientVersion;
        }
    }

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);

        void onSurfaceDestroyed(GL10 gl);
    }

    /**
     * The thread waits this long after each swap, so a frame comes about every 16 ms plus drawing
     * time; resize, wake or finish end the wait early.
     */
    private static final long FRAME_INTERVAL_MS = 16;
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES_BIT = 1;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private GLESVersion version = GLESVersion.OpenGLES20;
    private Renderer renderer;
    private GLThread glThread;
    /**
     * It is volatile because the UI thread writes it without taking the GLThread monitor, while
     * the GL thread reads it under that monitor.
     */
    private volatile boolean paused;

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public GLTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    /**
     * Takes effect for the next GL thread, that is when the surface becomes available.
     */
    public void setVersion(GLESVersion version) {
        this.version = version;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        // Covers a surface that became available before any renderer was set, when startGLThread
        // returned early; a renderer set while a thread runs is not seen by that thread, since
        // GLThread holds its own.
        if (glThread == null && isAvailable()) {
            startGLThread(getSurfaceTexture(), getWidth(), getHeight());
        }
    }

    public void onResume() {
        paused = false;
        // The field is read once so that the null check and the call use the same thread object.
        GLThread thread = glThread;
        if (thread != null) {
            thread.wake();
        }
    }

    public void onPause() {
        // No notify is needed, because the loop sees the flag after its current frame wait and
        // then blocks.
        paused = true;
    }

    private void startGLThread(SurfaceTexture surface, int width, int height) {
        if (renderer == null) {
            return;
        }
        glThread = new GLThread(surface, renderer, version, width, height);
        glThread.start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startGLThread(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (glThread != null) {
            glThread.resize(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // finish returns only after the GL thread has released its EGL surface, and returning true
        // lets the TextureView release the SurfaceTexture afterwards, so this order matters.
        if (glThread != null) {
            glThread.finish();
            glThread = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private class GLThread extends Thread {
        private final SurfaceTexture surfaceTexture;
        private final Renderer renderer;
        private final GLESVersion version;
        private int width;
        private int height;
        /**
         * Starts true so that the first frame calls onSurfaceChanged with the initial size.
         */
        private boolean sizeChanged = true;
        private boolean finished;

        GLThread(SurfaceTexture surfaceTexture, Renderer renderer, GLESVersion version, int width, int height) {
            super("GLTextureView");
            this.surfaceTexture = surfaceTexture;
            this.renderer = renderer;
            this.version = version;
            this.width = width;
            this.height = height;
        }

        /**
         * Resizes between two frames collapse into one onSurfaceChanged with the latest size;
         * while paused, the woken thread waits again, so the new size applies after onResume.
         */
        synchronized void resize(int width, int height) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
            notifyAll();
        }

        synchronized void wake() {
            notifyAll();
        }

        /**
         * Ends the thread and waits for it, so the renderer has seen onSurfaceDestroyed on return.
         */
        void finish() {
            synchronized (this) {
                finished = true;
                notifyAll();
            }
            try {
                // join waits for run's finally block, so the teardown is done when finish returns.
                join();
            } catch (InterruptedException e) {
                // If the calling thread is interrupted, its flag is restored and finish returns
                // without waiting any further.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            // Asks for 8 bits per RGBA channel and a 16-bit depth buffer, with the renderable bit
            // for the requested GLES version.
            int[] attribs = {
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_RENDERABLE_TYPE, version.clientVersion == 1 ? EGL_OPENGL_ES_BIT : EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Only the first matching config is used; when none matches, the display is terminated
            // and the thread ends before any renderer callback.
            if (!egl.eglChooseConfig(display, attribs, configs, 1, numConfigs) || numConfigs[0] == 0) {
                egl.eglTerminate(display);
                throw new RuntimeException("unable to find an RGBA8888 EGL config for GLES " + version.clientVersion);
            }
            EGLConfig config = configs[0];
            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                    new int[]{EGL_CONTEXT_CLIENT_VERSION, version.clientVersion, EGL10.EGL_NONE});
            EGLSurface surface = egl.eglCreateWindowSurface(display, config, surfaceTexture, null);
            // eglGetError is read before eglTerminate so that the code belongs to the failed call.
            if (context == EGL10.EGL_NO_CONTEXT || surface == EGL10.EGL_NO_SURFACE
                    || !egl.eglMakeCurrent(display, surface, surface, context)) {
                int error = egl.eglGetError();
                egl.eglTerminate(display);
                throw new RuntimeException("unable to make a GL context current: EGL error 0x" + Integer.toHexString(error));
            }
            GL10 gl = (GL10) context.getGL();
            // The try opens before onSurfaceCreated, so onSurfaceDestroyed and the EGL teardown
            // run after a callback throws, after finish and after an interrupt.
            try {
                renderer.onSurfaceCreated(gl, config);
                while (true) {
                    int frameWidth;
                    int frameHeight;
                    boolean changed;
                    // State is copied under the lock and drawing happens outside it, so resize and
                    // finish never wait on a frame.
                    synchronized (this) {
                        while (!finished && paused) {
                            wait();
                        }
                        if (finished) {
                            break;
                        }
                        frameWidth = width;
                        frameHeight = height;
                        changed = sizeChanged;
                        sizeChanged = false;
                    }
                    if (changed) {
                        renderer.onSurfaceChanged(gl, frameWidth, frameHeight);
                    }
                    renderer.onDrawFrame(gl);
                    egl.eglSwapBuffers(display, surface);
                    synchronized (this) {
                        if (!finished) {
                            wait(FRAME_INTERVAL_MS);
                        }
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                // Runs while the context is still current, so the renderer can free its GL
                // objects; only then is the context unbound and the surface, context and display
                // released.
                renderer.onSurfaceDestroyed(gl);
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(display, surface);
                egl.eglDestroyContext(display, context);
                egl.eglTerminate(display);
            }
        }
    }
}

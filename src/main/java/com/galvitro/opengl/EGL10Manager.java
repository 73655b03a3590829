package com.galvitro.opengl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An EGL10 context of GLES 2 on a 1x1 pbuffer, current on the thread that created it: for drawing
 * into framebuffer objects off screen.
 */
public class EGL10Manager {

    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final EGL10 egl;
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface surface;

    private EGL10Manager(EGL10 egl, EGLDisplay display, EGLContext context, EGLSurface surface) {
        this.egl = egl;
        this.display = display;
        this.context = context;
        this.surface = surface;
    }

    public static EGL10Manager createContext() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL10 display");
        }
        if (!egl.eglInitialize(display, new int[2])) {
            throw new RuntimeException("unable to initialize EGL10");
        }
        int[] attribList = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!egl.eglChooseConfig(display, attribList, configs, configs.length, numConfigs) || numConfigs[0] == 0) {
            egl.eglTerminate(display);
            throw new RuntimeException("unable to find RGBA8888 ES2 pbuffer EGL config");
        }
        EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});
        if (context == EGL10.EGL_NO_CONTEXT || surface == EGL10.EGL_NO_SURFACE
                || !egl.eglMakeCurrent(display, surface, surface, context)) {
            int error = egl.eglGetError();
            egl.eglTerminate(display);
            throw new RuntimeException("unable to create EGL10 context: EGL error: 0x" + Integer.toHexString(error));
        }
        return new EGL10Manager(egl, display, context, surface);
    }

    public void release() {
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }
}

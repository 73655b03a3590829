/*
 * Static GL helpers shared by the frame drawers: one clears the current target and draws indexed
 * geometry, and the other reads a framebuffer's pixels back into a Bitmap.
 */
package com.galvitro.dualfisheye.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.galvitro.opengl.FramebufferObject;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class Drawer {
    private Drawer() {}

    /**
     * Clears colour, depth and stencil, then draws every index up to the buffer's limit as
     * unsigned shorts, using the program and attributes the caller has bound.
     */
    public static void draw(int drawMode, ShortBuffer indexBuffer) {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        GLES20.glDrawElements(drawMode, indexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }

    public static Bitmap capture(FramebufferObject fbo) {
        fbo.enable();
        int width = fbo.getWidth();
        int height = fbo.getHeight();
        // Four bytes per RGBA pixel, so a 1920 × 960 framebuffer needs 7,372,800 bytes.
        ByteBuffer buf = ByteBuffer.allocate(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buf);
        fbo.disable();
        return bmp;
    }
}

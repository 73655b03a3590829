/*
 * Wraps one GL texture object with its target and texture unit. The constructor creates,
 * configures and optionally fills the texture; active() rebinds it for drawing, getSamplerId gives
 * the index a sampler uniform needs, and release deletes it. Every method issues GL calls and so
 * needs the thread holding the GL context.
 */
package com.galvitro.opengl;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import com.welnetec.theta.opengl.GLResult;

public class Texture {
    private int textureId;
    private final int textureType;
    private int textureUnit;
    public static final int TEXTURE_EXTERNAL_OES = 0x8D65;

    public Texture(Bitmap bitmap, int textureUnit) {
        this(bitmap, GLES20.GL_TEXTURE_2D, textureUnit, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Leaves the new texture bound on whichever unit is active at the time; the given unit is
     * selected only later by active(). A null or recycled bitmap yields a configured but empty
     * texture.
     */
    public Texture(Bitmap bitmap, int textureType, int textureUnit, int minFilterMode, int magFilterMode, int wrapMode) {
        GLResult.cleanErrors();
        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);
        GLResult.logError("glGenTexture", 1);

        GLES20.glBindTexture(textureType, textureHandle[0]);
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_MIN_FILTER, minFilterMode);
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_MAG_FILTER, magFilterMode);
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_WRAP_S, wrapMode);
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_WRAP_T, wrapMode);

        if (bitmap != null && !bitmap.isRecycled()) {
            GLUtils.texImage2D(textureType, 0, bitmap, 0);
            GLResult.logError("texImage2D", textureType, textureHandle[0], bitmap);
        }

        this.textureType = textureType;
        this.textureId = textureHandle[0];
        this.textureUnit = textureUnit;
    }

    public Texture(int textureType, int textureUnit) {
        this(null, textureType, textureUnit, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
    }

    public void active() {
        GLES20.glActiveTexture(textureUnit);
        GLES20.glBindTexture(textureType, textureId);
    }

    /**
     * Deletes the GL name but keeps textureId, so a later active() would bind a deleted name.
     */
    public void release() {
        final int[] textureHandle = {textureId};
        GLES20.glDeleteTextures(1, textureHandle, 0);
    }

    /**
     * Converts the unit enum to its index, e.g. GL_TEXTURE1 gives 1.
     */
    public int getSamplerId() {
        return textureUnit - GLES20.GL_TEXTURE0;
    }

    public int getTextureUnit() {
        return textureUnit;
    }

    public int getTextureId() {
        return textureId;
    }

    public SurfaceTexture newSurfaceTexture() {
        return new SurfaceTexture(textureId);
    }
}

/*
 * Gives the GL texture units used for the sphere, stamp and thumbnail images, and wraps a Bitmap
 * in a Texture on a chosen unit, passing GL_LINEAR for both filter arguments.
 */
package com.welnetec.theta.opengl.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.galvitro.spherelibrary.common.Texture;

public class TextureUtil {

    public static final int TEXTURE_THUMB = GLES20.GL_TEXTURE2;
    public static final int TEXTURE_SPHERE = GLES20.GL_TEXTURE0;
    public static final int TEXTURE_STAMP = GLES20.GL_TEXTURE1;

    public static Texture createTexture(int textureIndex, Bitmap bitmap) {
        return new Texture(bitmap, textureIndex, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
    }

}

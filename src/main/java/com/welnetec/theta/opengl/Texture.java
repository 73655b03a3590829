/*
 * Wraps one GL texture name together with its target and texture unit. The constructors generate
 * and bind the texture and set its filters; the bitmap constructors also upload pixels. active
 * rebinds the texture on its unit, and getSamplerId turns that unit into the index a sampler
 * uniform expects. Every call needs a current GL context on the calling thread.
 */
package com.welnetec.theta.opengl;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

public class Texture {

	private static final String TAG = "Texture";
	private int textureId;
	private int textureUnit;
	private final int textureType;
	public static final int TEXTURE_EXTERNAL_OES = 36197;

	/**
	 * Uses the 2D texture target.
	 */
	public Texture(Bitmap bitmap, int textureUint, int minFilter, int magFilter) {
		this(bitmap, GLES20.GL_TEXTURE_2D, textureUint, minFilter, magFilter);
	}

	public Texture(Bitmap bitmap, int textureType, int textureUint, int minFilter, int magFilter) {
		GLResult.cleanErrors();
		int[] textureIds = new int[1];

		GLES20.glGenTextures(1, textureIds, 0);
		Log.d(TAG, String.format("glTrace glGenTextures() %d", textureIds[0]));
		GLResult.logError("glGenTexture", 1);
		GLES20.glBindTexture(textureType, textureIds[0]);
		GLES20.glTexParameterf(textureType, 10241, minFilter);
		GLES20.glTexParameterf(textureType, 10240, magFilter);
		
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 10242, 33071);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 10243, 33071);
		
		// Uploads the bitmap as mip level 0 of the bound texture; GL copies the pixels, and the
		// Texture does not keep the bitmap.
		GLUtils.texImage2D(textureType, 0, bitmap, 0);

		GLResult.logError("texImage2D", textureType, textureIds[0], bitmap);
		this.textureType = textureType;
		this.textureId = textureIds[0];
		this.textureUnit = textureUint;
	}

	public Texture(int textureType, int textureUint) {
		this(textureType, textureUint, GLES20.GL_NEAREST, GLES20.GL_NEAREST);
		}

	/**
	 * Allocates no storage; content is attached later, for example through newSurfaceTexture.
	 */
	public Texture(int textureType, int textureUint, int minFilter, int magFilter){		
		GLResult.cleanErrors();
		int[] textureIds = new int[1];

		GLES20.glGenTextures(1, textureIds, 0);
		Log.d(TAG, String.format("glTrace glGenTextures() %d", textureIds[0]));
		GLResult.logError("glGenTexture", 1);
		GLES20.glBindTexture(textureType, textureIds[0]);
		GLES20.glTexParameterf(textureType, 10241, minFilter);
		GLES20.glTexParameterf(textureType, 10240, magFilter);
		
		this.textureType = textureType;
		this.textureId = textureIds[0];
		this.textureUnit = textureUint;					

	}

	public void active() {
		// textureUnit is expected as GL_TEXTURE0 plus an index, since getSamplerId subtracts
		// GL_TEXTURE0.
		GLES20.glActiveTexture(textureUnit);
		GLES20.glBindTexture(textureType, textureId);
	}
	
	public void release(){
		// The stored id is not reset, so the object must not be bound again after release.
		int[] destroy = {textureId};
		GLES20.glDeleteTextures(1, destroy, 0);
		Log.d(TAG, String.format("glTrace glDeleteTextures() %d", destroy[0]));
	}
	
	public int getSamplerId() {
		// Example: a unit of GL_TEXTURE1 gives sampler index 1.
		return textureUnit - GLES20.GL_TEXTURE0;
	}

	public int getTextureUnit() {
		return textureUnit;
	}
	public SurfaceTexture newSurfaceTexture() {
		// Each call creates a new SurfaceTexture on the same texture name.
		return new SurfaceTexture(textureId);
	}
	
}

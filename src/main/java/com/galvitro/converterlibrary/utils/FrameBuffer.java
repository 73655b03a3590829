/*
 * Wraps an OpenGL ES 2.0 framebuffer object with one RGBA color texture of a fixed size, so
 * drawing can go into that texture instead of the screen. The constructor creates, sizes and
 * attaches everything and then unbinds; enable() binds it for drawing and disable() returns to the
 * default framebuffer. release() deletes only the framebuffer object, not the texture, and every
 * call needs a current GL context on the calling thread.
 */
package com.galvitro.converterlibrary.utils;

import android.opengl.GLES20;

/**
 * フレームバッファ用のユーティリティ
 */
public class FrameBuffer {
    /**
     * フレームバッファID
     */
    private int mFramebufferId;
    /**
     * 高さ
     */
    private int mHeight;
    /**
     * 幅
     */
    private int mWidth;

    /**
     * コンストラクタ
     *
     * @param width  フレームバッファ幅
     * @param height 　フレームバッファ高さ
     */
    public FrameBuffer(int width, int height) {
        this(width, height, null);
    }

    /**
     * コンストラクタ
     *
     * @param width  フレームバッファ幅
     * @param height フレームバッファ高さ
     * @param texture テキスチャ
     */
    public FrameBuffer(int width, int height, Texture texture) {
        mWidth = width;
        mHeight = height;

        // フレームバッファを初期化
        release();
        int[] frambuffers = new int[1];
        GLES20.glGenFramebuffers(1, frambuffers, 0);
        // Binding first is required because glFramebufferTexture2D below acts on whichever
        // framebuffer is currently bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frambuffers[0]);
        mFramebufferId = frambuffers[0];

        // テキスチャを設定
        int textureId;
        if (texture != null) {
            // 渡されたテキスチャを使用
            textureId = texture.getTextureId();
            texture.active();
        } else {
            // テキスチャを生成
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
        // テキスチャを割り当て
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0
                , GLES20.GL_RGBA, width, height, 0
                , GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        // glTexImage2D above gave the texture bound to GL_TEXTURE_2D fresh width x height RGBA
        // storage with no pixel data; here that texture becomes color attachment 0 at mip level 0.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER
                , GLES20.GL_COLOR_ATTACHMENT0
                , GLES20.GL_TEXTURE_2D, textureId, 0);

        // Unbinding restores the default framebuffer, so later drawing does not land in this
        // texture until enable() is called.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * フレームバッファを開放
     */
    public void release() {
        int[] frambuffers = { mFramebufferId };
        GLES20.glDeleteFramebuffers(1, frambuffers, 0);
        // After this, enable() binds name 0, which is the default framebuffer.
        mFramebufferId = 0;
    }

    /**
     * フレームバッファの高さを返す
     *
     * @return フレームバッファの高さ
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * フレームバッファの幅を返す
     *
     * @return フレームバッファ幅
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * フレームバッファを有効にする
     */
    public void enable() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebufferId);
    }

    /**
     * フレームバッファを無効にする
     */
    public void disable() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}

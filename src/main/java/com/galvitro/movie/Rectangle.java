package com.galvitro.movie;

import static android.opengl.GLES20.GL_ARRAY_BUFFER;
import static android.opengl.GLES20.GL_CULL_FACE;
import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_TRIANGLE_STRIP;
import static android.opengl.GLES20.glBindBuffer;
import static android.opengl.GLES20.glDisable;
import static android.opengl.GLES20.glDrawArrays;
import static android.opengl.GLES20.glUniform1i;
import static android.opengl.GLES20.glVertexAttribPointer;

import com.galvitro.opengl.Texture;
import com.welnetec.theta.opengl.GLESutil;

import java.nio.FloatBuffer;

/**
 * The whole viewport as one quad showing the texture as it is: for a frame that is already
 * equirectangular, drawn with identity matrices. Drawn into a framebuffer for capture, the picture
 * is upside down in GL terms, so that the rows read back from the bottom come out upright.
 */
public class Rectangle implements MovieSphere {

    private static final int VERTEX_PARAM_SIZE = 3;

    private static final int TEXTURE_PARAM_SIZE = 2;

    private static final int VERTEX_COUNT = 4;

    private final int texHandle;

    private final int vertHandle;

    private final int uvHandle;

    private final Texture texture;

    private final FloatBuffer vertices = GLESutil.makeFloatBuffer(new float[]{
            -1f, -1f, 0f,
            1f, -1f, 0f,
            -1f, 1f, 0f,
            1f, 1f, 0f});

    private final FloatBuffer uvs;

    public Rectangle(int texHandle, int vertHandle, int uvHandle, Texture texture, boolean isDrawToFbo) {
        this.texHandle = texHandle;
        this.vertHandle = vertHandle;
        this.uvHandle = uvHandle;
        this.texture = texture;
        // Bottom left, bottom right, top left, top right.
        uvs = GLESutil.makeFloatBuffer(isDrawToFbo
                ? new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f}
                : new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    }

    @Override
    public void draw() {
        texture.active();
        glUniform1i(texHandle, texture.getSamplerId());
        glDisable(GL_CULL_FACE);

        // The attributes are read from the client buffers, so no array buffer may stay bound.
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        glVertexAttribPointer(uvHandle, TEXTURE_PARAM_SIZE, GL_FLOAT, false, 0, uvs);
        glVertexAttribPointer(vertHandle, VERTEX_PARAM_SIZE, GL_FLOAT, false, 0, vertices);
        glDrawArrays(GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
    }
}

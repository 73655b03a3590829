/*
 * Base for textured GL models: a subclass supplies the shader, texture and geometry, and draw runs
 * prepare to attach the program, bind the texture and set the vertex attributes before the
 * subclass's doDraw issues the draw call. The model and projection matrices are static, so every
 * instance and subclass works on the same two arrays. capture reads the current framebuffer back
 * into a Bitmap that getImage then returns.
 */
package com.galvitro.opengl.model;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.galvitro.opengl.ShaderProgram;
import com.galvitro.opengl.Texture;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public abstract class BaseModel {

    private static final int BYTE_CAPACITY_PER_PIXCEL = 4;

    protected static final String THETAX_POSITION = "a_Position";
    protected static final String THETAX_UV = "a_UV";
    protected static final String TEXTURE = "u_Tex";
    protected static final String MODEL_MATRIX = "u_MMatrix";
    protected static final String PROJECTION_MATRIX = "u_PMatrix";
    protected static final String FLIP_VERTICAL = "flip_vertical";

    protected static final float NEAR_CLIP_DEFAULT = 0.1f;
    protected static final float FAR_CLIP_DEFAULT = 100f;

    protected static final int VERTEX_PARAM_SIZE = 3;
    protected static final int TEXTURE_PARAM_SIZE = 2;
    protected static final int INDEX_PARAM_SIZE = 6;

    /**
     * Static 4x4 matrices, so one instance writing them changes what updateMatrix uploads for
     * every other instance.
     */
    protected static float[] mMatrix = new float[16];
    protected static float[] pMatrix = new float[16];

    protected Texture texture;

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer uvBuffer;
    protected ShaderProgram shader;

    protected boolean flipVertical = false;
    private Bitmap capturedImage;


    protected Texture createTexture(final Bitmap image, final int unit) {
        return new Texture(image, unit);
    }

    public void changeTexture(final Bitmap image) {
        // The old texture is released first, but its unit is still read on the next line, so the
        // replacement uses the same unit.
        texture.release();
        texture = createTexture(image, texture.getTextureUnit());
    }

    public void updateMatrix() {
        shader.setUniformMatrix4(MODEL_MATRIX, mMatrix);
        shader.setUniformMatrix4(PROJECTION_MATRIX, pMatrix);
    }

    protected void prepare() {
        // The program is attached before any uniform or attribute is set, because those calls
        // target the attached program.
        shader.attach();
        texture.active();
        shader.setUniform(TEXTURE, texture.getSamplerId());
        shader.setAttribute(THETAX_UV, TEXTURE_PARAM_SIZE, uvBuffer);
        shader.setAttribute(THETAX_POSITION, VERTEX_PARAM_SIZE, vertexBuffer);

        shader.setUniform(FLIP_VERTICAL, flipVertical);
    }

    public void draw(final int width, final int height) {
        prepare();
        doDraw(width, height);
    }

    protected abstract void doDraw(final int width, final int height);

    protected void capture(final int width, final int height) {
        // Four bytes per RGBA pixel, so 1920x960 allocates 7,372,800 bytes on the Java heap.
        ByteBuffer buf = ByteBuffer.wrap(new byte[width * height * BYTE_CAPACITY_PER_PIXCEL]);
        buf.position(0);

        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, BYTE_CAPACITY_PER_PIXCEL);
        GLES20.glFlush();
        // glFinish blocks until queued rendering has completed, so glReadPixels sees the finished
        // frame.
        GLES20.glFinish();
        // Reads from the framebuffer's bottom-left corner, so the buffer holds the bottom row
        // first.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);

        capturedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        capturedImage.copyPixelsFromBuffer(buf);
        // Replaces the bitmap with a mutable copy of itself.
        capturedImage = capturedImage.copy(capturedImage.getConfig(), true);
    }

    /**
     * Returns null until a subclass has called capture.
     */
    public Bitmap getImage() {
        return capturedImage;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    public abstract void setTiltAngle(double elevationAngel, double horizontalAngle);
}

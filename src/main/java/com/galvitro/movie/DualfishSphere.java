/*
 * Builds a sphere mesh and draws it with the shader handles passed to the constructor. Each vertex
 * carries a position, two texture coordinates (one per fisheye image) and a blend weight. The
 * constructor stores the optical parameters in a static field before building the interleaved
 * vertex array and the triangle index array from the A affine table's grid. draw binds both
 * buffers and maps the four attributes onto the 8-float layout defined by the constants.
 */
package com.galvitro.movie;

import android.opengl.GLES20;

import com.galvitro.dualfisheye.DualfisheyeParameters;
import com.galvitro.dualfisheye.affinetable.AffineTable;
import com.galvitro.dualfisheye.affinetable.AffineTableConverter;
import com.galvitro.dualfisheye.opengl.UVMappingBuffers;
import com.welnetec.theta.opengl.OpenGLException;
import com.galvitro.opengl.Texture;
import com.galvitro.opengl.VertexBufferObject;

import java.nio.FloatBuffer;

/**
 * Draws VertexBufferObject as sphere shape corresponding 2 fisheye images.
 *
 * @see MovieSphere
 * @see VertexBufferObject
 * @see Texture
 */
public class DualfishSphere implements MovieSphere {
    /**
     * V coordinates are scaled by 960/1080 (about 0.889), so a mapped V of 1 ends at about 0.111
     * rather than 0 after the flip.
     */
    private static final float MOVIE_HEIGHT_REAL = 1080.0f;
    private static final float MOVIE_HEIGHT_NEED = 960.0f;
    private static final float MOVIE_HEIGHT_CLIP_RATE = MOVIE_HEIGHT_NEED / MOVIE_HEIGHT_REAL;

    /**
     * Each vertex is 8 floats of 4 bytes, so the stride is 32 bytes: position at byte 0, first UV
     * at 12, second UV at 20 and blend at 28. These offsets must match the write order in
     * newDualfishVertices.
     */
    private static final int UNIT_SIZE = Float.SIZE / Byte.SIZE;
    private static final int VERTEX_SIZE = 8;
    private static final int SPHERE_BUFFER_STRIDE = UNIT_SIZE * VERTEX_SIZE;

    private static final int VERTEX_PARAM_SIZE = 3;
    private static final int TEXTURE_PARAM_SIZE = 2;
    private static final int BLEND_PARAM_SIZE = 1;
    private static final int VERTEX_PARAM_OFFSET = 0;
    private static final int TEXTURE_1_PARAM_OFFSET = UNIT_SIZE * VERTEX_PARAM_SIZE;
    private static final int TEXTURE_2_PARAM_OFFSET = TEXTURE_1_PARAM_OFFSET + UNIT_SIZE * TEXTURE_PARAM_SIZE;
    private static final int BLEND_PARAM_OFFSET = TEXTURE_2_PARAM_OFFSET + UNIT_SIZE * TEXTURE_PARAM_SIZE;

    /**
     * Static, so all instances share it and each constructor call overwrites it; both mesh
     * builders read it, which is why the constructor assigns it before creating the buffers.
     */
    private static DualfisheyeParameters dualfisheyeParameters;

    private final int texHandle;
    private final int vertHandle;
    private final int uvHandle1;
    private final int uvHandle2;
    private final int blendHandle;
    private final Texture texture;
    private final VertexBufferObject vertexBuffer;
    private final VertexBufferObject indexBuffer;

    /**
     * Constructs an instance.
     *
     * @param texHandle     Handle id of program variable for texture.
     * @param vertHandle    Handle id of program variable for Vertex coordinate.
     * @param uvHandle1     Handle id of program variable for UV coordinate (fisheye image 1).
     * @param uvHandle2     Handle id of program variable for UV coordinate (fisheye image 2).
     * @param blendHandle   Handle id of program variable for blend value.
     * @param texture       Texture
     * @param optical       The optical parameters of the camera.
     * @throws OpenGLException Buffer set up failed
     */
    public DualfishSphere(final int texHandle, final int vertHandle,
                          final int uvHandle1, final int uvHandle2, final int blendHandle,
                          final Texture texture,
                          final DualfisheyeParameters optical) throws OpenGLException {
        this.texHandle = texHandle;
        this.vertHandle = vertHandle;
        this.uvHandle1 = uvHandle1;
        this.uvHandle2 = uvHandle2;
        this.blendHandle = blendHandle;
        this.texture = texture;
        dualfisheyeParameters = optical;
        vertexBuffer = VertexBufferObject.newArray(newDualfishVertices());
        indexBuffer = VertexBufferObject.newUnsignedElementArray(newDualfishIndex());
    }

    @Override
    public void draw() {
        texture.active();
        GLES20.glUniform1i(texHandle, texture.getSamplerId());
        // With GL_FRONT culled, only the back-facing triangles of the sphere are drawn.
        GLES20.glCullFace(GLES20.GL_FRONT);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        // Attribute pointer offsets refer to the array buffer bound at that moment, so the vertex
        // buffer must be bound before they are set.
        vertexBuffer.bind();
        GLES20.glVertexAttribPointer(vertHandle, DualfishSphere.VERTEX_PARAM_SIZE, GLES20.GL_FLOAT,
                false, DualfishSphere.SPHERE_BUFFER_STRIDE, DualfishSphere.VERTEX_PARAM_OFFSET);
        GLES20.glVertexAttribPointer(uvHandle1, DualfishSphere.TEXTURE_PARAM_SIZE, GLES20.GL_FLOAT,
                false, DualfishSphere.SPHERE_BUFFER_STRIDE, DualfishSphere.TEXTURE_1_PARAM_OFFSET);
        GLES20.glVertexAttribPointer(uvHandle2, DualfishSphere.TEXTURE_PARAM_SIZE, GLES20.GL_FLOAT,
                false, DualfishSphere.SPHERE_BUFFER_STRIDE, DualfishSphere.TEXTURE_2_PARAM_OFFSET);
        GLES20.glVertexAttribPointer(blendHandle, DualfishSphere.BLEND_PARAM_SIZE, GLES20.GL_FLOAT,
                false, DualfishSphere.SPHERE_BUFFER_STRIDE, DualfishSphere.BLEND_PARAM_OFFSET);
        indexBuffer.bind();
        indexBuffer.drawTriangles();
        indexBuffer.unbind();
        vertexBuffer.unbind();
    }

    /**
     * Samples a rows x cols grid from the A affine table on a sphere of radius 0.9. Theta runs
     * from 0 at the first row to pi at the last, and phi runs from -pi/2 to 3pi/2 across the
     * columns. With 5 columns, phi is -pi/2, 0, pi/2, pi and 3pi/2, so the first and last columns
     * share a position but read separate texture entries. Needs at least two rows and two columns,
     * otherwise the angle divides by zero.
     */
    private float[] newDualfishVertices() {
        final UVMappingBuffers auvMappingBuffers = AffineTableConverter.getAUVMappingBuffers(dualfisheyeParameters);
        final UVMappingBuffers buvMappingBuffers = AffineTableConverter.getBUVMappingBuffers(dualfisheyeParameters);

        final FloatBuffer atexcoords = auvMappingBuffers.getTexcoords();
        final FloatBuffer btexcoords = buvMappingBuffers.getTexcoords();

        final AffineTable aat = dualfisheyeParameters.getAAffineTable();
        final int row = aat.getRows();
        final int col = aat.getCols();
        float[] r = new float[row * col * VERTEX_SIZE];
        double z = 0.9;
        for (int i = 0, c = 0; i < row; ++i) {
            double theta = Math.PI * ((double) i / (row - 1));
            double ct = StrictMath.cos(theta);
            double st = StrictMath.sin(theta);
            for (int j = 0; j < col; ++j) {
                double phi = (double) j / (col - 1) * 2 * Math.PI - Math.PI / 2;
                r[c++] = (float) (StrictMath.cos(phi) * st * z);
                r[c++] = (float) (z * ct);
                r[c++] = (float) (StrictMath.sin(phi) * st * z);

                // Both UV buffers are read at (i * col + j) * 2, so each must hold two floats per
                // grid point in the A table's row-major order. The blend float is 1 for rows with
                // theta up to pi/2 and 0 for rows where y is negative.
                int a = (i * col + j) * 2;
                r[c++] = atexcoords.get(a++);
                // texture coordinate V in OpenGL coordinate is upside down.
                // So need to convert (0-1)
                r[c++] = 1 - (atexcoords.get(a) * MOVIE_HEIGHT_CLIP_RATE);

                int b = (i * col + j) * 2;
                r[c++] = btexcoords.get(b++);
                // texture coordinate V in OpenGL coordinate is upside down.
                // So need to convert (0-1)
                r[c++] = 1 - (btexcoords.get(b) * MOVIE_HEIGHT_CLIP_RATE);

                // If y of vertex is above center, blend value must be 0.
                r[c++] = theta > Math.PI / 2 ? 0 : 1;
            }
        }
        return r;
    }

    /**
     * Each grid cell becomes two triangles of six indices. With 5 columns, the cell at row 0,
     * column 0 gives (0, 1, 5) and (5, 1, 6).
     */
    private short[] newDualfishIndex() {
        AffineTable pat = dualfisheyeParameters.getAAffineTable();
        int o, p;

        p = pat.getRows() - 1;
        o = pat.getCols() - 1;
        short[] r = new short[o * p * 6];
        for (int i = 0, c = 0; i < p; ++i) {
            short v = (short) ((pat.getCols()) * i);
            for (int j = 0; j < o; ++j) {
                int u;
                u = v + j;
                r[c++] = (short) u;
                r[c++] = (short) (u + 1);
                r[c++] = (short) (u + pat.getCols());
                r[c++] = (short) (u + pat.getCols());
                r[c++] = (short) (u + 1);
                r[c++] = (short) (u + pat.getCols() + 1);
            }
        }
        return r;
    }
}

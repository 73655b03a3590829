/*
 * Builds and draws a UV sphere of radius 0.9 for the equirectangular movie. Latitude rows and
 * longitude columns become interleaved positions and texture coordinates in one vertex buffer, and
 * each grid cell becomes two triangles in a 16-bit index buffer. Both buffers are created during
 * construction. draw binds the movie texture, sets the attribute layout, and draws the indexed
 * triangles with front faces culled.
 */
package cn.galvitro.movie;

import android.opengl.GLES20;

import cn.galvitro.opengl.OpenGLException;
import cn.galvitro.opengl.Texture;
import cn.galvitro.opengl.VertexBufferObject;

public class Sphere implements MovieSphere {

    /**
     * Bytes per vertex: five 4-byte floats, xyz then uv, with the uv pair starting 12 bytes in.
     */
    private static final int SPHERE_BUFFER_STRIDE = 20;
    private static final int TEXTURE_PARAM_OFFSET = 12;
    private static final int TEXTURE_PARAM_SIZE   = 2;
    private static final int VERTEX_PARAM_SIZE    = 3;
    private static final int VERTEX_SIZE          = VERTEX_PARAM_SIZE
            + TEXTURE_PARAM_SIZE;

    private final int           texHandle;
    private final int           vertHandle;
    private final int           uvHandle;
    private final Texture       texture;
    private final VertexBufferObject vertexBuffer = VertexBufferObject
                                                          .newArray(newVertices());

    private final VertexBufferObject indexBuffer = VertexBufferObject
                                                          .newUnsignedElementArray(newIndex());

    public Sphere(int texHandle, int vertHandle, int uvHandle, Texture texture)
            throws OpenGLException {
        this.texHandle = texHandle;
        this.vertHandle = vertHandle;
        this.uvHandle = uvHandle;
        this.texture = texture;
    }

    @Override
    public void draw() {
        texture.active();
        GLES20.glUniform1i(texHandle, texture.getSamplerId());

        // Under the default counter-clockwise front face these triangles face outward, so culling
        // front faces keeps the inner surface seen from the centre.
        GLES20.glCullFace(GLES20.GL_FRONT);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        vertexBuffer.bind();
        // With a buffer bound, the last argument is a byte offset into it: 12 for uv and 0 for
        // position, both with stride 20.
        GLES20.glVertexAttribPointer(uvHandle, TEXTURE_PARAM_SIZE,
                GLES20.GL_FLOAT, false, SPHERE_BUFFER_STRIDE,
                TEXTURE_PARAM_OFFSET);
        GLES20.glVertexAttribPointer(vertHandle, VERTEX_PARAM_SIZE,
                GLES20.GL_FLOAT, false, SPHERE_BUFFER_STRIDE, 0);
        indexBuffer.bind();
        indexBuffer.drawTriangles();
        indexBuffer.unbind();
        vertexBuffer.unbind();

    }

    /**
     * The extra column duplicates the seam, so u can run from 0 to 1 without wrapping.
     */
    private static final int __DU = 80; /* Divisions around */

    private static final int __DV = 40; /* Divisions along */

    private static float[] newVertices() {
        // 81 x 41 = 3321 vertices of 5 floats, 16605 floats in all; the largest index, 3320, fits
        // in the short indices.
        float[] vertices = new float[((__DU + 1) * (__DV + 1))
                * VERTEX_SIZE];
        int ind = 0;
        // Inside view
        double radius = 0.9;
        for (int iv = 0; iv <= __DV; ++iv) {
            // phi runs from 0 to pi, so row 0 is the pole at y = +0.9 with v = 1, and the last row
            // is the pole at y = -0.9 with v = 0.
            double fv = (double) iv / (double) __DV, phi = Math.PI * fv;
            double sv = StrictMath.sin(phi);
            double cv = StrictMath.cos(phi);
            for (int iu = 0; iu <= __DU; ++iu) {
                double fu = (double) iu / (double) __DU;
                // Starting at -pi/2 puts column 0 at x = 0, z = -radius*sin(phi), where u = 0.
                // Columns 0 and 80 share positions but carry u = 0 and u = 1.
                double alpha = (2 * Math.PI * fu) + (-Math.PI / 2);
                double su = StrictMath.sin(alpha);
                double cu = StrictMath.cos(alpha);

                vertices[ind++] = (float) (cu * sv * radius); // x
                vertices[ind++] = (float) (cv * radius); // y
                vertices[ind++] = (float) (su * sv * radius); // z

                vertices[ind++] = (float) fu; // u
                vertices[ind++] = (float) (1.0 - fv); // v

            }
        }

        return vertices;
    }

    private static short[] newIndex() {
        // 80 x 40 cells, each two triangles of three indices: 19200 shorts.
        short[] indices = new short[__DU * __DV * 6];

        int ind = 0;
        int off = 0;
        for (int j = 0; j < __DV; ++j) {
            // v0 walks row j and v1 the same columns of row j+1. off advances by 81 per row, so
            // each row's last column is reached only as v0 + 1.
            short iu = (short) (__DU + 1), v0 = (short) (off), v1 = (short) (off + iu);

            for (int i = 0; i < __DU; ++i, ind += 6, ++v0, ++v1) {
                // The first cell of row 0 gives triangles (0, 1, 81) and (81, 1, 82), which share
                // the diagonal from 1 to 81.
                indices[ind + 0] = v0;
                indices[ind + 1] = (short) (v0 + 1);
                indices[ind + 2] = v1;
                indices[ind + 3] = v1;
                indices[ind + 4] = (short) (v0 + 1);
                indices[ind + 5] = (short) (v1 + 1);
            }
            off += iu;
        }

        return indices;
    }

}

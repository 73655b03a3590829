/*
 * Generates a textured sphere mesh and draws it with OpenGL ES 2.0, for a movie frame seen from
 * inside. newVertices fills a latitude-by-longitude grid of interleaved position and texture
 * coordinates, and newIndex joins that grid into triangles. Field initializers upload both arrays
 * into buffer objects during construction. draw activates the texture, points the shader
 * attributes passed to the constructor into the interleaved buffer, and issues the indexed draw.
 */
package com.galvitro.movie;

import static android.opengl.GLES20.GL_CULL_FACE;
import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_FRONT;
import static android.opengl.GLES20.glCullFace;
import static android.opengl.GLES20.glEnable;
import static android.opengl.GLES20.glUniform1i;
import static android.opengl.GLES20.glVertexAttribPointer;
import static java.lang.Math.PI;

import com.welnetec.theta.opengl.OpenGLException;
import com.galvitro.opengl.Texture;
import com.galvitro.opengl.VertexBufferObject;

public class Sphere implements MovieSphere {

    /**
     * Bytes per vertex: five floats at 4 bytes each, so 5 * 4 = 20.
     */
    private static final int SPHERE_BUFFER_STRIDE =
            20;

    /**
     * Texture coordinates follow three 4-byte position floats, so 3 * 4 = 12.
     */
    private static final int TEXTURE_PARAM_OFFSET =
            12;

    private static final int VERTEX_PARAM_SIZE =
            3;

    private static final int VERTEX_SIZE =
            5;

    private static final int TEXTURE_PARAM_SIZE =
            2;

    private static final int LATITUDE_SEGMENTS =
            40;

    private static final int LONGITUDE_SEGMENTS =
            80;

    private final int texHandle;

    private final int vertHandle;

    private final int uvHandle;

    private final Texture texture;

    /**
     * Field initializers run before the constructor body, so both buffers exist once construction
     * returns; the grid holds 41 * 81 = 3321 vertices, or 16605 floats.
     */
    private final VertexBufferObject vertexBuffer
            = VertexBufferObject.newArray(newVertices());

    /**
     * 40 * 80 quads with two triangles each give 19200 indices; the largest index, 3320, fits in a
     * short.
     */
    private final VertexBufferObject indexBuffer
            = VertexBufferObject.newUnsignedElementArray(newIndex());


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
        glUniform1i(
                texHandle,
                texture.getSamplerId()
        );
        // The sphere is viewed from inside, so front faces are culled
        glCullFace(GL_FRONT);
        // Culling stays enabled on front faces after draw returns, so later draws in the same
        // context inherit it.
        glEnable(GL_CULL_FACE);

        // The array buffer is bound first because glVertexAttribPointer reads its last argument as
        // a byte offset into the bound array buffer.
        vertexBuffer.bind();
        glVertexAttribPointer(
                uvHandle,
                TEXTURE_PARAM_SIZE,
                GL_FLOAT,
                false,
                SPHERE_BUFFER_STRIDE,
                TEXTURE_PARAM_OFFSET
        );
        glVertexAttribPointer(
                vertHandle,
                VERTEX_PARAM_SIZE,
                GL_FLOAT,
                false,
                SPHERE_BUFFER_STRIDE,
                0
        );

        indexBuffer.bind();
        indexBuffer.drawTriangles();
        indexBuffer.unbind();

        vertexBuffer.unbind();
    }

    private static float[] newVertices() {
        float[] vertices =
                new float[(LATITUDE_SEGMENTS + 1) * (LONGITUDE_SEGMENTS + 1) * VERTEX_SIZE];

        final double radius = 0.9;

        int index = 0;

        // Rows run from vy=+radius at y=0 to vy=-radius at y=40, and each row has one more vertex
        // than segments, so the seam vertex is stored twice, with u=0 and u=1.
        for (int y = 0; y <= LATITUDE_SEGMENTS; y++) {
            final double v = (y) / (double) LATITUDE_SEGMENTS;
            final double lat = v * PI;
            final double vCos = StrictMath.cos(lat);
            final double vSin = StrictMath.sin(lat);

            for (int x = 0; x <= LONGITUDE_SEGMENTS; x++) {
                final double u = (x) / (double) LONGITUDE_SEGMENTS;
                // The -PI/2 shift puts u=0 at vx=0, vz=-vSin*radius.
                final double lon = u * PI * 2 - (PI / 2);

                final double vx = StrictMath.cos(lon) * vSin * radius;
                final double vy = vCos * radius;
                final double vz = StrictMath.sin(lon) * vSin * radius;

                vertices[index++] = (float) vx;
                vertices[index++] = (float) vy;
                vertices[index++] = (float) vz;
                vertices[index++] = (float) u;
                // Texture v is flipped, so the top row samples v=1 and the bottom row samples 0.
                vertices[index++] = (float) (1 - v);
            }
        }

        return vertices;
    }

    private static short[] newIndex() {
        short[] index =
                new short[(LATITUDE_SEGMENTS) * (LONGITUDE_SEGMENTS) * 6];

        int indexIndex = 0;
        for (short y = 0; y < LATITUDE_SEGMENTS; ++y) {
            // a and b are the first vertices of this row and the next, each row holding 81
            // vertices.
            final short a = (short) ((LONGITUDE_SEGMENTS + 1) * y);
            final short b = (short) ((LONGITUDE_SEGMENTS + 1) * (y + 1));
            for (short x = 0; x < LONGITUDE_SEGMENTS; ++x) {
                // Each quad becomes two triangles that share the edge from a+x+1 to b+x; for y=0,
                // x=0 they are (0, 1, 81) and (81, 1, 82).
                index[indexIndex++] = (short) (a + x);
                index[indexIndex++] = (short) (a + x + 1);
                index[indexIndex++] = (short) (b + x);
                index[indexIndex++] = (short) (b + x);
                index[indexIndex++] = (short) (a + x + 1);
                index[indexIndex++] = (short) (b + x + 1);
            }
        }

        return index;
    }

}

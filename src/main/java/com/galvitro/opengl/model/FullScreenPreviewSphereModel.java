/*
 * Draws a textured sphere of radius 0.9 from one interleaved vertex buffer and one index buffer,
 * both built from static geometry when an instance is created. The draw sequence inherited from
 * BaseModel calls prepare, which attaches the shader, binds the texture and the vertex buffer, and
 * points the position and UV attributes into that buffer. doDraw then binds the index buffer,
 * draws, and unbinds both buffers. updateMatrix fills the shared static matrices from a
 * SightPosition before uploading them, and the shader sources are loaded once and cached in static
 * fields for later instances.
 */
package com.galvitro.opengl.model;

import android.opengl.GLES20;

import com.welnetec.theta.opengl.GLESutil;
import com.welnetec.theta.opengl.OpenGLException;
import com.galvitro.opengl.ShaderProgram;
import com.galvitro.opengl.SightPosition;
import com.galvitro.opengl.Texture;
import com.galvitro.opengl.VertexBufferObject;

import java.io.IOException;

public class FullScreenPreviewSphereModel extends BaseModel
{
    private static String vertexShaderCode;
    private static String fragmentShaderCode;

    private static final String VSH_FILE = "sphereview.vsh";
    private static final String FSH_FILE = "sphereview.fsh";

    private static final String ST_MATRIX = "u_STMatrix";

    /**
     * Each vertex is 3 position floats followed by 2 UV floats, so the stride is 5 × 4 = 20 bytes
     * and the UVs start 12 bytes in.
     */
    private static final int SPHERE_BUFFER_STRIDE = (VERTEX_PARAM_SIZE + TEXTURE_PARAM_SIZE) * 4;
    private static final int TEXTURE_PARAM_OFFSET = VERTEX_PARAM_SIZE * 4;

    private static final short SPHERE_U_COUNT = 80;
    private static final short SPHERE_V_COUNT = 40;

    /**
     * Field initializers build both buffers before the constructor body runs.
     */
    private final VertexBufferObject sphereVertices = VertexBufferObject.newArray(sphereVertices());
    private final VertexBufferObject sphereIndices = VertexBufferObject.newUnsignedElementArray(sphereIndices());

    private final float[] stMatrix = new float[16];

    private static float[] sphereVertices() {
        // An 81 × 41 grid, with one extra column and one extra row so the seam and both poles get
        // their own vertices: 3321 vertices, 16605 floats.
        float[] vertices = new float[(SPHERE_U_COUNT +1) * (SPHERE_V_COUNT +1) * (3 +2)];
        int idx = 0;
        for( int v = 0; v <= SPHERE_V_COUNT ; v ++ ) {
            double tv = (double)v / (double)SPHERE_V_COUNT ;
            // v runs top to bottom: v = 0 gives y = cos 0 = 1 at the top pole, and v = 40 gives y
            // = -1.
            double elev = Math.PI * tv;
            double s = StrictMath.sin( elev );
            double c = StrictMath.cos( elev );
            for( int u = 0 ; u <= SPHERE_U_COUNT  ; u ++ )
            {
                double tu = (double)u / (double)SPHERE_U_COUNT ;
                // Longitude starts at -π/2, so u = 0 sits at x = 0, z = -1. u = 80 lands on the
                // same point with U = 1, which closes the seam.
                double head = 2 * Math.PI * tu - Math.PI / 2 ;
                float x = (float)(StrictMath.cos(head) * s);
                float y = (float)c;
                float z = (float)(StrictMath.sin(head) * s);
                float cx = x * 0.9f;
                float cy = y * 0.9f;
                float cz = z * 0.9f;
                vertices[idx++] = cx;
                vertices[idx++] = cy;
                vertices[idx++] = cz;
                vertices[idx++] = (float)(tu * 1.0);
                vertices[idx++] = (float)(tv);
            }
        }
        return vertices;
    }

    private static short[] sphereIndices() {
        short[] indices = new short[
                SPHERE_U_COUNT * SPHERE_V_COUNT * 6];
        int idx = 0;
        final int vertexOffset = SPHERE_U_COUNT + 1;
        for( short vy = 0; vy < SPHERE_V_COUNT ; vy ++ )
        {
            short vdi = (short)(vy * vertexOffset );
            for( short vx = 0; vx < SPHERE_U_COUNT  ; vx ++ )
            {
                short i0 = (short)(vdi + vx);
                short i1 = (short)(vdi + vx + 1);
                // i2 is the vertex directly below i0 in the next row; for vy = 0, vx = 0 the quad
                // gives triangles (0, 1, 81) and (81, 1, 82).
                short i2 = (short)(i0 + vertexOffset);
                indices[idx++] = i0;
                indices[idx++] = i1;
                indices[idx++] = i2;
                indices[idx++] = i2;
                indices[idx++] = i1;
                indices[idx++] = (short)(i1 + vertexOffset);
            }
        }
        return indices;
    }

    public FullScreenPreviewSphereModel( final double elevationAngle, final double horizontalAngle )
            throws IOException, OpenGLException {
        texture = new Texture(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE0);

        // Sources are loaded on the first construction only and reused by later instances.
        if (vertexShaderCode == null) {
            vertexShaderCode = GLESutil.loadShader(VSH_FILE);
        }

        if (fragmentShaderCode == null) {
            fragmentShaderCode = GLESutil.loadShader(FSH_FILE);
        }

        shader = new ShaderProgram(vertexShaderCode, fragmentShaderCode);
        shader.enableAttribHandle(THETAX_POSITION);
        shader.enableAttribHandle(THETAX_UV);
        shader.enableUniformHandle(MODEL_MATRIX);
        shader.enableUniformHandle(PROJECTION_MATRIX);
        shader.enableUniformHandle(TEXTURE);
    }


    @Override
    protected void prepare() {
        shader.attach();
        texture.active();

        shader.setUniform(TEXTURE, texture.getSamplerId());
        // Front faces are culled, so only triangles wound the other way are drawn.
        GLES20.glCullFace(GLES20.GL_FRONT);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        // The vertex buffer stays bound until doDraw unbinds it, so prepare and doDraw must run as
        // a pair, as draw does.
        sphereVertices.bind();
        shader.setAttribute(THETAX_UV, TEXTURE_PARAM_SIZE, GLES20.GL_FLOAT, SPHERE_BUFFER_STRIDE,
                TEXTURE_PARAM_OFFSET);
        shader.setAttribute(THETAX_POSITION, VERTEX_PARAM_SIZE, GLES20.GL_FLOAT, SPHERE_BUFFER_STRIDE, 0);
    }

    @Override
    protected void doDraw(int width, int height) {
        sphereIndices.bind();
        sphereIndices.drawTriangles();
        sphereIndices.unbind();
        sphereVertices.unbind();
    }

    @Override
    public void setTiltAngle(double elevationAngle, double horizontalAngle) {

    }

    public void updateMatrix(final SightPosition position, final int frameSize,
                             final int width, final int height) {

        // Writes into the static matrices shared by every BaseModel instance, so the most recent
        // caller's sight is the one uploaded.
        position.fillPerspective(pMatrix,frameSize, width,height,NEAR_CLIP_DEFAULT,FAR_CLIP_DEFAULT);
        position.fillSight(mMatrix);

        shader.setUniformMatrix4(MODEL_MATRIX, mMatrix);
        shader.setUniformMatrix4(PROJECTION_MATRIX, pMatrix);
        shader.setUniformMatrix4(ST_MATRIX, stMatrix);
    }

}

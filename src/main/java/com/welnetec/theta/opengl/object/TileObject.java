/*
 * Builds a row of three textured quads side by side in one interleaved vertex buffer and one
 * element buffer, then draws them with the tilt angles applied. The constructor fills both buffers
 * from tileVertices() and tileIndices(), which subclasses override to supply their own layout.
 * Each frame, prepare binds the texture and vertex buffer and points UV, position and color into
 * it. doDraw then rotates and uploads the matrices, culls front faces, draws the indices and
 * unbinds both buffers. release closes the buffers, after which doDraw returns early.
 */
package com.welnetec.theta.opengl.object;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.welnetec.theta.opengl.OpenGLException;
import com.welnetec.theta.opengl.OpenGLRenderer;
import com.galvitro.spherelibrary.common.Texture;
import com.galvitro.mathlibrary.opengl.VertexBufferObject;

import java.io.IOException;

public class TileObject extends BaseObject {
    /** タイルの分割数 */
    private static final short	U_STEPS			= 1;
    private static final short	V_STEPS			= 1;
    /** 板の数 */
    private static final short	NUM_TILE		= 3 * U_STEPS * V_STEPS;
    
    /** 頂点バッファのサイズ */
    private static final int	TILE_BUFFER_STRIDE	= (3 + 4 + 2) * (Float.SIZE / 8);
    /**
     * 9 floats per vertex (position, RGBA, UV): the stride is 36 bytes, color starts at byte 12
     * and UV at byte 28.
     */
    private static final int	TEXTURE_PARAM_OFFSET	= (3 + 4) * (Float.SIZE / 8);
    private static final int	COLOR_PARAM_OFFSET		= 3 * Float.SIZE / 8;
    
    /** 頂点バッファ */
    protected VertexBufferObject	tileVertices;
    protected VertexBufferObject	tileIndices;
    
    /** 角度 */
    private double				elevationAngle	= 0.0;			// 仰角
    private double				horizontalAngle	= 0.0;
    
    /** OpenGL シェーダ操作用 */
    protected OpenGLRenderer renderer		= null;
    
    /**
     * @param renderer
     * @param tex
     * @param elevationAngle
     * @param horizontalAngle
     */
    public TileObject(OpenGLRenderer renderer, Texture tex, double elevationAngle, double horizontalAngle) throws IOException, OpenGLException {
        this.renderer = renderer;
        this.elevationAngle = elevationAngle;
        this.horizontalAngle = horizontalAngle;
        this.texture = tex;
        
        // tileVertices() and tileIndices() are overridable and run here, before any subclass field
        // initializers, so overrides must not rely on instance fields.
        tileVertices = VertexBufferObject.Companion.newArray(tileVertices());
        tileIndices = VertexBufferObject.Companion.newUnsignedElementArray(tileIndices());
    }
    
    protected float[] tileVertices() {
        // Three quads of 4 vertices with 9 floats each: 108 entries.
        int indexCount = 3 * (U_STEPS + 1) * (V_STEPS + 1) * (3 + 4 + 2);	// rectangle (3 + 4 + 2 floats per vertex)
        float[] tileVertices = new float[indexCount];
        
        int index = 0;
        for (int i = 0; i < 3; i++) {	// 3 rectangle (2 triangles)
            for (int u = 0; u <= U_STEPS; u++) {	// u-axis
                double uu = u / (double) U_STEPS;
                for (int v = 0; v <= V_STEPS; v++) {	// v-axis
                    double vv = v / (double) V_STEPS;
                    // Each quad is 2 wide and 1 tall at z = -1. For i = 0, 1 and 2 it spans x from
                    // -3 to -1, -1 to 1 and 1 to 3, with y from -0.5 to 0.5.
                    tileVertices[index++] = (float) (uu - 0.5) * 2f - 2f + i * 2f;	// x
                    tileVertices[index++] = (float) vv - 0.5f;		// y
                    tileVertices[index++] = -1.0f;		// z
                    tileVertices[index++] = 1.0f;		// r
                    tileVertices[index++] = 1.0f;		// g
                    tileVertices[index++] = 1.0f;		// b
                    tileVertices[index++] = 1.0f;		// alpha
                    // Every quad maps the whole texture, with v flipped so the top edge (vv = 1)
                    // samples texture v = 0.
                    tileVertices[index++] = (float) uu;		// u
                    tileVertices[index++] = (float) (1 - vv * V_STEPS);	// v
                }
            }
        }
        return tileVertices;
    }
    
    protected short[] tileIndices() {
        int indexCount = 3 * U_STEPS * V_STEPS * 6;
        short[] tileIndices = new short[indexCount];
        
        int index = 0;
        for (short i = 0; i < 3; i++) {	// i * 4
            // Each quad's vertices start at i·4, giving 0,1,2,2,1,3 and then 4,5,6,6,5,7 and
            // 8,9,10,10,9,11.
            short a1 = (short) (i * ((U_STEPS + 1) * (V_STEPS + 1)));
            for (short u = 0; u < U_STEPS; u++) {		// u-axis
                a1 += u;
                for (short v = 0; v < V_STEPS; v++, a1++) {	// v-axis
                    short a2 = (short) (a1 + 1);
                    // Adding U_STEPS + 1 steps to the next u column, which holds V_STEPS + 1
                    // vertices. This matches the vertex order only while U_STEPS equals V_STEPS.
                    short a3 = (short) (a1 + U_STEPS + 1);
                    short a4 = (short) (a2 + U_STEPS + 1);
                    
                    tileIndices[index++] = a1;
                    tileIndices[index++] = a2;
                    tileIndices[index++] = a3;
                    tileIndices[index++] = a3;
                    tileIndices[index++] = a2;
                    tileIndices[index++] = a4;
                }
            }
        }
        return tileIndices;
    }
    
    @Override
    protected void prepare() {
        /** テクスチャ、UV、頂点、色をシェーダー用のバッファにセットする */
        if (renderer != null) {
            renderer.applyTexture("u_Tex", texture);
        }
        tileVertices.bind();
        if (renderer != null) {
            renderer.setUVBufferAttribute("a_UV", 2, TILE_BUFFER_STRIDE, TEXTURE_PARAM_OFFSET);
        }
        if (renderer != null) {
            renderer.setVertexBufferAttibute("a_Position", 3, TILE_BUFFER_STRIDE, 0);
        }
        if (renderer != null) {
            renderer.setColorBufferAttibute("a_Color", 4, TILE_BUFFER_STRIDE, COLOR_PARAM_OFFSET);
        }
    }
    
    @Override
    protected void doDraw(int pWidth, int pHeight, float[] mMatrix, float[] vpMatrix) {
        if (tileVertices == null || tileIndices == null) {
            return;
        }
        
        // The rotations are applied in place to the caller's mMatrix, in degrees: the negated
        // elevation about x, then the horizontal angle about z.
        Matrix.rotateM(mMatrix, 0, (float) -elevationAngle, 1f, 0f, 0f);
        Matrix.rotateM(mMatrix, 0, (float) horizontalAngle, 0f, 0f, 1f);
        
        // 適応
        if (renderer != null) {
            updateMatrix(renderer, mMatrix, vpMatrix);    // float[] mMatrix, vpMatrix
        }
        
        /** 前面をカリング */
        GLES20.glCullFace(GLES20.GL_FRONT);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        
        // 適応
        if (renderer != null) {
            renderer.resize(pWidth, pHeight);
        }
        
        // 描画
        tileIndices.bind();
        // This draws with the vertex attributes that prepare set on tileVertices, so prepare must
        // run first; both buffers are unbound afterwards.
        tileIndices.drawTriangles();
        tileIndices.unbind();
        tileVertices.unbind();
    }
    
    @Override
    public void setTiltAngle(double elevationAngle, double horizontalAngle) {
        this.elevationAngle = elevationAngle;
        this.horizontalAngle = horizontalAngle;
    }
    
    @Override
    public void release() {
        // The buffers are nulled after closing, so a repeated release skips them and doDraw
        // returns early.
        super.release();
        if (tileIndices != null) {
            tileIndices.close();
            tileIndices = null;
        }
        if (tileVertices != null) {
            tileVertices.close();
            tileVertices = null;
        }
        texture = null;
        renderer = null;
    }
}

/*
 * Draws one textured quad, scaled by 2 in x and y. Its color comes from a separate buffer of black
 * RGBA values whose alpha can fade to 0. It reuses TileObject's constructor, rotation, matrix
 * upload and indexed draw, but overrides the vertex layout to position plus UV. The color lives in
 * colorVertices, which prepare rebuilds each frame from the current alpha. setStartFade starts a
 * countdown: doDraw lowers frameCount once per draw, and after it reaches 0 each prepare call
 * lowers alpha. resetAlpha restores both.
 */
package com.welnetec.theta.opengl.object;

import android.opengl.Matrix;
import android.util.Log;

import com.welnetec.theta.opengl.OpenGLException;
import com.welnetec.theta.opengl.OpenGLRenderer;
import com.galvitro.spherelibrary.common.Texture;
import com.galvitro.mathlibrary.opengl.VertexBufferObject;

import java.io.IOException;
import java.util.Arrays;

public class ThumbnailBackgroundObject extends TileObject{
    /** タイルの分割数 */
    private static final short	U_STEPS			= 1;
    private static final short	V_STEPS			= 1;
    /** 板の数 */
    private static final short	NUM_TILE		= U_STEPS * V_STEPS;
    
    /** 頂点バッファのサイズ */
    private static final int	TILE_BUFFER_STRIDE	= (3 + 2) * (Float.SIZE / 8);
    /**
     * Vertices here are 5 floats, position then UV, so the stride is 20 bytes and UV starts at
     * byte 12.
     */
    protected static final int	TEXTURE_PARAM_OFFSET	= 3 * (Float.SIZE / 8);

    private int thumbnailHeight;
    private int thumbnailWidth;
    private int viewportHeight;
    private int viewportWidth;
    private float alpha = 1.0f;
    protected VertexBufferObject	colorVertices;
    float[] mMatrix = new float[16];
    //画像のalphaを変動させる変数
    private boolean startFade = false;
    /**
     * This amount is subtracted per prepare call once the countdown ends. From 1.0, 58 steps leave
     * 0.014, which is below this value, so the 59th step sets alpha to 0.
     */
    private final float fadeDuration = 0.017f;
    // alpha 変動期間をframe数で表す
    private int frameCount = 90;
    /**
     * @param renderer
     * @param tex
     * @param elevationAngle
     * @param horizontalAngle
     */
    public ThumbnailBackgroundObject(OpenGLRenderer renderer, Texture tex, double elevationAngle, double horizontalAngle,
                                     int thumbnailHeight, int thumbnailWidth) throws IOException, OpenGLException {
        super(renderer, tex, elevationAngle, horizontalAngle);
        Log.i("ThumbBackgroundObject", "init");
            colorVertices  = VertexBufferObject.Companion.newArray(alphaVertices(alpha));
        Arrays.fill(mMatrix, 0.0f);
    }
    
    @Override
    protected float[] tileVertices() {
        Log.i("ThumbRTile", "tilevetices");
        // Four vertices of 5 floats. TileObject's constructor calls this override before this
        // class's fields are initialized, so it may use only constants.
        int indexCount = 1 * (U_STEPS + 1) * (V_STEPS + 1) * (3 + 2);	// rectangle (3 + 2 floats per vertex)
        float[] tileVertices = new float[indexCount];
        
        int index = 0;
        // Vertex order is u-major: 0 = (u0, v0), 1 = (u0, v1), 2 = (u1, v0), 3 = (u1, v1), which
        // fits the base index pattern 0, 1, 2, 2, 1, 3. The quad spans -0.5 to 0.5, with texture v
        // flipped.
        for (int i = 0; i < 1; i++) {	// 1 rectangle (2 triangles)
            for (int u = 0; u <= U_STEPS; u++) {	// u-axis
                double uu = u / (double) U_STEPS;
                for (int v = 0; v <= V_STEPS; v++) {	// v-axis
                    double vv = v / (double) V_STEPS;
                    tileVertices[index++] = (float) (uu - 0.5);     // x
                    tileVertices[index++] = (float) (vv - 0.5);		// y
                    tileVertices[index++] = -1.0f;		// z
                    tileVertices[index++] = (float) uu;		// u
                    tileVertices[index++] = (float) (1 - vv * V_STEPS);	// v
                }
            }
        }
        return tileVertices;
    }

    @Override
    protected short[] tileIndices() {
        // One quad of four vertices: only the first of the base's three tiles is indexed.
        return Arrays.copyOf(super.tileIndices(), 6);
    }

    private float[] alphaVertices(float alpha){
        // There is one packed RGBA entry per vertex, which is why prepare gives the color
        // attribute stride 0 and offset 0.
        float[] colorVertices = new float[1 * (U_STEPS + 1) * (V_STEPS + 1) * 4];

        int index = 0;
        for (int i = 0; i < 1; i++) {	// 1 rectangle (2 triangles)
            for (int v = 0; v <= V_STEPS; v++) {	// v-axis
                for (int u = 0; u <= U_STEPS; u++) {	// u-axis
                    colorVertices[index++] = 0f;
                    colorVertices[index++] = 0f;
                    colorVertices[index++] = 0f;
                    colorVertices[index++] = alpha;
                }
            }
        }
        return colorVertices;
    }

    public void setAlpha(float alpha){
        this.alpha = alpha;
        Log.i("ThumbTile", "setAlpha: " + this.alpha);
        if(this.alpha < 0f){
            this.alpha = 0f;
        }
    }
    public void resetAlpha(){
        Log.i("ThumbTile", "resetAlpha");
        alpha = 1.0f;
        frameCount = 90;


    }

    public void setStartFade(boolean startFade){
        this.startFade = startFade;
    }
    
    @Override
    protected void prepare() {
        /** テクスチャ、UV、頂点、色をシェーダー用のバッファにセットする */

    
        if (renderer != null) {
            renderer.applyTexture("u_Tex", texture);
        }

        // Alpha drops only after doDraw has counted frameCount from 90 down to 0, so the fade
        // begins about 90 draws after setStartFade(true).
        if(startFade){
            if(frameCount == 0){
                if(alpha < fadeDuration){
                    alpha = 0f;
                }else {
                    alpha -= fadeDuration;
                }
            }
        }


        try {
            // A new buffer is made every frame and the previous one is closed once it exists.
            VertexBufferObject oldColorVertices = colorVertices;
            colorVertices  = VertexBufferObject.Companion.newArray(alphaVertices(alpha));
            // If newArray throws, colorVertices still refers to the previous buffer, which stays
            // open and is bound below.
            oldColorVertices.close();
        } catch (Exception e) {    // the GLException of VertexBufferObject
            e.printStackTrace();
        }
    
        // 色情報渡し
        colorVertices.bind();
        // The color attribute is set while colorVertices is bound, and UV and position are set
        // after tileVertices is bound, so each attribute reads from its own buffer.
        if (renderer != null) {
            renderer.setColorBufferAttibute("a_Color", 4, 0, 0); // 最後: offset 渡すものを直接設定するので0
        }

    
        tileVertices.bind();
        if (renderer != null) {
            renderer.setUVBufferAttribute("a_UV", 2, TILE_BUFFER_STRIDE, TEXTURE_PARAM_OFFSET);
        }
        if (renderer != null) {
            renderer.setVertexBufferAttibute("a_Position", 3, TILE_BUFFER_STRIDE, 0);
        }
    }
    
    @Override
    protected void doDraw(int pWidth, int pHeight, float[] mMatrix, float[] vpMatrix) {
        if(startFade){
            if(frameCount > 0){
                frameCount --;
            }
        }
        // board(media)を2倍にするmatrixを挟み込み
        Matrix.scaleM(mMatrix, 0, 2.0f, 2.0f, 1.0f);

        // The caller's mMatrix is scaled in place before the base rotates and uploads it, so the
        // unit quad covers 2×2 units.
        super.doDraw(pWidth, pHeight, mMatrix, vpMatrix);
    }
}

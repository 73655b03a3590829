/*
 * Draws one textured quad whose size follows the thumbnail and viewport aspect ratios. The quad is
 * tinted by a per-vertex color buffer whose four components all equal the current alpha. It reuses
 * TileObject's constructor, rotation, matrix upload and indexed draw, but overrides the vertex
 * layout to position plus UV. It also builds its own model matrix each frame. onSurfaceChanged
 * stores the viewport size that doDraw needs. The fade works by doDraw counting frameCount down
 * while prepare lowers alpha once that count is 0, and resetAlpha restores both.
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

public class ThumbnailTileObject  extends TileObject{
    /** タイルの分割数 */
    private static final short	U_STEPS			= 1;
    private static final short	V_STEPS			= 1;
    /** 板の数 */
    private static final short	NUM_TILE		= U_STEPS * V_STEPS;
    
    /** 頂点バッファのサイズ */
    private static final int	TILE_BUFFER_STRIDE	= (3 + 2) * (Float.SIZE / 8);
    /**
     * 5 floats per vertex, position then UV: the stride is 20 bytes and UV starts at byte 12.
     */
    protected static final int	TEXTURE_PARAM_OFFSET	= 3 * (Float.SIZE / 8);


    private float alpha = 1.0f;
    /**
     * This is reset to identity on every draw, so the mMatrix passed to doDraw is neither used nor
     * changed.
     */
    private float[] mMatrix = new float[16];
    private VertexBufferObject	colorVertices = null;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private int viewportWidth;
    private int viewportHeight;
    //画像のalphaを変動させる変数
    private boolean startFade = false;
    private final float fadeDuration = 0.017f;
    // alpha 変動期間をframe数で表す
    private int frameCount = 90;


    /**
     * @param renderer
     * @param tex
     * @param elevationAngle
     * @param horizontalAngle
     */
    public ThumbnailTileObject(OpenGLRenderer renderer, Texture tex, double elevationAngle, double horizontalAngle,
                            int thumbnailWidth, int thumbnailHeight) throws IOException, OpenGLException {
        super(renderer, tex, elevationAngle, horizontalAngle);
        Log.i("ThumbRTile", "init");

            colorVertices  = VertexBufferObject.Companion.newArray(alphaVertices(alpha));
        Arrays.fill(mMatrix, 0.0f);
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
    }

    /**
     * Call this before drawing: doDraw's scale divides by these sizes, which start at 0.
     */
    public void onSurfaceChanged(final int pWidth, final int pHeight){
        this.viewportWidth = pWidth;
        this.viewportHeight = pHeight;
    }

    @Override
    protected float[] tileVertices() {
        Log.i("ThumbRTile", "tilevetices");
        // Same 4-vertex, u-major layout as the background quad: indices 0 to 3 are (u0,v0),
        // (u0,v1), (u1,v0), (u1,v1), matching the base pattern 0, 1, 2, 2, 1, 3. This runs inside
        // TileObject's constructor, so it uses only constants.
        int indexCount = 1 * (U_STEPS + 1) * (V_STEPS + 1) * (3 + 2);	// rectangle (3 + 2 floats per vertex)
        float[] tileVertices = new float[indexCount];
        
        int index = 0;
        for (int i = 0; i < 1; i++) {	// 1 rectangle (2 triangles)
            for (int u = 0; u <= U_STEPS; u++) {	// u-axis
                double uu = u / (double) U_STEPS;
                for (int v = 0; v <= V_STEPS; v++) {	// v-axis
                    double vv = v / (double) V_STEPS;
                    tileVertices[index++] = (float) (uu - 0.5);		// x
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
        float[] alphapVertices = new float[1 * (U_STEPS + 1) * (V_STEPS + 1) * 4];

        int index = 0;
        for (int i = 0; i < 1; i++) {	// 1 rectangle (2 triangles)
            for (int v = 0; v <= V_STEPS; v++) {	// v-axis
                for (int u = 0; u <= U_STEPS; u++) {	// u-axis
                    // r, g, b and a all take the alpha value, so 0.5 gives (0.5, 0.5, 0.5, 0.5) at
                    // every vertex.
                    alphapVertices[index++] = alpha;
                    alphapVertices[index++] = alpha;
                    alphapVertices[index++] = alpha;
                    alphapVertices[index++] = alpha;
                }
            }
        }
        return alphapVertices;
    }

    public void setAlpha(float alpha){
        Log.i("ThumbTile", "setAlpha: " + this.alpha);
        this.alpha = alpha;
        if(this.alpha < 0f){
            this.alpha = 0f;
        }
    }

    public void setStartFade(boolean startFade){
        this.startFade = startFade;
    }


    public void resetAlpha(){
        Log.i("ThumbTile", "resetAlpha");
        alpha = 1.0f;
        frameCount = 90;
    }
    
    @Override
    protected void prepare() {
        /** テクスチャ、UV、頂点、色をシェーダー用のバッファにセットする */
        if (renderer != null) {
            renderer.applyTexture("u_Tex", texture);
        }
        if(startFade){
            if(frameCount == 0){
                // From 1.0 the fade takes 59 prepare calls: after 58 steps of 0.017 alpha is
                // 0.014, below the step size, so the next call sets it to 0.
                if(alpha < fadeDuration){
                    alpha = 0f;
                }else {
                    alpha -= fadeDuration;
                }
            }
        }

        try {
            // Recreated every frame; the previous buffer is closed once the new one exists, so if
            // creation fails, the old buffer is bound.
            VertexBufferObject oldColorVertices = colorVertices;
            colorVertices  = VertexBufferObject.Companion.newArray(alphaVertices(alpha));
            oldColorVertices.close();
        } catch (Exception e) {    // the GLException of VertexBufferObject
            e.printStackTrace();
        }

        // 色情報渡し
        colorVertices.bind();
        // Stride 0 and offset 0 read packed RGBA from colorVertices, which is bound at this point.
        // tileVertices is bound next for UV and position.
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
        Matrix.setIdentityM(this.mMatrix, 0);
        // 常に長い辺を2か短い辺を2として、もう一方の辺は画像サイズに応じて変化
        if (viewportWidth >= viewportHeight) {
            // For a 1920×1080 viewport the ratio is 1.778. A 2:1 thumbnail gives 2 / 1.778 · 2 =
            // 2.25 ≥ 1.778, so the scale is (2, 2.25). A 4:3 thumbnail gives 1.5 < 1.778, so the
            // scale is (1.5, 2).
            float mediaAspectRatio = viewportWidth / (float) viewportHeight;

            if ((thumbnailWidth / (float)thumbnailHeight) / mediaAspectRatio * 2f >= mediaAspectRatio) {
                // 縦引き伸ばし
                Matrix.scaleM(this.mMatrix, 0, 2.0f, (thumbnailWidth / (float)thumbnailHeight) / mediaAspectRatio * 2f, 1.0f);

            } else {
                // 横伸ばし
                Matrix.scaleM(this.mMatrix, 0, (thumbnailWidth / (float)thumbnailHeight) / mediaAspectRatio * 2f, 2.0f, 1.0f);

            }
        // viewportが縦長の時
        } else {
            // Portrait uses height over width on both sides. A 1080×1920 viewport (1.778) with a
            // 1920×1080 thumbnail gives 2 · 0.5625 / 1.778 = 0.633, so the scale is (2, 0.633).
            float mediaAspectRatio = viewportHeight / (float) viewportWidth;
            if (mediaAspectRatio >= 2f * (thumbnailHeight / (float)thumbnailWidth) / mediaAspectRatio) {
                Matrix.scaleM(this.mMatrix, 0, 2.0f, 2f * (thumbnailHeight / (float)thumbnailWidth) / mediaAspectRatio, 1.0f);
            } else {
                Matrix.scaleM(this.mMatrix, 0, 2f * (thumbnailHeight / (float)thumbnailWidth) / mediaAspectRatio, 2.0f, 1.0f);
            }
        }

        // The countdown happens here and the alpha step in prepare, so the fade starts only after
        // 90 draws following setStartFade(true).
        if(startFade) {
            if (frameCount > 0) {
                frameCount--;
            }
        }

        super.doDraw(pWidth, pHeight, this.mMatrix, vpMatrix);
        // TileObject.doDraw unbinds only its own index and vertex buffers, so the color buffer is
        // unbound here.
        colorVertices.unbind();
    }
}

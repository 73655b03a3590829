/*
 * Draws a textured unit quad as a billboard placed at mTranslation and turned by the stored yaw
 * and pitch. It is sized either by a plain world factor or so that its on-screen width is a set
 * fraction of the viewport's shorter side. The constructor builds interleaved vertex and index
 * buffers. draw records yaw and pitch, then calls prepare, which binds the texture, rebuilds the
 * vertex buffer after a colour change and sets the shader attributes. doDraw then relies on the
 * vertex buffer that prepare left bound, sets the matrices and draws the triangles.
 */
package com.welnetec.theta.opengl.object;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.Matrix;

import com.welnetec.theta.opengl.OpenGLException;
import com.welnetec.theta.opengl.OpenGLRenderer;
import com.galvitro.spherelibrary.common.Texture;
import com.galvitro.mathlibrary.opengl.VertexBufferObject;
import com.welnetec.theta.util.Vector3;

import java.io.IOException;
import java.nio.IntBuffer;

public class BillboardObject extends BaseObject {

    // タイル数（U方向）
    private static final short tileCountU = 1;
    // タイル数（V方向）
    private static final short tileCountV = 1;
    // タイル数
    private final static short NUM_TILE = 1;
    /**
     * Built in the constructor; release closes and nulls both, after which doDraw returns without
     * drawing.
     */
    protected VertexBufferObject tileVertices;
    protected VertexBufferObject tileIndices;

    // 頂点VBOの色情報のオフセット値（バイト）
    private final static int COLOR_PARAM_OFFSET =
            VERTEX_PARAM_SIZE * 4;
    // 頂点VBOのテクスチャ情報のオフセット値（バイト）
    private final static int TEXTURE_PARAM_OFFSET =
            (VERTEX_PARAM_SIZE + COLOR_PARAM_SIZE) * 4;
    // １頂点のバッファサイズ（バイト）
    private final static int TILE_BUFFER_STRIDE =
            (VERTEX_PARAM_SIZE + COLOR_PARAM_SIZE + TEXTURE_PARAM_SIZE) * 4;
    /**
     * Degrees, applied negated about the X axis at the start of doDraw.
     */
    private double elevationAngle = 0.0;
    private double horizontalAngle = 0.0;
    private OpenGLRenderer renderer = null;

    // ↓↓↓ ビルボード機能 ↓↓↓
    public Vector3 mTranslation;// 表示位置(world 系)
    /**
     * In fixed-scale mode this is the fraction of the viewport's shorter side the quad's width
     * covers; otherwise it is a uniform world scale factor.
     */
    private float mScale = 0.1f;
    protected boolean mIsFixedScale = true;
    // ↑↑↑ ビルボード機能 ↑↑↑

    protected int mColor = Color.WHITE;
    /**
     * Only marks the vertex buffer stale; prepare rebuilds it with the new colour before drawing.
     */
    public void setColor(int c){mColor = c;mIsInvalid=true;}
    protected boolean mIsInvalid = false;

    /**
     * Field initialisers have already run, so the first vertex buffer carries the default white
     * colour.
     */
    public BillboardObject(OpenGLRenderer renderer,Texture texture)
            throws IOException, OpenGLException {
        this.renderer = renderer;
        this.texture = texture;
        tileVertices  = VertexBufferObject.Companion.newArray(tileVertices());
        tileIndices = VertexBufferObject.Companion.newUnsignedElementArray(tileIndices());
    }
    //頂点情報を生成する。
    protected float[] tileVertices(){
        // 頂点情報

        float[] vertices = new float[NUM_TILE * (tileCountU + 1) * (tileCountV + 1)
                * (VERTEX_PARAM_SIZE + COLOR_PARAM_SIZE + TEXTURE_PARAM_SIZE)];
        // One tile of 2×2 vertices gives 36 floats, each vertex holding position, RGBA and UV (9
        // floats, the 36-byte stride used in prepare).
        float u = 0.0f;
        float v = 0.0f;

        // Channels are scaled from 0..255 to 0..1, so Color.WHITE gives (1,1,1,1).
        float r = Color.red(mColor)/255.f;
        float g = Color.green(mColor)/255.f;
        float b = Color.blue(mColor)/255.f;
        float a = Color.alpha(mColor)/255.f;
        float[] color = new float[]{r,g,b,a};

        int n = 0;
        int _w = 1;
        float _d = -0.0f;
        for (int iTile = 0; iTile < NUM_TILE; iTile++) {
            for (int iU = 0; iU <= tileCountU; iU++) {
                u = (float)iU / (float)tileCountU;
                for (int iV = 0; iV <= tileCountV; iV++) {
                    float _u = u;
                    v = (float)iV / (float)tileCountV;

                    // Vertex iU*2+iV lies at (u-0.5, v-0.5), a unit square centred on the origin:
                    // 0=(-0.5,-0.5), 1=(-0.5,0.5), 2=(0.5,-0.5), 3=(0.5,0.5).
                    vertices[n++] = (_u - 0.5f)* _w;
                    vertices[n++] = v - 0.5f;
                    vertices[n++] = _d;

                    vertices[n++] = color[0];
                    vertices[n++] = color[1];
                    vertices[n++] = color[2];
                    vertices[n++] = color[3];

                    // テクスチャ座標は上下反転させる
                    vertices[n++] = u;
                    vertices[n++] = 1.0f - (v * tileCountV);
                }
            }
        }
        return vertices;
    }
    //インデックスを生成する。
    protected short[] tileIndices(){

        short[] indices = new short[NUM_TILE * tileCountU * tileCountV * INDEX_PARAM_SIZE];

        // インデックス
        int n = 0;
        for (short iTile = 0; iTile < NUM_TILE; iTile++) {
            short offset = (short) (iTile * (tileCountU + 1) * (tileCountV + 1));
            for (short iU = 0; iU < tileCountU; iU++) {
                short offsetU = (short) (iU * (tileCountV + 1));
                // With every count at 1 all offsets are 0, giving triangles (0,1,2) and (2,1,3),
                // which wind the same way in the XY plane, so the face culling in doDraw treats
                // them alike.
                for (short iV = 0; iV < tileCountV; iV++) {
                    // 上三角
                    indices[n++] = (short) (offsetU + iV + offset);
                    indices[n++] = (short) (offsetU + iV + 1 + offset);
                    indices[n++] = (short) (offsetU + iV + 1 + 1 + offset);
                    // 下三角
                    indices[n++] = (short) (offsetU + iV + 1 + 1 + offset);
                    indices[n++] = (short) (offsetU + iV + 1 + offset);
                    indices[n++] = (short) (offsetU + iV + 1 + 1 + 1 + offset);
                }
            }
        }
        return indices;
    }
    /**
     * 描画.
     *
     * @param modelMatrix モデル行列
     * @param projectionMatrix プロジェクション行列
     */
    public void draw(float yaw, float pitch,float[] modelMatrix, float[] projectionMatrix) {
        // Stored because doDraw reads them; the inherited draw(int, int, ...) reuses whatever
        // values were stored last.
        mYaw = yaw;
        mPitch = pitch;
        prepare();
        doDraw(0, 0,modelMatrix, projectionMatrix);
    }
    @Override
    protected void prepare(){

        // テクスチャ設定
        if (renderer != null) {
            renderer.applyTexture("u_Tex", texture);
        }
        // The old buffer is closed before its replacement is built from the current mColor, and
        // the flag is cleared whether or not creation succeeded.
        if (mIsInvalid){
            try {
                if (tileVertices != null) {
                    tileVertices.close();
                    tileVertices = null;
                }
                tileVertices = VertexBufferObject.Companion.newArray(tileVertices());
            } catch (Exception e) {    // the GLException of VertexBufferObject
                e.printStackTrace();
            }
            mIsInvalid = false;
        }

        // 頂点VBOのバインド
        tileVertices.bind();

        // シェーダへを設定
        if (renderer != null) {
            // All three attributes read the bound interleaved buffer with a 36-byte stride: UV at
            // byte 28, position at 0, colour at 12.
            renderer.setUVBufferAttribute("a_UV", TEXTURE_PARAM_SIZE,
                    TILE_BUFFER_STRIDE, TEXTURE_PARAM_OFFSET);
        }
        if (renderer != null) {
            renderer.setVertexBufferAttibute("a_Position", VERTEX_PARAM_SIZE,
                    TILE_BUFFER_STRIDE, 0);
        }
        if (renderer != null) {
            renderer.setColorBufferAttibute("a_Color", COLOR_PARAM_SIZE,
                    TILE_BUFFER_STRIDE, COLOR_PARAM_OFFSET);
        }

    }

    // ↓↓↓ ビルボード機能 ↓↓↓
    // GLViewのYaw値
    protected float mYaw;
    // GLViewのPitch値
    protected float mPitch;
    @Override
    protected void doDraw( int tileIndexU, int tileIndexV, float[] modelMatrix, float[] projectionMatrix){
        if (tileVertices == null || tileIndices == null) {
            return;
        }
        // 仰角分回転
        Matrix.rotateM(modelMatrix, 0, -(float)elevationAngle, 1.0f, 0.0f, 0.0f);
        // The rotation above changes the caller's modelMatrix array itself; each branch below
        // works on a clone of it.
        if (renderer != null) {
            if (mIsFixedScale)
            {
                // 指定スケール先のスクリーン座標を計算
                float[] wimgmat = modelMatrix.clone();
                // Same translation and rotations as the final matrix, but with no scaling, so the
                // width measured below is the quad's natural on-screen size.
                Matrix.translateM(wimgmat, 0, (float) mTranslation.getX(), (float) mTranslation.getY(), (float) mTranslation.getZ());
                Matrix.rotateM(wimgmat, 0, -mYaw + 180, 0, 1, 0);
                Matrix.rotateM(wimgmat, 0, mPitch, 1, 0, 0);
                Matrix.scaleM(wimgmat, 0, 1, 1, 1);
                // glGetIntegerv fills the first four slots with x, y, width and height, which
                // gluProject reads from offset 0.
                IntBuffer viewport = IntBuffer.allocate(16);
                GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport);
                float[] winVewScalePos1 = new float[3];
                float[] winVewScalePos2 = new float[3];
                // Projects the quad's left and right edge midpoints (local x = ±0.5) to window
                // coordinates; their x difference is its width in pixels.
                GLU.gluProject(-0.5f, 0.0f, 0.0f,
                        wimgmat, 0, projectionMatrix, 0,
                        viewport.array(), 0,
                        winVewScalePos1, 0);
                GLU.gluProject(0.5f, 0.0f, 0.0f,
                        wimgmat, 0, projectionMatrix, 0,
                        viewport.array(), 0,
                        winVewScalePos2, 0);
                float winw = winVewScalePos1[0] - winVewScalePos2[0];
                winw = Math.abs(winw);
                float dw = 0;
                if (renderer.getViewportWidth() < renderer.getViewportHeight()) {
                    dw = renderer.getViewportWidth();
                } else {
                    dw = renderer.getViewportHeight();
                }
                // Example: dw 1080, mScale 0.1 and winw 54 give scale 2, so the quad spans 108
                // pixels at any distance.
                float scale = dw * mScale / winw;
                float[] skyMatrix = modelMatrix.clone();
                Matrix.translateM(skyMatrix, 0, (float)mTranslation.getX(), (float)mTranslation.getY(), (float)mTranslation.getZ());
                Matrix.rotateM(skyMatrix, 0, -mYaw + 180, 0, 1, 0);
                Matrix.rotateM(skyMatrix, 0, mPitch, 1, 0, 0);
                Matrix.scaleM(skyMatrix, 0, scale, scale, 1);
                updateMatrix(renderer, skyMatrix, projectionMatrix);
            }else {
                float[] skyMatrix = modelMatrix.clone();
                Matrix.translateM(skyMatrix, 0, (float) mTranslation.getX(), (float) mTranslation.getY(), (float) mTranslation.getZ());
                Matrix.rotateM(skyMatrix, 0, -mYaw + 180, 0, 1, 0);
                Matrix.rotateM(skyMatrix, 0, mPitch, 1, 0, 0);
                // Here the screen size shrinks with distance, and mScale multiplies all three
                // axes.
                Matrix.scaleM(skyMatrix, 0, 1.0f * mScale, 1.0f * mScale, 1.0f * mScale);
                updateMatrix(renderer, skyMatrix, projectionMatrix);
            }
        }

        // Front faces are culled, and culling stays enabled after this draw.
        GLES20.glCullFace(GLES20.GL_FRONT);
        GLES20.glEnable(GLES20.GL_CULL_FACE);

        // The vertex buffer is still bound from prepare; both buffers are unbound after drawing.
        tileIndices.bind();
        tileIndices.drawTriangles();
        tileIndices.unbind();
        tileVertices.unbind();
    }

    @Override
    public void release()
    {
        super.release();
        if (tileIndices != null) {
            tileIndices.close();
            tileIndices = null;
        }
        if (tileVertices != null) {
            tileVertices.close();
            tileVertices = null;
        }
        texture=null;
        renderer=null;
    }

    /**
     * Both angles are ignored.
     */
    @Override
    public void setTiltAngle(double horizontalAngle, double elevationAngle) {

    }
    // ↓↓↓ ビルボード機能 ↓↓↓
    public void setIsFixedScale(boolean scale) {
        mIsFixedScale = scale;
    }
    public void setScale(float scale) {
        mScale = scale;
    }
    // ↑↑↑ ビルボード機能 ↑↑↑

}

/*
 * Builds one textured background quad that ignores the model transform. tileVertices lays out four
 * vertices spanning 24 by 12 units at depth -3. tileIndices keeps six indices from the base
 * indexing. updateMatrix sends an identity model matrix with the caller's projection.
 */
package com.welnetec.theta.opengl.object;

import android.opengl.Matrix;

import com.welnetec.theta.opengl.OpenGLException;
import com.welnetec.theta.opengl.OpenGLRenderer;
import com.galvitro.spherelibrary.common.Texture;

import java.io.IOException;
import java.util.Arrays;

public class BackgroundTileObject extends TileObject {
    // タイル数（U方向）
    private static final short tileCountU = 1;
    // タイル数（V方向）
    private static final short tileCountV = 1;

    private float[] mMatrixIdentify = new float[16];

    public BackgroundTileObject(OpenGLRenderer renderer,Texture texture, double centerU, double centerV)
            throws IOException, OpenGLException {
        super(renderer, texture, centerU, centerV);

        Matrix.setIdentityM(mMatrixIdentify,0);
    }

    /**
     * Builds 4 vertices of 9 floats each (36 floats), with v changing fastest, so vertex iU*2+iV
     * puts 0 and 1 on the left edge and 2 and 3 on the right.
     */
    @Override
    protected float[] tileVertices() {
        // 頂点情報（位置3・色4・テクスチャ座標2）
        float[] vertices = new float[(tileCountU + 1) * (tileCountV + 1) * 9];

        float u = 0.0f;
        float v = 0.0f;
        float[] color = new float[COLOR_PARAM_SIZE];
        color[0] = 1f;
        color[1] = 1f;
        color[2] = 1f;
        color[3] = 1f;
        int n = 0;
        // x = (u-0.5)*a runs from -12 to 12, y from -6 to 6, and z is fixed at -3.
        int a = 24;
        int b = 12;
        int c = -3;
        for (int iU = 0; iU <= tileCountU; iU++) {
            u = (float)iU / (float)tileCountU;
            for (int iV = 0; iV <= tileCountV; iV++) {
                v = (float)iV / (float)tileCountV;

                vertices[n++] = (u - 0.5f) * a;
                vertices[n++] = (v - 0.5f) * b;
                vertices[n++] = c;

                vertices[n++] = color[0];
                vertices[n++] = color[1];
                vertices[n++] = color[2];
                vertices[n++] = color[3];

                // テクスチャ座標は上下反転させる
                vertices[n++] = u;
                // With one V tile this is 1 - v, so the bottom row (v = 0) samples texture v = 1.
                vertices[n++] = 1.0f - (v * tileCountV);
            }
        }
        return vertices;
    }
    @Override
    protected short[] tileIndices() {
        // One quad of four vertices: only the first of the base's three tiles is indexed.
        return Arrays.copyOf(super.tileIndices(), 6);
    }
    /**
     * The caller's modelMatrix is ignored, so only the projection moves the background; a null
     * renderer makes this a no-op.
     */
    @Override
    public void updateMatrix(OpenGLRenderer renderer, float[] modelMatrix, float[] projectionMatrix) {

        if (renderer != null) {

            renderer.applyModelMatrix(mMatrixIdentify);
            renderer.applyProjectionMatrix(projectionMatrix);
        }
    }
}

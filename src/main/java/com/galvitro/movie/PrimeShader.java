/*
 * Wraps the movie shader program used for equirectangular playback. The constructor loads the
 * vertex and fragment sources and registers the position and UV attributes and the uniforms. Per
 * draw, the renderer passes the sight's model and projection matrices, a 3x3 tilt expanded to 4x4,
 * the SurfaceTexture transform and a fullRange flag.
 */
package com.galvitro.movie;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;

import com.galvitro.converterlibrary.utils.Matrix3;
import com.welnetec.theta.opengl.GLESutil;
import com.welnetec.theta.opengl.OpenGLException;
import com.galvitro.opengl.ShaderProgram;
import com.galvitro.opengl.SightPosition;
import com.galvitro.mathlibrary.math.Matrix4;

import java.io.IOException;

public class PrimeShader extends ShaderProgram implements MovieShader {
    /**
     * Clip planes passed to the sight's perspective fill.
     */
    private static final float FAR_CLIP_DEFAULT = 100.0f;
    private static final float NEAR_CLIP_DEFAULT = 0.1f;

    private static final String VSH_FILE = "movieprime.vsh";
    private static final String FSH_FILE = "movieprime.fsh";

    private static final String ATTRIB_POSITION = "a_Position";
    private static final String ATTRIB_UV = "a_UV";

    private static final String TEXTURE = "u_Tex";
    private static final String MODEL_MATRIX = "u_MMatrix";
    private static final String ST_MATRIX = "u_STMatrix";
    private static final String PROJECTION_MATRIX = "u_PMatrix";
    private static final String FULL_RANGE = "fullRange";
    private static final String ATTRIB_TILT_MATRIX = "tiltMatrix";

    /**
     * Reused scratch arrays for the model, projection and texture-transform matrices, filled in
     * place on each update.
     */
    private final float[] mMatrix = new float[16];
    private final float[] pMatrix = new float[16];
    private final float[] stMatrix = new float[16];

    /**
     * The shader sources are loaded by file name, and each handle is registered before any getter
     * or uniform setter uses it.
     */
    public PrimeShader() throws IOException, OpenGLException {
        super(GLESutil.loadShader(VSH_FILE), GLESutil.loadShader(FSH_FILE));

        enableAttribHandle(ATTRIB_POSITION);
        enableAttribHandle(ATTRIB_UV);

        enableUniformHandle(MODEL_MATRIX);
        enableUniformHandle(ST_MATRIX);
        enableUniformHandle(PROJECTION_MATRIX);
        enableUniformHandle(TEXTURE);
        enableUniformHandle(FULL_RANGE);
        enableUniformHandle(ATTRIB_TILT_MATRIX);
    }

    public int getTextureHandle() {
        return getUniformHandle(TEXTURE);
    }

    public int getUVHandle() {
        return getAttribHandle(ATTRIB_UV);
    }

    public int getVertexHandle() {
        return getAttribHandle(ATTRIB_POSITION);
    }

    /**
     * The projection depends on viewport size and verticalHeight, and the renderer passes 0 for
     * split panes. The 3x3 tilt is widened to 4x4 before upload.
     */
    public void updateMatrix(SightPosition sight,
                             int verticalHeight,
                             int width,
                             int height,
                             Matrix3 tiltMatrix) {
        sight.fillPerspective(pMatrix, verticalHeight, width, height, NEAR_CLIP_DEFAULT, FAR_CLIP_DEFAULT);
        sight.fillSight(mMatrix);
        setUniformMatrix4(MODEL_MATRIX, mMatrix);
        setUniformMatrix4(PROJECTION_MATRIX, pMatrix);
        Matrix4 mat = new Matrix4(new com.galvitro.mathlibrary.math.Matrix3(tiltMatrix.toFloat()));
        setUniformMatrix4(ATTRIB_TILT_MATRIX, mat.toFloatForUniform());
    }

    /**
     * Sets projection, model and tilt all to identity, so positions pass to the output unchanged.
     */
    public void updateMatrixToIdentity() {
        Matrix.setIdentityM(pMatrix, 0);
        Matrix.setIdentityM(mMatrix, 0);
        setUniformMatrix4(MODEL_MATRIX, mMatrix);
        setUniformMatrix4(PROJECTION_MATRIX, pMatrix);
        skipTiltMatrix();
    }

    public void skipTiltMatrix() {
        float matrix[] = new float[16];
        Matrix.setIdentityM(matrix, 0);
        setUniformMatrix4(ATTRIB_TILT_MATRIX, matrix);
    }

    @Override
    public void updateTransformMatrix(SurfaceTexture surfaceTexture) {
        surfaceTexture.getTransformMatrix(stMatrix);
        setUniformMatrix4(ST_MATRIX, stMatrix);
    }

    /**
     * Uploads the boolean to the fullRange uniform in the fragment program.
     */
    public void setFullRange(boolean fullRange) {
        setUniform(FULL_RANGE, fullRange);
    }

}

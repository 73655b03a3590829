/*
 * Shader program for the equirectangular movie: it loads the movieprime vertex and fragment
 * sources, resolves attribute and uniform locations by name, and uploads matrices. updateMatrix
 * builds the projection and view matrices from a SightPosition, and updateTransformMatrix copies
 * the SurfaceTexture's texture transform. setFullRange sets a boolean uniform. During drawing, the
 * renderer attaches the program before calling updateMatrix and setFullRange.
 */
package cn.galvitro.movie;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Build;

import cn.galvitro.opengl.GLESutil;
import cn.galvitro.opengl.OpenGLException;
import cn.galvitro.opengl.ShaderProgram;
import cn.galvitro.opengl.SightPosition;

import java.io.IOException;

public class PrimeShader extends ShaderProgram implements MovieShader {

    /**
     * The three arrays are reused on every call so per-frame updates allocate nothing. Each holds
     * a 4x4 matrix in the 16-float form that android.opengl.Matrix uses.
     */
    private final float[] mMatrix   = new float[16];

    private final float[] pMatrix   = new float[16];

    private final float[] stMatrix  = new float[16];

    public PrimeShader() throws IOException, OpenGLException {

        super(GLESutil.loadShader(VSH_FILE), GLESutil.loadShader(FSH_FILE));

        // Registers the names whose locations the getters and setters below look up.
        enableAttribHandle(ATTRIB_POSITION);
        enableAttribHandle(ATTRIB_UV);

        enableUniformHandle(MODEL_MATRIX);
        enableUniformHandle(ST_MATRIX);
        enableUniformHandle(PROJECTION_MATRIX);
        enableUniformHandle(TEXTURE);
        enableUniformHandle(FULL_RANGE);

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

    public void updateMatrix(SightPosition sight, int verticalHeight,
            int width, int height) {
        // The vertical height is passed through along with fixed clip planes of 0.1 and 100. Both
        // resulting matrices are then uploaded.
        sight.fillPerspective(pMatrix, verticalHeight, width, height,
                NEAR_CLIP_DEFAULT, FAR_CLIP_DEFAULT);
        sight.fillSight(mMatrix);
        setUniformMatrix4(MODEL_MATRIX, mMatrix);
        setUniformMatrix4(PROJECTION_MATRIX, pMatrix);
    }

    /**
     * Replaces both matrices with identity, so positions reach clip space without view or
     * projection transforms.
     */
    public void updateMatrixToIdentity() {
        Matrix.setIdentityM(pMatrix, 0);
        Matrix.setIdentityM(mMatrix, 0);
        setUniformMatrix4(MODEL_MATRIX, mMatrix);
        setUniformMatrix4(PROJECTION_MATRIX, pMatrix);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void updateTransformMatrix(SurfaceTexture texture) {
        // SurfaceTexture supplies the transform for the image it last latched; the renderer calls
        // this only right after latching a frame.
        texture.getTransformMatrix(stMatrix);
        setUniformMatrix4(ST_MATRIX, stMatrix);
    }

    public void setFullRange(boolean fullRange) {
        setUniform(FULL_RANGE, fullRange);
    }

    private static final String ATTRIB_UV        = "a_UV";
    private static final String ATTRIB_POSITION  = "a_Position";
    private static final String PROJECTION_MATRIX = "u_PMatrix";
    private static final String MODEL_MATRIX     = "u_MMatrix";
    private static final String ST_MATRIX        = "u_STMatrix";
    private static final String TEXTURE          = "u_Tex";
    private static final String VSH_FILE         = "movieprime.vsh";
    private static final String FSH_FILE         = "movieprime.fsh";
    private static final String FULL_RANGE       = "fullRange";
    private static final float  NEAR_CLIP_DEFAULT = 0.1f;
    private static final float  FAR_CLIP_DEFAULT = 100f;

}

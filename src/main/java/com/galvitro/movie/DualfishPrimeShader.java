package com.galvitro.movie;

import android.graphics.SurfaceTexture;

import com.galvitro.converterlibrary.utils.Matrix3;
import com.welnetec.theta.opengl.GLESutil;
import com.welnetec.theta.opengl.OpenGLException;
import com.galvitro.opengl.ShaderProgram;
import com.galvitro.opengl.SightPosition;
import com.galvitro.mathlibrary.math.Matrix4;

import java.io.IOException;

/**
 * Here the shader program that draws a video dual-fisheye image.
 *
 * <p>
 * Texture has only disposition of 2 hemispheres (not sphere of 360 degrees).
 * Fisheye texel coordinate conversion to latitude/longitude coordinates using parameters
 * for DUAL-FISHEYE image correction.
 * <p>
 * Blend dual-fisheye image seams.
 * <p>
 * Texture transform coordinate by tilt compensation parameter.
 * <p>
 * Separate input fish-eye texture coordinates for 2 hemisphere.
 *
 * @see com.galvitro.dualfisheye.DualfisheyeParameters
 * @see MovieSphere
 * @see com.galvitro.opengl.Texture
 */
public class DualfishPrimeShader extends ShaderProgram implements MovieShader {
    /**
     * Vertex shader file name
     *
     * @see GLESutil#loadShader(String)
     */
    private static final String VSH_FILE = "dualfish_movieprime.vsh";
    /**
     * Fragment shader file name
     *
     * @see GLESutil#loadShader(String)
     */
    private static final String FSH_FILE = "dualfish_movieprime.fsh";

    /**
     * The name of the vertex attribute in vertex shader.
     */
    private static final String ATTRIB_POSITION = "a_Position";
    /**
     * The name of the texcoord attribute for prime fisheye image in vertex shader.
     */
    private static final String ATTRIB_UV_1 = "texcoord1";
    /**
     * The name of the texcoord attribute for second fisheye image in vertex shader.
     */
    private static final String ATTRIB_UV_2 = "texcoord2";
    /**
     * The name of the model matrix in vertex shader.
     */
    private static final String MODEL_MATRIX = "u_MMatrix";

    /**
     * The name of the transform matrix for video texture in vertex shader.
     */
    private static final String ST_MATRIX = "u_STMatrix";

    /**
     * The name of the perspective matrix in vertex shader.
     */
    private static final String PROJECTION_MATRIX = "u_PMatrix";

    /**
     * The name of the texture in fragment shader.
     */
    private static final String TEXTURE = "u_Tex";

    /**
     * Uniform telling the fragment shader whether the video uses full range rather than limited
     * range color.
     */
    private static final String FULL_RANGE = "fullRange";

    /**
     * Per vertex attribute, not a uniform; it is filled from the sphere vertex buffer.
     */
    private static final String ATTRIB_BLEND = "blend";

    /**
     * Named like an attribute but registered and set as a uniform matrix.
     */
    private static final String ATTRIB_TILT_MATRIX = "tiltMatrix";

    /**
     * The model matrix.
     */
    private final float[] mMatrix = new float[16];
    /**
     * The perspective matrix.
     */
    private final float[] pMatrix = new float[16];

    private final float[] stMatrix = new float[16];

    /**
     * Default value of the nearest distance to perspective view.
     */
    private static final float NEAR_CLIP_DEFAULT = 0.1f;
    /**
     * Default value of the farthest distance to perspective view.
     */
    private static final float FAR_CLIP_DEFAULT = 100f;

    /**
     * Constructs an instance.
     *
     * @throws IOException     the shader file cannot be loaded.
     * @throws OpenGLException the program cannot created.
     */
    public DualfishPrimeShader() throws IOException, OpenGLException {
        // Every name enabled below must exist in the loaded shader sources, or lookups for it
        // fail.
        super(GLESutil.loadShader(VSH_FILE), GLESutil.loadShader(FSH_FILE));
        enableAttribHandle(ATTRIB_POSITION);
        enableAttribHandle(ATTRIB_UV_1);
        enableAttribHandle(ATTRIB_UV_2);
        enableUniformHandle(MODEL_MATRIX);
        enableUniformHandle(ST_MATRIX);
        enableUniformHandle(PROJECTION_MATRIX);
        enableUniformHandle(TEXTURE);
        enableUniformHandle(FULL_RANGE);
        enableAttribHandle(ATTRIB_BLEND);
        enableUniformHandle(ATTRIB_TILT_MATRIX);
    }

    public int getTextureHandle() {
        return getUniformHandle(TEXTURE);
    }

    public int getUVHandle1() {
        return getAttribHandle(ATTRIB_UV_1);
    }

    public int getUVHandle2() {
        return getAttribHandle(ATTRIB_UV_2);
    }

    public int getVertexHandle() {
        return getAttribHandle(ATTRIB_POSITION);
    }

    public int getBlendHandle() {
        return getAttribHandle(ATTRIB_BLEND);
    }

    /**
     * Call once per frame before drawing; perspective, sight and tilt uniforms are all refreshed
     * from the current state.
     */
    public void updateMatrix(SightPosition sightPos, int cameraDistance, Matrix3 tiltCompensation,
                             int width, int height) {
        sightPos.fillPerspective(pMatrix, cameraDistance, width, height, NEAR_CLIP_DEFAULT, FAR_CLIP_DEFAULT);
        sightPos.fillSight(mMatrix);
        final float[] tiltMatrix = setTiltMatrix(tiltCompensation);
        setUniformMatrix4(MODEL_MATRIX, mMatrix);
        setUniformMatrix4(PROJECTION_MATRIX, pMatrix);
        setUniformMatrix4(ATTRIB_TILT_MATRIX, tiltMatrix);
    }

    /**
     * Must follow SurfaceTexture.updateTexImage each frame, since the transform can change per
     * frame.
     */
    @Override
    public void updateTransformMatrix(SurfaceTexture surfaceTexture) {
        surfaceTexture.getTransformMatrix(stMatrix);
        setUniformMatrix4(ST_MATRIX, stMatrix);
    }

    public void setFullRange(boolean isFullRange) {
        setUniform(FULL_RANGE, isFullRange);
    }

    /**
     * Maps the tilt compensation into the shader's axis frame: the fixed matrix swaps Y and Z and
     * negates one, a 90 degree turn about X, applied after tiltCompensation.
     */
    private float[] setTiltMatrix(Matrix3 tiltCompensation) {
        final Matrix3 transform = new Matrix3(1.0, 0.0, 0.0,
                0.0, 0.0, -1.0,
                0.0, 1.0, 0.0);
        final Matrix3 m3 = tiltCompensation.multi(transform);
        final Matrix4 m4 = new Matrix4(new com.galvitro.mathlibrary.math.Matrix3(m3.toFloat()));
        return m4.toFloatForUniform();
    }
}

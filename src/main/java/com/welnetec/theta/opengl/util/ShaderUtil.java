/*
 * Builds a ShaderProgram from a vertex and a fragment shader loaded through GLESutil, and enables
 * the attribute and uniform names kept in the constants here. The static helpers then push
 * matrices, screen size, texture samplers, attribute data, a color and an object type into that
 * program by the same names. Every helper except destroy does nothing, or returns false, when the
 * program is null. That makes calls before initialize or after a failed initialize harmless
 * no-ops.
 */
package com.welnetec.theta.opengl.util;

import android.opengl.GLES20;

import com.welnetec.theta.opengl.GLESutil;
import com.welnetec.theta.opengl.OpenGLException;
import com.welnetec.theta.opengl.ShaderProgram;
import com.galvitro.spherelibrary.common.Texture;

import java.io.IOException;
import java.nio.FloatBuffer;

public class ShaderUtil {

    /**
     * These uniform names and OBJECT_TYPE must match the declarations in the loaded shader
     * sources, and initialize enables a handle for each of them.
     */
    public static final String PROJECTION_MATRIX = "u_PMatrix";
    public static final String MODEL_MATRIX = "u_MMatrix";
    public static final String TEXTURE = "u_Tex";
    public static final String SHADER_SCREEN_WIDTH = "u_Width";
    public static final String SHADER_SCREEN_HEIGHT = "u_Height";

    /**
     * initialize enables these as attributes, but setUniformColor also passes THETAX_COLOR as a
     * uniform name.
     */
    public static final String THETAX_UV = "a_UV";
    public static final String THETAX_POSITION = "a_Position";
    public static final String THETAX_COLOR = "a_Color";
    public static final String OBJECT_TYPE = "u_ObjectType";


    /**
     * These defaults are used by the no-argument initialize, and separately for whichever file
     * argument is null.
     */
    private static final String VSH_FILE = "default.vsh";
    private static final String FSH_FILE = "none.fsh";


    public static ShaderProgram initialize() throws IOException, OpenGLException {
        return initialize(VSH_FILE, FSH_FILE);
    }

    /**
     * Each argument falls back on its own. For example, initialize(null, "x.fsh") loads
     * default.vsh with x.fsh. Loading and program construction can throw, and nothing is returned
     * then.
     */
    public static ShaderProgram initialize(String vshFile, String fshFile) throws IOException, OpenGLException {
        String vsh;
        String fsh;

        if (vshFile == null) {
            vsh = GLESutil.loadShader(VSH_FILE);
        } else {
            vsh = GLESutil.loadShader(vshFile);
        }

        if (fshFile == null) {
            fsh = GLESutil.loadShader(FSH_FILE);
        } else {
            fsh = GLESutil.loadShader(fshFile);
        }

        ShaderProgram shader =
                new ShaderProgram(vsh, fsh);
        // Handles are enabled right after construction, so the setters below can find every name
        // listed here on a program built by this method.
        shader.enableAttribHandle(THETAX_POSITION);
        shader.enableAttribHandle(THETAX_UV);
        shader.enableAttribHandle(THETAX_COLOR);

        shader.enableUniformHandle(MODEL_MATRIX);
        shader.enableUniformHandle(PROJECTION_MATRIX);
        shader.enableUniformHandle(TEXTURE);
        shader.enableUniformHandle(SHADER_SCREEN_WIDTH);
        shader.enableUniformHandle(SHADER_SCREEN_HEIGHT);
        shader.enableUniformHandle(OBJECT_TYPE);

        return shader;
    }

    /**
     * Unlike the other helpers, this has no null check, so it needs a program.
     */
    public static void destroy(ShaderProgram program) {

        program.exit();

    }

    /**
     * Sets both matrices in one call. applyModelMatrix and applyProjectionMatrix set them one at a
     * time.
     */
    public static void updateMatrix(ShaderProgram program, float[] modelMatrix, float[] projectionMatrix) {
        if (program != null) {
            program.setUniformMatrix4(MODEL_MATRIX, modelMatrix);
            program.setUniformMatrix4(PROJECTION_MATRIX, projectionMatrix);
        }
    }

    public static void resize(ShaderProgram program, int width, int height) {
        if (program != null) {
            // The casts select the float overload of setUniform, so the shader gets the size as
            // floats, for example 1080 becomes 1080.0.
            program.setUniform(SHADER_SCREEN_WIDTH, (float) width);
            program.setUniform(SHADER_SCREEN_HEIGHT, (float) height);
        }
    }

    /**
     * The texture argument is the uniform name, such as TEXTURE, and it receives the sampler id of
     * the Texture. The result is false if either object is null, and otherwise whatever the
     * program reports.
     */
    public static boolean applyTexture(ShaderProgram program, String texture, Texture surface) {
        if (surface != null && program != null) {
            return program.setUniform(texture, surface.getSamplerId());
        }
        return false;
    }

    /**
     * This variant and setVertexBuffer hand a client-side FloatBuffer to the program. sizeOfUV is
     * the component count for each vertex, for example 2 for texture coordinates.
     */
    public static boolean setUVBuffer(ShaderProgram program, String uvAttribute, int sizeOfUV, FloatBuffer uvBuffer) {
        if (program != null) {
            return program.setAttribute(uvAttribute, sizeOfUV, uvBuffer);
        }
        return false;
    }


    public static boolean setVertexBuffer(ShaderProgram program, String vertexAttribute, int sizeOfVertex, FloatBuffer vertexBuffer) {
        if (program != null) {
            return program.setAttribute(vertexAttribute, sizeOfVertex, vertexBuffer);
        }
        return false;
    }


    /**
     * This and the next two helpers have the same body: they fix the component type to GL_FLOAT
     * and pass stride and offset through for interleaved data.
     */
    public static boolean setUVBufferAttribute(ShaderProgram program, String attribute, int size, int stride, int offset) {
        if (program != null) {
            return program.setAttribute(attribute, size, GLES20.GL_FLOAT, stride, offset);
        }
        return false;
    }

    public static boolean setVertexBufferAttibute(ShaderProgram program, String attribute, int size, int stride, int offset) {
        if (program != null) {
            return program.setAttribute(attribute, size, GLES20.GL_FLOAT, stride, offset);
        }
        return false;
    }

    public static boolean setColorBufferAttribute(ShaderProgram program, String attribute, int size, int stride, int offset) {
        if (program != null) {
            return program.setAttribute(attribute, size, GLES20.GL_FLOAT, stride, offset);
        }
        return false;
    }

    public static void applyModelMatrix(ShaderProgram program, float[] matrixModel) {
        if (program != null) {
            program.setUniformMatrix4(MODEL_MATRIX, matrixModel);
        }
    }

    public static void applyProjectionMatrix(ShaderProgram shaderProgram, float[] m) {
        if (shaderProgram != null) {
            shaderProgram.setUniformMatrix4(PROJECTION_MATRIX, m);
        }

    }

    /**
     * The array needs at least four entries, which are read as indices 0 to 3. A shorter array
     * throws ArrayIndexOutOfBoundsException, but only when the program is non-null.
     */
    public static void setUniformColor(ShaderProgram shaderProgram, float[] colorFloat) {
        if (shaderProgram != null) {
            shaderProgram.setUniform(THETAX_COLOR, colorFloat[0], colorFloat[1], colorFloat[2], colorFloat[3]);
        }
    }

    public static void setUniformObjectType(ShaderProgram shaderProgram, int type) {
        if (shaderProgram != null) {
            shaderProgram.setUniform(OBJECT_TYPE, type);
        }
    }
}

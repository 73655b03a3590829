/*
 * Draws one stitched frame from a single source texture, using a shader program built from two
 * shader files whose sources are loaded once and cached in static fields for every instance. The
 * constructor builds the program and enables its three attributes and three uniforms. stitch then
 * binds the first buffer set's positions with both sets' texture coordinates, sets the uniforms
 * and issues an indexed triangle-strip draw. Callers construct it with a current GL context, call
 * stitch per frame and call release when done.
 */
package com.galvitro.dualfisheye.opengl;

import android.opengl.GLES30;

import com.welnetec.theta.opengl.GLESutil;
import com.welnetec.theta.opengl.OpenGLException;
import com.galvitro.opengl.ShaderProgram;
import com.galvitro.opengl.Texture;

import java.io.IOException;
import com.galvitro.dualfisheye.opengl.UVMappingBuffers;

public class Stitcher {

    private static final String FSH_TEXTURE = "texture";
    private static final String FSH_FULL_RANGE = "fullRange";
    private static final String VSH_POSITION = "position";
    private static final String VSH_TEXCOORD_A = "texcoordA";
    private static final String VSH_TEXCOORD_B = "texcoordB";
    private static final String VSH_ST_MATRIX = "stMatrix";
    private static final String VSH_FILE = "dualfisheyestitch.vsh";
    private static final String SURFACE_FSH_FILE = "dualfisheyesurfacestitch.fsh";
    private static String vertexShaderCode;
    private static String surfaceFragmentShaderCode;
    private ShaderProgram shader;
    private UVMappingBuffers aUVMappingBuffers;
    private UVMappingBuffers bUVMappingBuffers;

    /**
     * Both buffer sets are kept by reference and are not released here. Only the first set's
     * vertices and indices are drawn; the second set supplies texcoordB alone.
     */
    public Stitcher(UVMappingBuffers aUVMappingBuffers, UVMappingBuffers bUVMappingBuffers) throws IOException, OpenGLException {
        if (vertexShaderCode == null) {
            vertexShaderCode = GLESutil.loadShader(VSH_FILE);
        }
        if (surfaceFragmentShaderCode == null) {
            surfaceFragmentShaderCode = GLESutil.loadShader(SURFACE_FSH_FILE);
        }
        shader = new ShaderProgram(vertexShaderCode, surfaceFragmentShaderCode);

        shader.enableAttribHandle(VSH_POSITION);
        shader.enableAttribHandle(VSH_TEXCOORD_A);
        shader.enableAttribHandle(VSH_TEXCOORD_B);
        shader.enableUniformHandle(VSH_ST_MATRIX);
        shader.enableUniformHandle(FSH_TEXTURE);
        shader.enableUniformHandle(FSH_FULL_RANGE);

        this.aUVMappingBuffers = aUVMappingBuffers;
        this.bUVMappingBuffers = bUVMappingBuffers;
    }


    public void release() {
        shader.release();
    }

    public void stitch(Texture texture, float[] stMatrix) {
        // A null matrix falls back to a y flip. Read column by column, as OpenGL uniform matrices
        // are, it maps (s, t) to (s, 1 - t), so t = 0.25 becomes 0.75.
        if (stMatrix == null) {
            stMatrix = new float[]{
                    1f, 0f, 0f, 0f,
                    0f, -1f, 0f, 0f,
                    0f, 0f, 1f, 0f,
                    0f, 1f, 0f, 1f,
            };
        }

        shader.attach();
        shader.setAttribute(VSH_POSITION, 3, aUVMappingBuffers.getVertices());
        shader.setAttribute(VSH_TEXCOORD_A, 4, aUVMappingBuffers.getTexcoords());
        shader.setAttribute(VSH_TEXCOORD_B, 4, bUVMappingBuffers.getTexcoords());
        shader.setUniformMatrix4(VSH_ST_MATRIX, stMatrix);
        texture.active();
        shader.setUniform(FSH_TEXTURE, texture.getSamplerId());
        shader.setUniform(FSH_FULL_RANGE, true);

        Drawer.draw(GLES30.GL_TRIANGLE_STRIP, aUVMappingBuffers.getIndices());
    }
}

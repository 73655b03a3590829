/*
 * Redraws a texture over the whole viewport and passes a 3x3 tilt matrix to the fragment shader.
 * The constructor compiles a program from two shader sources, which are cached statically for all
 * instances. It also builds a fixed quad of four corner vertices, drawn as two triangles. tilt
 * binds that quad, the texture and the matrix, then draws.
 */
package com.galvitro.dualfisheye.opengl;

import android.opengl.GLES30;

import com.galvitro.converterlibrary.utils.Matrix3;
import com.welnetec.theta.opengl.GLESutil;
import com.welnetec.theta.opengl.OpenGLException;
import com.galvitro.opengl.ShaderProgram;
import com.galvitro.opengl.Texture;

import java.io.IOException;

public class Tilter {
    private static final String FSH_TILT = "tilt";
    private static final String FSH_TEXTURE = "u_Tex";
    private static final String VSH_POSITION = "position";
    private static final String VSH_TEXCOORD = "texcoord";
    private static final String VSH_FILE = "dualfisheyecommon.vsh";
    private static final String FSH_FILE = "dualfisheyetilt.fsh";
    private static String vertexShaderCode;
    private static String fragmentShaderCode;
    private UVMappingBuffers uvMappingBuffers;
    private ShaderProgram shader;

    public Tilter(boolean flipH) throws IOException, OpenGLException {
        if (vertexShaderCode == null) {
            vertexShaderCode = GLESutil.loadShader(VSH_FILE);
        }
        if (fragmentShaderCode == null) {
            fragmentShaderCode = GLESutil.loadShader(FSH_FILE);
        }
        shader = new ShaderProgram(vertexShaderCode, fragmentShaderCode);

        shader.enableAttribHandle(VSH_POSITION);
        shader.enableAttribHandle(VSH_TEXCOORD);
        shader.enableUniformHandle(FSH_TILT);
        shader.enableUniformHandle(FSH_TEXTURE);

        // The corners are in clip space, in the order top-right, bottom-right, top-left,
        // bottom-left; the index list below depends on this order.
        float vertices[] = new float[] {
                1.0f, 1.0f, 0.0f,
                1.0f, -1.0f, 0.0f,
                -1.0f, 1.0f, 0.0f,
                -1.0f, -1.0f, 0.0f };

        float texcoords[];
        // Without flipH each corner samples the texture coordinate matching its own position, so
        // the top-right vertex samples (1, 1). With flipH the t values are swapped, so that vertex
        // samples (1, 0) and the image is mirrored along t.
        if (flipH){
            texcoords = new float[] {
                    1.0f, 0.0f,
                    1.0f, 1.0f,
                    0.0f, 0.0f,
                    0.0f, 1.0f
            };

        }else {
            texcoords = new float[] {
                    1.0f, 1.0f,
                    1.0f, 0.0f,
                    0.0f, 1.0f,
                    0.0f, 0.0f };
        }

        // Triangles 0-1-2 and 2-1-3 share the diagonal from vertex 1 to vertex 2 and together
        // cover the quad.
        short indices[] = new short[] {
                0, 1, 2,
                2, 1, 3 };

        uvMappingBuffers = new UVMappingBuffers(
                GLESutil.makeFloatBuffer(vertices),
                GLESutil.makeFloatBuffer(texcoords),
                GLESutil.makeShortBuffer(indices));

    }

    public void release() {
        shader.release();
    }

    public void tilt(Texture texture, Matrix3 tiltMat) {

        shader.attach();
        shader.setAttribute(VSH_POSITION, 3, uvMappingBuffers.getVertices());
        shader.setAttribute(VSH_TEXCOORD, 2, uvMappingBuffers.getTexcoords());
        texture.active();
        shader.setUniform(FSH_TEXTURE, texture.getSamplerId());
        // The matrix is converted and wrapped in a new buffer on every call, so the caller can
        // change tiltMat freely between frames.
        shader.setUniformMatrix3(FSH_TILT, GLESutil.makeFloatBuffer(tiltMat.toFloatForUniform()));

        Drawer.draw(GLES30.GL_TRIANGLES, uvMappingBuffers.getIndices());

    }
}

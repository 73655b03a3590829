/*
 * Wraps one GLES20 program made from a vertex and a fragment shader. The constructor compiles and
 * links them and deletes the shader objects on every path, deleting the program too if any step
 * throws. Callers then register each attribute and uniform name with the enable methods, which
 * cache its location. The setters look up that cache and upload values only for names that were
 * registered. Every call needs the GL context current on the calling thread.
 */
package com.galvitro.opengl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;
import com.welnetec.theta.opengl.GLResult;
import com.welnetec.theta.opengl.OpenGLException;

public class ShaderProgram {

    /**
     * glGet*Location returns -1 for a name the linked program does not have, and valid locations
     * are zero or above, which is why the setters test HANDLE_UNAVAILABLE < handle.
     */
    private static final int HANDLE_UNAVAILABLE = -1;

    private final int program;
    /**
     * Filled only by enableAttribHandle and enableUniformHandle; a name registered twice
     * overwrites its earlier location.
     */
    final Map<String, Integer> attribLocationMap = new HashMap<>();
    final Map<String, Integer> uniformLocationMap = new HashMap<>();

    public ShaderProgram(String vertexShaderSource, String fragmentShaderSource) throws OpenGLException {

        GLResult.cleanErrors();
        int p = GLES20.glCreateProgram();
        program = GLResult.checkNewObject(p, "glCreateProgram");

        try {
            // Each nested finally deletes a shader whether linking succeeds or fails; a shader
            // that fails to compile is deleted inside compileShader, so the outer finally blocks
            // only handle shaders that compiled.
            int vs = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
            try {
                int fs = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
                try {
                    GLES20.glAttachShader(program, vs);
                    GLES20.glAttachShader(program, fs);

                    GLES20.glLinkProgram(program);
                    int[] linkStatus = new int[1];
                    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                    // Detaching right after the link lets the later glDeleteShader free the shader
                    // objects at once; a linked program keeps its executable after detach, so the
                    // link status read above is still valid.
                    GLES20.glDetachShader(program, fs);
                    GLES20.glDetachShader(program, vs);
                    if (linkStatus[0] == 0) {
                        throw new OpenGLException("link program is fail.");
                    }
                } finally {
                    GLES20.glDeleteShader(fs);
                }
            } finally {
                GLES20.glDeleteShader(vs);
            }
        } catch (OpenGLException | Error e) {
            GLES20.glDeleteProgram(program);
            throw e;
        }
    }

    private static int compileShader(int shaderType, String shaderSource) throws OpenGLException {
        int shader = GLES20.glCreateShader(shaderType);
        shader = GLResult.checkNewObject(shader, "glCreateShader", shaderType);
        GLES20.glShaderSource(shader, shaderSource);

        GLES20.glCompileShader(shader);

        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        // Only the status is checked; the compile log is not read, so the exception carries no
        // shader diagnostics.
        if (compileStatus[0] == 0) {
            GLES20.glDeleteShader(shader);
            throw new OpenGLException("Failed to compile shader.");
        }
        return shader;
    }

    public void release() {
        GLES20.glDeleteProgram(program);
    }

    /**
     * glUniform calls affect the program currently in use, so attach must run before the
     * setUniform methods.
     */
    public void attach() {
        GLES20.glUseProgram(program);
    }

    /**
     * Throws rather than caching -1, so a name in the map always has a usable location.
     */
    public void enableUniformHandle(String name) throws OpenGLException {
        int handle = GLES20.glGetUniformLocation(program, name);
        if (handle == HANDLE_UNAVAILABLE) {
            throw new OpenGLException("uniform handle is unavailable. name : " + name);
        }
        uniformLocationMap.put(name, handle);
    }

    public void enableAttribHandle(String name) throws OpenGLException {
        int handle = GLES20.glGetAttribLocation(program, name);
        if (handle == HANDLE_UNAVAILABLE) {
            throw new OpenGLException("attribute handle is unavailable. name : " + name);
        }
        attribLocationMap.put(name, handle);
        // Enabling the array here means callers only need to call setAttribute for this attribute
        // before drawing.
        GLES20.glEnableVertexAttribArray(handle);
    }

    /**
     * Returns -1 for any name never registered, which makes the setters return false and skip the
     * upload.
     */
    public int getUniformHandle(String name) {
        Integer handle = uniformLocationMap.get(name);
        if (handle != null) {
            return handle;
        }
        return HANDLE_UNAVAILABLE;
    }

    public int getAttribHandle(String name) {
        Integer handle = attribLocationMap.get(name);
        if (handle != null) {
            return handle;
        }
        return HANDLE_UNAVAILABLE;
    }

    public boolean setAttribute(String name, int size, FloatBuffer buf) {
        int handle = getAttribHandle(name);
        if (HANDLE_UNAVAILABLE < handle) {
            GLES20.glVertexAttribPointer(handle, size, GLES20.GL_FLOAT, false, 0, buf);
            return true;
        }
        return false;
    }

    /**
     * Offset form: the pointer is an offset into whatever buffer object is bound to
     * GL_ARRAY_BUFFER, not client memory.
     */
    public boolean setAttribute(String name, int size, int type, int stride, int offset) {
        int handle = getAttribHandle(name);
        if (HANDLE_UNAVAILABLE < handle) {
            GLES20.glVertexAttribPointer(handle, size, type, false, stride, offset);
            return true;
        }
        return false;
    }

    /**
     * A boolean uniform is uploaded as an int, 1 for true and 0 for false.
     */
    public boolean setUniform(String name, boolean value) {
        int handle = getUniformHandle(name);
        if (HANDLE_UNAVAILABLE < handle) {
            GLES20.glUniform1i(handle, value ? 1 : 0);
            return true;
        }
        return false;
    }

    public boolean setUniform(String name, int value) {
        int handle = getUniformHandle(name);
        if (HANDLE_UNAVAILABLE < handle) {
            GLES20.glUniform1i(handle, value);
            return true;
        }
        return false;
    }

    public boolean setUniform(String name, float value1, float value2) {
        int handle = getUniformHandle(name);
        if (HANDLE_UNAVAILABLE < handle) {
            GLES20.glUniform2f(handle, value1, value2);
            return true;
        }
        return false;
    }

    public boolean setUniform(String name, float value1, float value2, float value3, float value4) {
        int handle = getUniformHandle(name);
        if (HANDLE_UNAVAILABLE < handle) {
            GLES20.glUniform4f(handle, value1, value2, value3, value4);
            return true;
        }
        return false;
    }

    public boolean setUniform(String name, float value) {
        int handle = getUniformHandle(name);
        if (HANDLE_UNAVAILABLE < handle) {
            GLES20.glUniform1f(handle, value);
            return true;
        }
        return false;
    }

    /**
     * Uploads a single float starting at the buffer's current position, since the count is 1.
     */
    public boolean setUniform(String name, FloatBuffer buf) {
        int handle = getUniformHandle(name);
        if (HANDLE_UNAVAILABLE < handle) {
            GLES20.glUniform1fv(handle, 1, buf);
            return true;
        }
        return false;
    }

    public boolean setUniformMatrix3(String name, FloatBuffer buf) {
        int handle = getUniformHandle(name);
        if (HANDLE_UNAVAILABLE < handle) {
            // Transpose must be false in OpenGL ES 2.0, so the buffer must already be
            // column-major.
            GLES20.glUniformMatrix3fv(handle, 1, false, buf);
            return true;
        }
        return false;
    }

    public boolean setUniformMatrix4(String name, float[] buf) {
        int handle = getUniformHandle(name);
        if (HANDLE_UNAVAILABLE < handle) {
            GLES20.glUniformMatrix4fv(handle, 1, false, buf, 0);
            return true;
        }
        return false;
    }
}

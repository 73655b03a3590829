/*
 * Wraps one GLES 2.0 program object for drawing. The constructor compiles a vertex and a fragment
 * shader from source and links them, deleting the shader objects whether or not the link succeeds.
 * If compilation or linking throws, it also deletes the program. Callers then enable uniform and
 * attribute names, which caches their locations in two maps. The setters look names up only in
 * those maps, so a name never enabled is skipped. setUniform calls reach this program only after
 * attach() has made it current, and exit() deletes it.
 */
package com.welnetec.theta.opengl;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class ShaderProgram {
    private static final String TAG = "ShaderProgram";

    private static final int HANDLE_UNAVAILABLE = -1;
    /**
     * Program name from glCreateProgram, fixed for the object's lifetime; exit() deletes it but
     * does not reset this field.
     */
    private final int program;
    /**
     * Filled only by enableAttribHandle and enableUniformHandle; a name missing from either map
     * makes the getters return -1.
     */
    final Map<String, Integer> attribLocationMap = new HashMap<>();
    final Map<String, Integer> uniformLocationMap = new HashMap<>();

    public ShaderProgram(String vertexSource, String fragmentSource) throws OpenGLException {
        GLResult.cleanErrors();
        this.program = GLResult.checkNewObject(GLES20.glCreateProgram(), "glCreateProgram");
        Log.d(TAG, String.format("glTrace glCreateProgram() %d", new Object[]{Integer.valueOf(this.program)}));

        // The nested try/finally blocks delete each shader when its scope ends, on success or
        // failure. If the fragment shader fails to compile, the outer finally still deletes the
        // vertex shader.
        try {
            int vertexShader = compileShader(35633, vertexSource);

            try {
                int fragmentShader = compileShader(35632, fragmentSource);

                try {
                    GLES20.glAttachShader(this.program, vertexShader);
                    GLES20.glAttachShader(this.program, fragmentShader);
                    GLES20.glLinkProgram(this.program);
                    int[] linkStatus = new int[1];
                    GLES20.glGetProgramiv(this.program, 35714, linkStatus, 0);
                    // Detaching before glDeleteShader lets the shader objects be freed at once
                    // instead of staying alive through the attachment; the linked program keeps
                    // its executable.
                    GLES20.glDetachShader(this.program, fragmentShader);
                    GLES20.glDetachShader(this.program, vertexShader);
                    // Checked only after detaching, so the shaders are released on both paths
                    // before the exception reaches the outer catch.
                    if(linkStatus[0] == 0) {
                        throw new OpenGLException("link program is fail.");
                    }
                } finally {
                    GLES20.glDeleteShader(fragmentShader);
                }
            } finally {
                GLES20.glDeleteShader(vertexShader);
            }

        } catch (OpenGLException e) {
            GLES20.glDeleteProgram(this.program);
            throw e;
        } catch (Error e) {
            GLES20.glDeleteProgram(this.program);
            throw e;
        }
    }

    /**
     * Returns a compiled shader name that the caller owns. On compile failure it deletes the
     * shader itself before throwing, so the caller never has to free a failed shader.
     */
    private static int compileShader(int shaderType, String source) throws OpenGLException {
        int shader = GLResult.checkNewObject(GLES20.glCreateShader(shaderType), "glCreateShader", shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compileResult = new int[1];
        GLES20.glGetShaderiv(shader, 35713, compileResult, 0);
        if(compileResult[0] == 0) {
            GLES20.glDeleteShader(shader);
            throw new OpenGLException("Failed to compile shader.");
        } else {
            return shader;
        }
    }

    public void attach() {
        GLES20.glUseProgram(this.program);
    }

    public void detach() {
        GLES20.glUseProgram(0);
    }

    public void exit() {
        // Skips deletion for non-positive names.
        if(0 < this.program) {
            GLES20.glDeleteProgram(this.program);
            Log.d(TAG, String.format("glTrace glDeleteProgram() %d", new Object[]{Integer.valueOf(this.program)}));
        }

    }

    /**
     * glGetUniformLocation returns -1 for a name that is not an active uniform, for example one
     * the compiler removed. In that case nothing is cached and the method returns false.
     */
    public boolean enableUniformHandle(String name) {
        int handle = GLES20.glGetUniformLocation(this.program, name);
        if(-1 < handle) {
            this.uniformLocationMap.put(name, Integer.valueOf(handle));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Besides caching the location, this enables the attribute array right away, so it stays
     * enabled for later draw calls.
     */
    public boolean enableAttribHandle(String name) {
        int handle = GLES20.glGetAttribLocation(this.program, name);
        if(-1 < handle) {
            this.attribLocationMap.put(name, Integer.valueOf(handle));
            GLES20.glEnableVertexAttribArray(handle);
            return true;
        } else {
            return false;
        }
    }

    public int getUniformHandle(String name) {
        Integer uniformIndex = this.uniformLocationMap.get(name);
        return uniformIndex != null?uniformIndex.intValue():-1;
    }

    public int getAttribHandle(String name) {
        Integer attribIndex = this.attribLocationMap.get(name);
        return attribIndex != null?attribIndex.intValue():-1;
    }

    /**
     * Points the attribute at a client-side FloatBuffer with stride 0, meaning tightly packed.
     * size is the number of components per vertex, e.g. 2 for x,y.
     */
    public boolean setAttribute(String name, int size, FloatBuffer values) {
        int handle = this.getAttribHandle(name);
        if(-1 < handle) {
            GLES20.glVertexAttribPointer(handle, size, 5126, false, 0, values);
            return true;
        } else {
            return false;
        }
    }

    /**
     * When a buffer object is bound to the array target, offset is a byte offset into that buffer
     * and stride is in bytes.
     */
    public boolean setAttribute(String name, int size, int type, int stride, int offset) {
        int handle = this.getAttribHandle(name);
        if(-1 < handle) {
            GLES20.glVertexAttribPointer(handle, size, type, false, stride, offset);
            return true;
        } else {
            return false;
        }
    }

    /**
     * GLSL bool uniforms are set through glUniform1i, so true is sent as 1 and false as 0.
     */
    public boolean setUniform(String name, boolean position) {
        int handle = this.getUniformHandle(name);
        if(-1 < handle) {
            GLES20.glUniform1i(handle, position?1:0);
            return true;
        } else {
            return false;
        }
    }

    public boolean setUniform(String name, int position) {
        int handle = this.getUniformHandle(name);
        if(-1 < handle) {
            GLES20.glUniform1i(handle, position);
            return true;
        } else {
            return false;
        }
    }

    public boolean setUniform(String name, float x, float y) {
        int handle = this.getUniformHandle(name);
        if(-1 < handle) {
            GLES20.glUniform2f(handle, x, y);
            return true;
        } else {
            return false;
        }
    }

    public boolean setUniform(String name, float x, float y, float z, float w) {
        int handle = this.getUniformHandle(name);
        if(-1 < handle) {
            GLES20.glUniform4f(handle, x, y, z, w);
            return true;
        } else {
            return false;
        }
    }

    public boolean setUniform(String name, float value) {
        int handle = this.getUniformHandle(name);
        if(-1 < handle) {
            GLES20.glUniform1f(handle, value);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uploads exactly one float, read from the buffer's current position.
     */
    public boolean setUniform(String name, FloatBuffer values) {
        int handle = this.getUniformHandle(name);
        if(-1 < handle) {
            GLES20.glUniform1fv(handle, 1, values);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uploads one 3x3 matrix (9 floats), untransposed.
     */
    public boolean setUniformMatrix3(String name, FloatBuffer values) {
        int handle = this.getUniformHandle(name);
        if(-1 < handle) {
            GLES20.glUniformMatrix3fv(handle, 1, false, values);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uploads one 4x4 matrix from values[0..15]. Transpose is false, so the array must already be
     * in column-major order.
     */
    public boolean setUniformMatrix4(String name, float[] values) {
        int handle = this.getUniformHandle(name);
        if(-1 < handle) {
            GLES20.glUniformMatrix4fv(handle, 1, false, values, 0);
            return true;
        } else {
            return false;
        }
    }

    public int getProgram() {
        return this.program;
    }
}

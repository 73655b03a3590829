/*
 * Wraps one OpenGL ES 2.0 program object. initShader compiles both sources, links them and keeps
 * only the program handle; attach then selects it, the apply and set methods feed it uniforms and
 * vertex attributes, and release deletes it. Each setter resolves its location through the enable
 * methods, which query the program again on every call, store the result in a map and throw
 * GLException for a name that is not an active variable. glUniform calls write into the program in
 * use, so attach must come before the setters.
 */
package com.galvitro.spherelibrary.common

import android.content.Context
import android.opengl.GLES20
import com.galvitro.mathlibrary.opengl.exception.GLException
import com.galvitro.mathlibrary.opengl.exception.GLResult
import java.nio.FloatBuffer
import java.util.HashMap
import kotlin.properties.Delegates

open class ShaderProgram : GLObjectInterface {
    /**
     * Holds -1 while no program exists; release resets it to -1, so a second release does nothing.
     */
    private var program: Int = HANDLE_UNAVAILABLE
    /**
     * Delegates.notNull makes any read before initShader assigns it throw IllegalStateException.
     */
    private var vShader: Int by Delegates.notNull()
    private var fShader: Int by Delegates.notNull()

    /**
     * Locations stored by the enable methods, keyed by variable name and overwritten on each
     * lookup.
     */
    private val attribLocationMap: MutableMap<String, Int> = HashMap();
    private val uniformLocationMap: MutableMap<String, Int> = HashMap();

    override fun release() {
        if (program != HANDLE_UNAVAILABLE) {
            GLES20.glDeleteProgram(program)
            program = HANDLE_UNAVAILABLE
        }
    }

    fun initShader(vertexShaderCode: String, fragmentShaderCode: String) {
        GLResult.cleanErrors()

        // create empty OpenGL ES Program
        program = GLResult.checkNewObject(GLES20.glCreateProgram(), "glCreateProgram")
        // Each nested finally deletes the shader it compiled whether linking succeeds or fails;
        // the linked program does not need the shader objects. On GLException or Error the program
        // is deleted and the throwable rethrown; other exceptions pass without deleting it.
        try {
            vShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode)
            try {
                fShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode)
                try {
                    // add the vertex shader to program
                    GLES20.glAttachShader(program, vShader)

                    // add the fragment shader to program
                    GLES20.glAttachShader(program, fShader)

                    // creates OpenGL ES program executables
                    GLES20.glLinkProgram(program)

                    // Link status is read before detaching; 0 means linking failed and is thrown
                    // only after both shaders are detached.
                    val linkStatus = IntArray(1);
                    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                    GLES20.glDetachShader(program, fShader)
                    GLES20.glDetachShader(program, vShader)
                    if (linkStatus[0] == 0) {
                        throw GLException("link program is fail.")
                    }
                } finally {
                    GLES20.glDeleteShader(fShader)
                }
            } finally {
                GLES20.glDeleteShader(vShader)
            }
        } catch (e: GLException) {
            GLES20.glDeleteProgram(program)
            throw e
        } catch (e: Error) {
            GLES20.glDeleteProgram(program)
            throw e
        }
    }

    fun loadShaderFile(context: Context, fileName: String): String {
        // use closes the reader even when reading throws.
        return context.assets.open(fileName).bufferedReader().use { it.readText() }
    }

    fun applyTexture(samplerId: Int) {
        // A sampler uniform takes a unit index, not a GL_TEXTUREn enum, so 0 selects GL_TEXTURE0.
        setUniform(VARYING_TEXTURE, samplerId);
    }

    open fun applyVertex() {
        // Interleaved sphere layout: a_UV is 2 floats at byte 12 and a_Position 3 floats at byte
        // 0, both with a 20-byte stride, read from the GL_ARRAY_BUFFER bound at call time.
        setAttribute(ATTRIBUTE_UV, TextureSphereObject.TEXTURE_PARAM_SIZE, GLES20.GL_FLOAT, TextureSphereObject.SPHERE_BUFFER_STRIDE, TextureSphereObject.TEXTURE_PARAM_OFFSET)
        setAttribute(ATTRIBUTE_POSITION, TextureSphereObject.VERTEX_PARAM_SIZE, GLES20.GL_FLOAT, TextureSphereObject.SPHERE_BUFFER_STRIDE, 0)
    }

    open fun applyMatrix(projectionMatrix: FloatArray, modelMatrix: FloatArray) {
        setUniformMatrix4(ATTRIBUTE_MODEL_MATRIX, modelMatrix);
        setUniformMatrix4(ATTRIBUTE_PROJECTION_MATRIX, projectionMatrix);
    }

    fun attach() {
        GLES20.glUseProgram(program);
    }

    fun enableUniformHandle(name: String) {
        val uniformHandle = GLES20.glGetUniformLocation(program, name)
        if (uniformHandle == HANDLE_UNAVAILABLE) {
            throw GLException("uniform handle is unavailable. name : $name")
        }
        uniformLocationMap[name] = uniformHandle
    }

    /**
     * Enables the attribute array on every lookup, so every attribute set through this class stays
     * enabled.
     */
    fun enableAttribHandle(name: String) {
        val positionHandle = GLES20.glGetAttribLocation(program, name)
        if (positionHandle == HANDLE_UNAVAILABLE) {
            throw GLException("attribute handle is unavailable. name : $name")
        }
        attribLocationMap[name] = positionHandle
        GLES20.glEnableVertexAttribArray(positionHandle)
    }

    fun setAttribute(name: String, paramSize: Int, value: FloatBuffer): Boolean {
        val h = getAttribHandle(name);
        if (h > HANDLE_UNAVAILABLE) {
            // Stride 0 means tightly packed paramSize floats per vertex, read from client memory.
            GLES20.glVertexAttribPointer(h, paramSize, GLES20.GL_FLOAT, false, 0, value)
            return true
        }
        return false;
    }

    fun setUniform(name: String, value: Boolean): Boolean {
        val h = getUniformHandle(name);
        if (h > HANDLE_UNAVAILABLE) {
            GLES20.glUniform1i(h, if (value) {
                GLES20.GL_TRUE
            } else {
                GLES20.GL_FALSE
            })
            return true
        }
        return false;
    }

    fun setUniformMatrix3(name: String, value: FloatBuffer): Boolean {
        val h = getUniformHandle(name);
        if (h > HANDLE_UNAVAILABLE) {
            GLES20.glUniformMatrix3fv(h, 1, false, value)
            return true
        }
        return false;
    }

    /**
     * Throws instead of returning false; reads 16 column-major floats from index 0 without
     * transposing.
     */
    fun setUniformMatrix4(name: String, value: FloatArray) {
        val h = getUniformHandle(name)
        if (h <= HANDLE_UNAVAILABLE) {
            throw GLException("attribute handle is unavailable. name : $name")
        }
        GLES20.glUniformMatrix4fv(h, 1, false, value, 0)
    }

    fun detach() {
        // Program 0 leaves no program in use until attach runs again.
        GLES20.glUseProgram(0);
    }

    internal fun getUniformHandle(name: String): Int {
        // enableUniformHandle throws for an unknown name, so the lookup returns the location just
        // stored.
        enableUniformHandle(name)
        return uniformLocationMap[name] ?: HANDLE_UNAVAILABLE;
    }

    internal fun getAttribHandle(name: String): Int {
        enableAttribHandle(name)
        return attribLocationMap[name] ?: HANDLE_UNAVAILABLE;
    }

    //################################################
    //### internal utilities
    //################################################

    fun setUniform(name: String, value: Int): Boolean {
        val h = getUniformHandle(name);
        if (h > HANDLE_UNAVAILABLE) {
            GLES20.glUniform1i(h, value)
            return true
        }
        return false;
    }

    /**
     * offset counts bytes into the bound GL_ARRAY_BUFFER; normalize is false, so floats pass
     * unchanged.
     */
    internal fun setAttribute(name: String, size: Int, type: Int, stride: Int, offset: Int): Boolean {
        val h = getAttribHandle(name)
        if (h > HANDLE_UNAVAILABLE) {
            GLES20.glVertexAttribPointer(h, size, type, false, stride, offset)
            return true;
        }
        return false;
    }

    /**
     * The first argument picks the shader type, vertex or fragment; a compile status of 0 deletes
     * the shader before GLException is thrown.
     */
    private fun compileShader(glVertexShader: Int, vertexShaderCode: String): Int {
        val vs = GLResult.checkNewObject(GLES20.glCreateShader(glVertexShader), "glCreateShader", glVertexShader)
        GLES20.glShaderSource(vs, vertexShaderCode)
        GLES20.glCompileShader(vs)
        val compResult = IntArray(1)
        GLES20.glGetShaderiv(vs, GLES20.GL_COMPILE_STATUS, compResult, 0)
        if (compResult[0] == 0) {
            GLES20.glDeleteShader(vs)
            throw GLException("Failed to Compile Shader.")
        }
        return vs
    }

    companion object {
        private const val HANDLE_UNAVAILABLE = -1

        const val ATTRIBUTE_POSITION = "a_Position"
        const val ATTRIBUTE_UV = "a_UV"
        const val ATTRIBUTE_UV_L = "a_UV_L"
        const val ATTRIBUTE_UV_R = "a_UV_R"
        const val ATTRIBUTE_MODEL_MATRIX = "u_MMatrix"
        const val ATTRIBUTE_PROJECTION_MATRIX = "u_PMatrix"
        const val ATTRIB_TILT_MATRIX = "tiltMatrix"

        const val VARYING_TEXTURE = "u_Tex"
        const val VARYING_TEXTURE_L = "u_TexL"
        const val VARYING_TEXTURE_R = "u_TexR"
    }
}

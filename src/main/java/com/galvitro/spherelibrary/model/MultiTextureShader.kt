/*
 * Builds a shader program from two asset shader files and registers a position attribute, two UV
 * attributes, the model and projection matrices and two sampler uniforms. applyMultiVertex then
 * describes how those three attributes sit in one interleaved vertex buffer.
 */
package com.galvitro.spherelibrary.model

import android.content.Context
import android.opengl.GLES20
import com.galvitro.mathlibrary.opengl.exception.GLException
import com.galvitro.spherelibrary.common.ShaderProgram
import java.io.IOException

class MultiTextureShader(context: Context) : ShaderProgram() {
    companion object {
        private const val VSH_FILE = "multitextures_sphereview.vsh"
        private const val FSH_FILE = "multitextures_sphereview.fsh"
    }

    init {
        val vertexSource: String
        val fragmentSource: String
        try {
            vertexSource = loadShaderFile(context, VSH_FILE)
            fragmentSource = loadShaderFile(context, FSH_FILE)
        } catch (e: IOException) {
            throw GLException(e)
        }
        initShader(vertexSource, fragmentSource)

        enableAttribHandle("a_Position")
        enableAttribHandle("a_UV_L")
        enableAttribHandle("a_UV_R")

        enableUniformHandle("u_MMatrix")
        enableUniformHandle("u_PMatrix")

        enableUniformHandle("u_TexL")
        enableUniformHandle("u_TexR")
    }

    fun applyMultiVertex() {
        // Each vertex is 28 bytes, seven floats: position in bytes 0–11, left UV in bytes 12–19
        // and right UV in bytes 20–27.
        setAttribute("a_UV_L", 2, GLES20.GL_FLOAT, 28, 12)
        setAttribute("a_UV_R", 2, GLES20.GL_FLOAT, 28, 20)
        setAttribute("a_Position", 3, GLES20.GL_FLOAT, 28, 0)
    }
}

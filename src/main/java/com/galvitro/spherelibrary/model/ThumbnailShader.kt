/*
 * Builds the thumbnail shader from two asset files and describes two vertex sources for it: an
 * interleaved position and UV buffer, and a separate color buffer. ThumbnailModel binds the
 * object's vertex buffer before applyVertex and the color buffer before applyColorVertex, once for
 * the background and once for the thumbnail.
 */
package com.galvitro.spherelibrary.model

import android.content.Context
import android.opengl.GLES20
import com.galvitro.mathlibrary.opengl.exception.GLException
import com.galvitro.spherelibrary.common.ShaderProgram
import java.io.IOException

class ThumbnailShader(context: Context) : ShaderProgram() {
    companion object {
        private const val THUMB_VIEW_VSH = "thumbnail.vsh"
        private const val THUMB_VIEW_FSH = "thumbnail.frag"

        /**
         * Each vertex is 20 bytes, five floats: position in bytes 0–11 and UV in bytes 12–19.
         */
        const val SPHERE_BUFFER_STRIDE = 20
        const val TEXTURE_PARAM_OFFSET = 12

        const val COLOR_PARAM_SIZE = 4
        const val COLOR_PARAM_STRIDE = 16

        const val ATTRIBUTE_COLOR = "a_Color"

    }

    init {
        val vertexSource: String
        val fragmentSource: String
        try {
            vertexSource = loadShaderFile(context, THUMB_VIEW_VSH)
            fragmentSource = loadShaderFile(context, THUMB_VIEW_FSH)
        } catch (e: IOException) {
            // A missing or unreadable shader file leaves the constructor as a GLException;
            // ThumbnailModel catches and logs it.
            throw GLException(e)
        }
        initShader(vertexSource, fragmentSource)

        enableAttribHandle("a_Position")
        enableAttribHandle("a_UV")
        enableAttribHandle(ATTRIBUTE_COLOR)

        enableUniformHandle("u_MMatrix")
        enableUniformHandle("u_PMatrix")

        enableUniformHandle("u_Tex")
    }

    override fun applyMatrix(projectionMatrix: FloatArray, modelMatrix: FloatArray) {
        super.applyMatrix(projectionMatrix, modelMatrix)
    }

    override fun applyVertex() {
        setAttribute("a_UV", 2, GLES20.GL_FLOAT, SPHERE_BUFFER_STRIDE, TEXTURE_PARAM_OFFSET)
        setAttribute("a_Position", 3, GLES20.GL_FLOAT, SPHERE_BUFFER_STRIDE, 0)
    }

    fun applyColorVertex() {
        // Reads COLOR_PARAM_SIZE floats per vertex with stride and offset 0, which is the layout
        // of a buffer that holds nothing but colors.
        setAttribute(
            ATTRIBUTE_COLOR, COLOR_PARAM_SIZE,
            GLES20.GL_FLOAT, 0, 0
        )
    }
}

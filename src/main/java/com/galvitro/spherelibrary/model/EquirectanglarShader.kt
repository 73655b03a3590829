/*
 * Builds the shader program for the equirectangular video mesh from the video.vsh and video.fsh
 * shader files. It registers the position and UV attributes and the model matrix, projection
 * matrix and texture uniforms. An IOException while loading is rethrown as GLException, which
 * EquirectanglarModel catches and logs. applyVertex() describes the interleaved layout of the
 * vertex buffer.
 */
package com.galvitro.spherelibrary.model

import android.content.Context
import android.opengl.GLES20
import android.opengl.Matrix

import com.galvitro.mathlibrary.opengl.exception.GLException
import com.galvitro.spherelibrary.common.ShaderProgram

import java.io.IOException

class EquirectanglarShader(
    context: Context
) : ShaderProgram() {
    init {
        val sVertexSource: String
        val sFragmentShader: String
        try {
            sVertexSource = loadShaderFile(context, VIEW_VSH)
            sFragmentShader = loadShaderFile(context, VIEW_FSH)
        } catch (e: IOException) {
            throw GLException(e)
        }
        initShader(sVertexSource, sFragmentShader)
        enableAttribHandle("a_Position")
        enableAttribHandle("a_UV")
        enableUniformHandle("u_MMatrix")
        enableUniformHandle("u_PMatrix")
        enableUniformHandle("u_Tex")
    }

    override fun applyMatrix(projectionMatrix: FloatArray, modelMatrix: FloatArray) {
        val projectionMatrixInner = FloatArray(16)
        val modelMatrixInner = FloatArray(16)
        Matrix.setIdentityM(modelMatrixInner, 0)
        Matrix.setIdentityM(projectionMatrixInner, 0)
        super.applyMatrix(modelMatrixInner, projectionMatrixInner)
    }

    override fun applyVertex() {
        // Each vertex is 20 bytes: three position floats at offset 0 take 12 bytes, and two UV
        // floats follow at offset 12 (COLOR_PARAM_SIZE * 3 = 4 * 3).
        setAttribute(
            "a_UV",
            2,
            GLES20.GL_FLOAT,
            TILE_BUFFER_STRIDE,
            TEXTURE_PARAM_OFFSET
        )
        setAttribute(
            "a_Position",
            3,
            GLES20.GL_FLOAT,
            TILE_BUFFER_STRIDE,
            0
        )
    }

    companion object {
        /** Equirectanglar fragment shader */
        private const val VIEW_FSH = "video.fsh"

        /** Equirectanglar vertex shader */
        private const val VIEW_VSH = "video.vsh"

        /** Stride of one vertex */
        const val TILE_BUFFER_STRIDE = 20

        /** Color parameter size */
        private const val COLOR_PARAM_SIZE = 4

        /** Texture parameter offset */
        private const val TEXTURE_PARAM_OFFSET = COLOR_PARAM_SIZE * 3
    }
}

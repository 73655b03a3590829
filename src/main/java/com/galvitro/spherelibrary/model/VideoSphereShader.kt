/*
 * Builds the video sphere shader from two asset files and registers position and UV attributes
 * plus model, projection, tilt, range and SurfaceTexture transform uniforms. VideoSphereModel
 * calls updateTransformMatrix only after a new frame is latched, and calls applyMatrix and
 * setFullRange on every draw.
 */
package com.galvitro.spherelibrary.model

import android.content.Context
import com.galvitro.mathlibrary.math.Matrix3
import com.galvitro.mathlibrary.math.Matrix4
import com.galvitro.mathlibrary.opengl.exception.GLException
import com.galvitro.spherelibrary.common.ShaderProgram
import java.io.IOException

class VideoSphereShader(context: Context) : ShaderProgram() {
    companion object {
        private const val SPHERE_VIEW_VSH = "movieprime.vsh"
        private const val SPHERE_VIEW_FSH = "movieprime.fsh"
        private const val ST_MATRIX = "u_STMatrix"

        private const val FULL_RANGE = "fullRange"
    }

    init {
        val vertexSource: String
        val fragmentSource: String
        try {
            vertexSource = loadShaderFile(context, SPHERE_VIEW_VSH)
            fragmentSource = loadShaderFile(context, SPHERE_VIEW_FSH)
        } catch (e: IOException) {
            // A missing or unreadable shader file leaves the constructor as a GLException;
            // VideoSphereModel catches and logs it.
            throw GLException(e)
        }
        initShader(vertexSource, fragmentSource)

        enableAttribHandle("a_Position")
        enableAttribHandle("a_UV")

        enableUniformHandle("u_MMatrix")
        enableUniformHandle("u_PMatrix")
        enableUniformHandle("tiltMatrix")

        enableUniformHandle(FULL_RANGE)

        enableUniformHandle(ST_MATRIX)
    }

    fun applyMatrix(projectionMatrix: FloatArray, modelMatrix: FloatArray, tiltMatrix: Matrix3) {
        super.applyMatrix(projectionMatrix, modelMatrix)
        // The 3×3 tilt is converted through Matrix4 and uploaded as the tiltMatrix uniform,
        // alongside the projection and model uniforms set by the base class.
        val tiltMatrix4 = Matrix4(tiltMatrix)
        setUniformMatrix4("tiltMatrix",tiltMatrix4.toFloatForUniform() )
    }

    fun setFullRange(isFullRange: Boolean){
        setUniform(FULL_RANGE,isFullRange)
    }

    fun updateTransformMatrix(trasformMatrix: FloatArray) {
        // Takes the 16-float matrix from SurfaceTexture.getTransformMatrix, which maps the frame's
        // texture coordinates.
        setUniformMatrix4(ST_MATRIX,trasformMatrix)
    }
}

/*
 * Compiles a shader program from two asset files and feeds it a sphere mesh whose interleaved
 * vertices hold a position, two texture coordinates and a blend weight. The constructor loads both
 * sources, rethrows any IOException as GLException, links them with initShader and then registers
 * every attribute and uniform name that the getters and setters below look up. Per frame,
 * applyVertex points the attributes into the currently bound vertex buffer. applyMatrix,
 * updateTransformMatrix and setFullRange upload uniforms. The handle getters resolve their names
 * on each access rather than caching them.
 */
package com.galvitro.spherelibrary.dualfish

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.GLES20.glVertexAttribPointer
import com.galvitro.mathlibrary.math.Matrix3
import com.galvitro.mathlibrary.math.Matrix4
import com.galvitro.mathlibrary.opengl.exception.GLException
import com.galvitro.spherelibrary.common.ShaderProgram
import java.io.IOException

class DualFishSphereShader(context: Context) : ShaderProgram() {

    companion object {
        private const val VSH_FILE = "dualfish_movieprime.vsh"
        private const val FSH_FILE = "dualfish_movieprime.fsh"

        private const val VERTEX_SIZE = 8
        private const val UNIT_SIZE = 4
        private const val MATRIX_SIZE = 16

        private const val ATTRIB_POSITION = "a_Position"
        private const val ATTRIB_UV_1 = "texcoord1"
        private const val ATTRIB_UV_2 = "texcoord2"
        private const val ATTRIB_BLEND = "blend"
        private const val PROJECTION_MATRIX = "u_PMatrix"
        private const val MODEL_MATRIX = "u_MMatrix"
        private const val TEXTURE = "u_Tex"
        private const val FULL_RANGE = "fullRange"
        private const val ST_MATRIX = "u_STMatrix"
        private const val ATTRIB_TILT_MATRIX = "tiltMatrix"

        const val VERTEX_PARAM_OFFSET = 0
        /**
         * The byte offsets match the 8-float vertex in DualFishToSphereObject: position at 0,
         * first UV at 12, second UV at 20, blend at 28, giving a stride of 32 bytes.
         */
        const val TEXTURE_1_PARAM_OFFSET = VERTEX_PARAM_OFFSET + 3 * Float.SIZE_BYTES
        const val TEXTURE_2_PARAM_OFFSET = TEXTURE_1_PARAM_OFFSET + 2 * Float.SIZE_BYTES
        const val BLEND_PARAM_OFFSET = TEXTURE_2_PARAM_OFFSET + 2 * Float.SIZE_BYTES
        const val BLEND_PARAM_SIZE = 1
        const val SPHERE_BUFFER_STRIDE =
            BLEND_PARAM_OFFSET + BLEND_PARAM_SIZE * Float.SIZE_BYTES
    }

    /**
     * Scratch storage reused on every updateTransformMatrix call, so no new array is allocated per
     * frame.
     */
    private val stMatrix = FloatArray(MATRIX_SIZE)

    init {
        val vshSource = try {
            loadShaderFile(context, VSH_FILE)
        } catch (e: IOException) {
            // Wrapping the IOException makes a missing or unreadable asset fail construction with
            // the library's GL exception type.
            throw GLException(e)
        }
        val fshSource = try {
            loadShaderFile(context, FSH_FILE)
        } catch (e: IOException) {
            throw GLException(e)
        }
        initShader(vshSource, fshSource)

        // These names must match the variables in the shader sources; tiltMatrix is registered and
        // uploaded as a uniform, even though its constant has an ATTRIB_ prefix.
        enableAttribHandle(ATTRIB_POSITION)
        enableAttribHandle(ATTRIB_UV_1)
        enableAttribHandle(ATTRIB_UV_2)
        enableUniformHandle(MODEL_MATRIX)
        enableUniformHandle(ST_MATRIX)
        enableUniformHandle(PROJECTION_MATRIX)
        enableUniformHandle(TEXTURE)
        enableUniformHandle(FULL_RANGE)
        enableAttribHandle(ATTRIB_BLEND)
        enableUniformHandle(ATTRIB_TILT_MATRIX)
    }

    /**
     * The int-offset overload of glVertexAttribPointer reads from the bound GL_ARRAY_BUFFER, so
     * the sphere vertex buffer must be bound before this call.
     */
    override fun applyVertex() {
        glVertexAttribPointer(
            vertexHandle,
            3,
            GLES20.GL_FLOAT,
            false,
            SPHERE_BUFFER_STRIDE,
            VERTEX_PARAM_OFFSET
        )
        glVertexAttribPointer(
            uvHandle1,
            2,
            GLES20.GL_FLOAT,
            false,
            SPHERE_BUFFER_STRIDE,
            TEXTURE_1_PARAM_OFFSET
        )
        glVertexAttribPointer(
            uvHandle2,
            2,
            GLES20.GL_FLOAT,
            false,
            SPHERE_BUFFER_STRIDE,
            TEXTURE_2_PARAM_OFFSET
        )
        glVertexAttribPointer(
            blendHandle,
            1,
            GLES20.GL_FLOAT,
            false,
            SPHERE_BUFFER_STRIDE,
            BLEND_PARAM_OFFSET
        )
    }

    /**
     * The tilt is first combined with an axis flip and widened to a 4x4 matrix, so that all three
     * uniforms are uploaded as 4x4 matrices.
     */
    fun applyMatrix(
        tiltMatrix3: Matrix3,
        projectionMatrix: FloatArray,
        modelMatrix: FloatArray
    ) {
        val tilt = setTiltMatrix(tiltMatrix3)
        setUniformMatrix4(MODEL_MATRIX, modelMatrix)
        setUniformMatrix4(PROJECTION_MATRIX, projectionMatrix)
        setUniformMatrix4(ATTRIB_TILT_MATRIX, tilt)
    }

    val textureHandle: Int
        get() {
            return getUniformHandle(TEXTURE)
        }

    private val uvHandle1: Int
        get() {
            return getAttribHandle(ATTRIB_UV_1)
        }

    private val uvHandle2: Int
        get() {
            return getAttribHandle(ATTRIB_UV_2)
        }

    /**
     * SurfaceTexture changes its transform with each updateTexImage, so call this after every
     * frame update to keep u_STMatrix current.
     */
    fun updateTransformMatrix(texture: SurfaceTexture) {
        texture.getTransformMatrix(stMatrix)
        setUniformMatrix4(ST_MATRIX, stMatrix)
    }

    private val vertexHandle: Int
        get() {
            return getAttribHandle(ATTRIB_POSITION)
        }

    private val blendHandle: Int
        get() {
            return getAttribHandle(ATTRIB_BLEND)
        }

    fun setFullRange(fullRange: Boolean) {
        setUniform(FULL_RANGE, fullRange)
    }

    /**
     * The flip matrix exchanges the y and z axes with one sign change; it is joined to the tilt
     * through multi, then embedded in a Matrix4 and flattened for upload.
     */
    private fun setTiltMatrix(tiltMatrix3: Matrix3): FloatArray {
        val flip = Matrix3(
            1.0, 0.0, 0.0,
            0.0, 0.0, -1.0,
            0.0, 1.0, 0.0
        )
        val flipMatrix = tiltMatrix3.multi(flip)
        return Matrix4(flipMatrix).toFloatForUniform()
    }
}

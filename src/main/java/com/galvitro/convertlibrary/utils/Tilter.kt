/*
 * Resamples an equirectangular texture through a rotation by drawing one full-screen quad. The
 * init block compiles the shader pair and rejects any missing attribute or uniform. Each tilt()
 * call turns the frame's quaternion into a 3x3 matrix, takes out part of its yaw, and uploads the
 * result as the shader's rotation. The yaw taken out is kept in deltaYaw between calls, so frame 0
 * must be drawn before later frames. release() deletes the program.
 */
package com.galvitro.convertlibrary.utils

import android.opengl.GLES20
import com.galvitro.exiflibrary.correction.QuaternionSensorData
import com.galvitro.mathlibrary.math.ArrayExtension.makeFloatBuffer
import com.galvitro.mathlibrary.math.Matrix3
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.floor
import timber.log.Timber

class Tilter(private val quaternionData: QuaternionSensorData) {

    /**
     * Zero means compiling or linking failed; init rejects it before any location lookup.
     */
    private var program = GLESUtils.createProgram(TILT_VERTEX_SHADER, TILT_FRAG_SHADER)
    /**
     * Four corners in strip order, so GL_TRIANGLE_STRIP gives two triangles covering the viewport;
     * v is 0 at the bottom.
     */
    private val triangleVerticesData = floatArrayOf(
            /* X Y Z U V */
            -1.0f, -1.0f, 0.0f, 0.0f, 0.0f, // bottom left
            1.0f, -1.0f, 0.0f, 1.0f, 0.0f, // bottom right
            -1.0f, 1.0f, 0.0f, 0.0f, 1.0f, // top left
            1.0f, 1.0f, 0.0f, 1.0f, 1.0f // top right
    )
    /**
     * Direct and in native order because glVertexAttribPointer reads this memory outside the JVM
     * heap.
     */
    private val triangleVertices = ByteBuffer.allocateDirect(triangleVerticesData.size *
            FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer()
    private val maPositionHandle: Int
    private val maTextureCoordHandle: Int
    private val textureHandler: Int
    private val tiltMatrixHandle: Int
    /**
     * Yaw currently taken out of the image, carried across frames; it stays null until frame 0, or
     * a frame with no successor, sets it.
     */
    private var deltaYaw: Double? = null

    init {
        if (program == 0) {
            throw RuntimeException("failed creating program")
        }

        triangleVertices.put(triangleVerticesData).position(0)

        maPositionHandle = GLES20.glGetAttribLocation(program, VSH_POSITION)
        GLESUtils.checkGlError("glGetAttribLocation aPosition")
        // -1 means the name is not an active variable of the linked program; each lookup below
        // gets the same check.
        if (maPositionHandle == -1) {
            throw RuntimeException("Could not get attrib location for aPosition")
        }

        maTextureCoordHandle = GLES20.glGetAttribLocation(program, VSH_TEXCOORD)
        GLESUtils.checkGlError("glGetAttribLocation aTextureCoord")
        if (maTextureCoordHandle == -1) {
            throw RuntimeException("Could not get attrib location for aTextureCoord")
        }

        textureHandler = GLES20.glGetUniformLocation(program, FSH_TEXTURE)
        GLESUtils.checkGlError("glGetUniformLocation textureHandler")
        if (textureHandler == -1) {
            throw RuntimeException("Could not get attrib location for mTextextureHandlertureHandler")
        }

        tiltMatrixHandle = GLES20.glGetUniformLocation(program, FSH_TILT)
        GLESUtils.checkGlError("glGetUniformLocation mTiltMatrixHandle")
        if (tiltMatrixHandle == -1) {
            throw RuntimeException("Could not get attrib location for mTiltMatrix")
        }
    }

    fun tilt(source: Texture, frameIndex: Int) {
        Timber.d("start to tilt")
        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f)
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)

        GLES20.glUseProgram(program)
        GLESUtils.checkGlError("glUseProgram")

        // The value set on a sampler uniform is read as a texture unit index.
        GLES20.glUniform1i(textureHandler, source.samplerId)
        GLESUtils.checkGlError("glUniform1i $FSH_TEXTURE")

        // Interleaved vertex data: position (xyz) followed by texture uv
        triangleVertices.position(TRIANGLE_VERTICES_DATA_POS_OFFSET)
        GLES20.glVertexAttribPointer(
                maPositionHandle, 3, GLES20.GL_FLOAT, false,
                TRIANGLE_VERTICES_DATA_STRIDE_BYTES, triangleVertices
        )
        GLESUtils.checkGlError("glVertexAttribPointer maPosition")

        GLES20.glEnableVertexAttribArray(maPositionHandle)
        GLESUtils.checkGlError("glEnableVertexAttribArray maPositionHandle")

        // FloatBuffer positions count floats, so 3 skips x, y and z, while the stride is in bytes:
        // 5 floats times 4 = 20.
        triangleVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET)
        GLES20.glVertexAttribPointer(
                maTextureCoordHandle, 2, GLES20.GL_FLOAT, false,
                TRIANGLE_VERTICES_DATA_STRIDE_BYTES, triangleVertices
        )
        GLESUtils.checkGlError("glVertexAttribPointer maTextureHandle")

        GLES20.glEnableVertexAttribArray(maTextureCoordHandle)
        GLESUtils.checkGlError("glEnableVertexAttribArray maTextureCoordHandle")

        // Sets deltaYaw to the frame's whole yaw and rotates all of it away.
        fun getCurrentMatrix(matrix: Matrix3): Matrix3 {
            val vec = matrix.multi2()
            deltaYaw = matrix.multi5().z
            return vec.multi(Matrix3.rotateYaw(-deltaYaw!!))
        }

        val qData = quaternionData.getData(frameIndex)!!
        val qMat = Matrix3(qData.toMatrixf())

        // Middle frames smooth yaw using both neighbours; the first frame and a frame with no
        // successor take the full reset instead.
        val qMatRad = if (frameIndex == 0) getCurrentMatrix(qMat)
        else {
            val qM2 = qMat.multi2()
            val qLast = quaternionData.getData(frameIndex - 1)!!
            val qFuture = quaternionData.getData(frameIndex + 1)
            if (qFuture != null) {
                val qLastM3 = Matrix3(qLast.toMatrixf())
                val qFutureM3 = Matrix3(qFuture.toMatrixf())

                val yaw = qMat.multi5().z
                val yawLast = qLastM3.multi5().z
                val yawFuture = qFutureM3.multi5().z

                // Midpoint of the neighbours' yaws along the shorter arc, e.g. -3.0 and 3.0 give
                // about -3.14, not 0.
                val weighed = interpolationByEulerAng(yawLast, yawFuture, 0.5)

                // Moves deltaYaw only a small fraction of the way toward that midpoint, so the yaw
                // taken out changes slowly.
                deltaYaw = deltaYaw!! + getWeighted(deltaYaw!!, yaw, weighed)

                qM2.multi(Matrix3.rotateYaw(-deltaYaw!!))
            } else getCurrentMatrix(qMat)
        }

        GLES20.glUniformMatrix3fv(tiltMatrixHandle, 1, false, qMatRad.toFloatForUniform().makeFloatBuffer())

        Timber.d("draw!")
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLESUtils.checkGlError("glDrawArrays")

        // Blocks until the GPU has finished, so the frame is complete when tilt returns.
        GLES20.glFinish()
        Timber.d("Tilter drawed!")
    }

    fun release() {
        GLES20.glDeleteProgram(program)
    }

    /**
     * Wraps a yaw difference into [-π, π], e.g. old 3.0 and new -3.0 give -6.0 + 2π ≈ 0.283.
     */
    private fun deltaAng(oldYaw: Double, newYaw: Double): Double {
        val dif = newYaw - oldYaw
        return when {
            dif > PI -> dif - 2 * PI
            dif < -PI -> dif + 2 * PI
            else -> dif
        }
    }

    /**
     * Below T2LX the weight is T2LY, above T2HX it is T2HY, and between them it is linear. The
     * result is (1 - weight) times the wrapped step toward newYaw, e.g. a step of 0.2 with weight
     * 0.95 returns 0.01.
     */
    private fun getWeighted(oldYaw: Double, currentYaw: Double, newYaw: Double): Double {
        val deltaCurrent = deltaAng(oldYaw, currentYaw)
        val deltaNew = deltaAng(oldYaw, newYaw)

        val minDelta = abs(deltaCurrent)

        val weight = when {
            minDelta < T2LX -> T2LY
            minDelta > T2HX -> T2HY
            else -> {
                val t = (minDelta - T2LX) / (T2HX - T2LX)
                T2LY * (1 - t) + T2HY * t
            }
        }
        return deltaNew * (1 - weight)
    }


    companion object {
        const val T2LX = 0.17453292519943295
        const val T2LY = 0.95
        const val T2HX = 0.5235987755982988
        const val T2HY = 0.9025

        /**
         * Adds π before reducing modulo 2π and subtracts it after, so the difference lands in [-π,
         * π). With prevZ 3.0, nextZ -3.0 and t 0.5 this gives about 3.14.
         */
        fun interpolationByEulerAng(prevZ: Double, nextZ: Double, t: Double): Double {
            val diff = nextZ - prevZ + PI
            val inDiff = diff - (floor(diff / (2 * PI)) * (2 * PI))
            return prevZ + (inDiff - PI) * t
        }

        private const val FLOAT_SIZE_BYTES = 4
        private const val TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES
        private const val TRIANGLE_VERTICES_DATA_POS_OFFSET = 0
        private const val TRIANGLE_VERTICES_DATA_UV_OFFSET = 3
        private const val VSH_POSITION = "aPosition"
        private const val VSH_TEXCOORD = "aTexcoord"
        private const val FSH_TEXTURE = "tex"
        /**
         * The fragment shader turns each output uv into a unit direction, multiplies it by tilt,
         * clamps y to [-1, 1] so asin is defined, and maps the result back to uv with u wrapped
         * into [0, 1).
         */
        private const val FSH_TILT = "tilt"

        /*
     *  aPosition[xyz]: Vertex position
     *  aTexcoord: Texture uv
     *  v_texcoord: To fragment shader
     */
        private const val TILT_VERTEX_SHADER = """attribute vec4 aPosition;
attribute vec4 aTexcoord;
varying vec2 v_texcoord;
void main() {
  gl_Position = aPosition;
  v_texcoord = vec2(aTexcoord.x, aTexcoord.y);
}
"""
        /*
     *  v_texcoord: From vertex shader
     *  tex: Equirectangular texture
     *  tilt: Tiltting matrix
     */
        private const val TILT_FRAG_SHADER = """varying highp vec2 v_texcoord;
uniform sampler2D tex;
uniform highp mat3 tilt;
const highp float M_PI = 3.14159265358979;
const highp float M_PI2 = M_PI / 2.0;
const highp float M_2PI = M_PI * 2.0;
void main() {
  highp float theta0 = M_PI2 - M_PI * v_texcoord.y;
  highp float phi0 = M_2PI * v_texcoord.x;
  highp float cosTheta = cos(theta0);
  highp vec3 p = tilt * vec3(cosTheta * cos(phi0), sin(theta0), cosTheta * sin(phi0));
  if (p.y > 1.0) p.y = 1.0;
  if (p.y < -1.0) p.y = -1.0;
  highp float theta = asin(p.y);
  highp float phi = atan(p.z, p.x);
  highp vec2 q = vec2(mod(phi / M_2PI, 1.0), 0.5 - theta / M_PI);
  gl_FragColor = texture2D(tex, q);
}
"""
    }
}

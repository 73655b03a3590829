/*
 * Uploads one semi-planar YUV 4:2:0 frame from a Buffer into two textures and draws it as a
 * full-viewport quad, converting to RGB in the fragment shader. initialize must run once with a GL
 * context current: it compiles the program, looks up the two attributes and the two sampler
 * uniforms, and creates the textures. Each drawFrame then uploads the planes to units 0 and 1,
 * points both attributes at one interleaved vertex array and draws a four-vertex triangle strip.
 */
package com.galvitro.convertlibrary.view

import android.opengl.GLES20
import android.opengl.GLES30

import com.galvitro.convertlibrary.utils.GLESUtils
import com.galvitro.convertlibrary.utils.GLESUtils.checkGlError

import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

open class BufferTextureRenderer(
    val inputWidth: Int,
    val inputHeight: Int
) {

    companion object {
        /**
         * Flips V so the top vertex (V = 1) samples t = 0, which is the row glTexImage2D takes
         * from the start of the buffer; the first buffer row therefore appears at the top.
         */
        private const val VERTEX_SHADER = "\n" +
            "            attribute vec4 aPosition;\n" +
            "            attribute vec4 aTextureCoord;\n" +
            "            varying highp vec2 vTextureCoord;\n" +
            "            void main() {\n" +
            "              gl_Position = aPosition;\n" +
            "              vTextureCoord = vec2(aTextureCoord.x, 1.0 - aTextureCoord.y);\n" +
            "            }\n" +
            "            "
        /**
         * The Y texture's red channel holds luma, and the UV texture's red and green hold the
         * first and second byte of each chroma pair, fed in as u and v. Both chroma values are
         * centred by subtracting 0.5 before the linear mix to RGB.
         */
        private const val YUV_FRAGMENT_SHADER = "\n" +
            "            varying highp vec2 vTextureCoord;\n" +
            "            uniform sampler2D yTexture;\n" +
            "            uniform sampler2D uvTexture;\n" +
            "            highp vec4 yvu2rgb(highp vec4 yvu) {\n" +
            "              lowp float u = yvu.g - 0.5;\n" +
            "              lowp float v = yvu.b - 0.5;\n" +
            "              lowp float red = yvu.r + 1.40200 * v;\n" +
            "              lowp float green = yvu.r - 0.34414 * u - 0.71414 * v;\n" +
            "              lowp float blue = yvu.r + 1.77200 * u;\n" +
            "              return vec4(red, green, blue, 1.0);\n" +
            "            }\n" +
            "              void main() {\n" +
            "                lowp float y = texture2D(yTexture, vTextureCoord).r;\n" +
            "                lowp vec2 uv = texture2D(uvTexture, vTextureCoord).rg;\n" +
            "                gl_FragColor = yvu2rgb(vec4(y, uv.x, uv.y, 1.0));\n" +
            "              }\n" +
            "            "
        /**
         * Each vertex is five floats (X, Y, Z, U, V), so the stride is 20 bytes and UV starts at
         * float index 3, which is 12 bytes in.
         */
        private const val FLOAT_SIZE_BYTES = 4
        private const val TRIANGLE_VERTICES_DATA_POS_OFFSET = 0
        private const val TRIANGLE_VERTICES_DATA_UV_OFFSET = 3
        private const val TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES
    }

    private val triangleVerticesData: FloatArray
    private val triangleVertices: FloatBuffer

    init {
        triangleVerticesData = floatArrayOf(
            // X, Y, Z, U, V
            -1.0f, -1.0f, 0f, 0f, 0f,
            1.0f, -1.0f, 0f, 1f, 0f,
            -1.0f, 1.0f, 0f, 0f, 1f,
            1.0f, 1.0f, 0f, 1f, 1f
        )
        // GL reads client-side vertex arrays straight from memory, so the buffer must be direct
        // and in native byte order.
        triangleVertices = ByteBuffer
            .allocateDirect(triangleVerticesData.size * FLOAT_SIZE_BYTES)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
        // put leaves the position at the end, so it is reset to 0.
        triangleVertices.put(triangleVerticesData).position(0)
    }

    private var mvpPMatrix = FloatArray(16)
    var program = 0
    /**
     * Index 0 holds the Y-plane texture on unit 0 and index 1 holds the UV-plane texture on unit
     * 1; prepareTexture fills both.
     */
    var textureIDs = IntArray(2)
    var positionHandle = 0
    var texcoordHandle = 0
    var yTextureHandler = 0

    /**
     * The JvmName annotations make the Java accessors getUVTextureHandler and setUVTextureHandler
     * instead of the default getUvTextureHandler.
     */
    @get:JvmName("getUVTextureHandler")
    @set:JvmName("setUVTextureHandler")
    var uvTextureHandler = 0

    /** call after glcontext available. */
    fun initialize() {
        // The program must exist before the attribute and uniform lookups, which query it; each
        // lookup throws RuntimeException when its name is missing.
        loadProgram()

        perpareAttributes()

        prepareUniforms()

        // Linear min filtering matters here: only level 0 is ever uploaded, and the default mipmap
        // min filter would leave the texture incomplete.
        prepareTexture(
            0,
            GLES20.GL_TEXTURE0,
            GLES20.GL_LINEAR,
            GLES20.GL_LINEAR,
            GLES20.GL_CLAMP_TO_EDGE,
            GLES20.GL_CLAMP_TO_EDGE
        )
        prepareTexture(
            1,
            GLES20.GL_TEXTURE1,
            GLES20.GL_LINEAR,
            GLES20.GL_LINEAR,
            GLES20.GL_CLAMP_TO_EDGE,
            GLES20.GL_CLAMP_TO_EDGE
        )
    }

    open fun release() {
        GLESUtils.deleteProgram(program)
        // Both names in textureIDs are deleted, but the fields are not reset, so initialize must
        // run again before the object is reused.
        GLES20.glDeleteTextures(2, textureIDs, 0)
    }

    open fun drawFrame(buffer: Buffer, frameIndex: Int) {
        timber.log.Timber.d("onDrawFrame start")
        // Uploading first binds units 0 and 1 to the new planes, matching the sampler values set
        // below.
        loadBufferToTexture(buffer)

        // clear drawing cache
        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f)
        // Clears colour to opaque green, and depth too, before the quad is drawn.
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)

        //////////////////////////////// start opengl

        GLES20.glUseProgram(program)
        checkGlError("glUseProgram")

        // Android's glVertexAttribPointer starts reading at the buffer's current position, so the
        // position is set to 0 for XYZ and to 3 for UV before each call.
        triangleVertices.position(TRIANGLE_VERTICES_DATA_POS_OFFSET)
        GLES20.glVertexAttribPointer(
            positionHandle,
            3,
            GLES20.GL_FLOAT,
            false,
            TRIANGLE_VERTICES_DATA_STRIDE_BYTES,
            triangleVertices
        )
        checkGlError("glVertexAttribPointer maPosition")
        GLES20.glEnableVertexAttribArray(positionHandle)
        checkGlError("glEnableVertexAttribArray maPositionHandle")

        triangleVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET)
        GLES20.glVertexAttribPointer(
            texcoordHandle,
            2,
            GLES20.GL_FLOAT,
            false,
            TRIANGLE_VERTICES_DATA_STRIDE_BYTES,
            triangleVertices
        )
        checkGlError("glVertexAttribPointer maTextureHandle")
        GLES20.glEnableVertexAttribArray(texcoordHandle)
        checkGlError("glEnableVertexAttribArray maTextureHandle")

        // Sampler uniforms take unit indices, not texture names: 0 and 1 match the GL_TEXTURE0 and
        // GL_TEXTURE1 bindings made in loadBufferToTexture.
        GLES20.glUniform1i(yTextureHandler, 0)
        GLES20.glUniform1i(uvTextureHandler, 1)
        checkGlError("uniform yuv")

        // The four vertices in strip order (-1,-1), (1,-1), (-1,1), (1,1) form two triangles
        // covering all of clip space.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        checkGlError("glDrawArrays")

        GLES20.glFinish()
        timber.log.Timber.d("onDrawBufferFrame end")
    }

    protected open fun loadProgram() {
        program = GLESUtils.createProgram(
            VERTEX_SHADER,
            YUV_FRAGMENT_SHADER
        )
        // A return value of 0 from createProgram is treated as failure.
        if (program == 0) throw RuntimeException("failed creating program")
    }

    protected open fun perpareAttributes() {
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition")
        checkGlError("glGetAttribLocation aPosition")
        // -1 means the name is not an active attribute, for example when the shader compiler has
        // dropped it.
        if (positionHandle == -1) {
            throw RuntimeException("Could not get attrib location for aPosition")
        }
        texcoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord")
        checkGlError("glGetAttribLocation aTextureCoord")
        if (texcoordHandle == -1) throw RuntimeException("Could not get attrib location for aTextureCoord")
    }

    protected open fun prepareUniforms() {
        yTextureHandler = GLES20.glGetUniformLocation(program, "yTexture")
        checkGlError("glGetUniformLocation mYTextureHandler")
        if (yTextureHandler == -1) throw RuntimeException("Could not get attrib location for mYTextureHandler")

        uvTextureHandler = GLES20.glGetUniformLocation(program, "uvTexture")
        checkGlError("glGetUniformLocation mUVTextureHandler")
        if (uvTextureHandler == -1) throw RuntimeException("Could not get attrib location for mUVTextureHandler")
    }

    protected open fun prepareTexture(
        index: Int,
        textureUnit: Int,
        filterMin: Int,
        filterMag: Int,
        wrapModeS: Int,
        wrapModeT: Int
    ) {
        // The unit is made active before glGenTextures and glBindTexture so that the new texture
        // is bound on that unit when its parameters are set.
        GLES20.glActiveTexture(textureUnit)
        GLES20.glGenTextures(1, textureIDs, index)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[index])
        checkGlError("glBindTexture textures[1]")

        // The enum filter values pass through glTexParameterf as floats.
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MIN_FILTER,
            filterMin.toFloat()
        )
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MAG_FILTER,
            filterMag.toFloat()
        )
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_S,
            wrapModeS
        )
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_T,
            wrapModeT
        )
    }

    protected open fun loadBufferToTexture(buffer: Buffer) {
        // rewind sets the position to 0 so that the Y plane is read from the start of the buffer.
        buffer.rewind()
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0])
        checkGlError("glBindTexture textures[0]")
        // GL_R8 and GL_RG8 with GL_RED and GL_RG are OpenGL ES 3.0 formats, so the context must
        // support ES 3.0 even though the calls go through GLES20.
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D,
            0,
            GLES30.GL_R8,
            inputWidth,
            inputHeight,
            0,
            GLES30.GL_RED,
            GLES30.GL_UNSIGNED_BYTE,
            buffer // ByteBuffer
        )
        // The Y plane takes one byte per pixel, so the chroma plane starts at inputWidth *
        // inputHeight; for 1920x960 that is byte 1,843,200.
        buffer.position(inputWidth * inputHeight)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[1])
        checkGlError("glBindTexture textures[1]")
        // The chroma plane is half size in each direction with two bytes per texel. For 1920x960
        // it is 960x480 texels, or 921,600 bytes, making 2,764,800 bytes per frame.
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D,
            0,
            GLES30.GL_RG8,
            inputWidth / 2,
            inputHeight / 2,
            0,
            GLES30.GL_RG,
            GLES30.GL_UNSIGNED_BYTE,
            buffer // ByteBuffer
        )
    }
}

/*
 * Converts a raw YUV frame to RGB on the GPU by drawing a full-viewport quad. The frame is a
 * full-size luma plane followed by a half-size interleaved two-channel chroma plane. initialize
 * must run with a current GL context before any draw: it links the shaders, looks up attribute and
 * uniform locations, and creates one texture on unit 0 and one on unit 1. Each drawFrame uploads
 * both planes into those textures and samples them in the fragment shader, writing RGB to whatever
 * target is bound. The getters and setters share the GL handles with subclasses that override
 * setup steps.
 */
package com.galvitro.converterlibrary.view;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.galvitro.converterlibrary.utils.GLESUtils;
import com.galvitro.converterlibrary.utils.Vector3;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import timber.log.Timber;

public class BufferTextureRenderer {
    /**
     * Flips the vertical texture coordinate, so the bottom vertices (V=0) sample t=1 and the
     * buffer's first row appears at the top of the quad.
     */
    private final static String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTextureCoord;\n" +
                    "varying highp vec2 vTextureCoord;\n" +
                    "void main() {\n" +
                    "  gl_Position = aPosition;\n" +
                    "  vTextureCoord = vec2(aTextureCoord.x, 1.0 - aTextureCoord.y);\n" +
                    "}\n";
    /**
     * Luma comes from red of one texture and chroma from red and green of the other; chroma is
     * centred by subtracting 0.5 and converted with full-range BT.601 coefficients. Example: y=0.5
     * with both chroma at 0.5 gives u=v=0 and grey (0.5, 0.5, 0.5).
     */
    private final static String YUV_FRAGMENT_SHADER =
            "varying highp vec2 vTextureCoord;\n" +
                    "uniform sampler2D yTexture;\n" +
                    "uniform sampler2D uvTexture;\n" +

                    "highp vec4 yvu2rgb(highp vec4 yvu) {\n" +
                    "  lowp float u = yvu.g - 0.5;\n" +
                    "  lowp float v = yvu.b - 0.5;\n" +
                    "  lowp float red = yvu.r + 1.40200 * v;\n" +
                    "  lowp float green = yvu.r - 0.34414 * u - 0.71414 * v;\n" +
                    "  lowp float blue = yvu.r + 1.77200 * u;\n" +
                    "  return vec4(red, green, blue, 1.0);\n" +
                    "}\n" +

                    "void main() {\n" +
                    "  lowp float y = texture2D(yTexture, vTextureCoord).r;\n" +
                    "  lowp vec2 uv = texture2D(uvTexture, vTextureCoord).rg;\n" +
                    "  gl_FragColor = yvu2rgb(vec4(y, uv.x, uv.y, 1.0));\n" +
                    "}\n";


    private static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Five floats per vertex gives a 20-byte stride; the UV offset counts floats because it is
     * applied through FloatBuffer.position.
     */
    private static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    private static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
    private static final int TRIANGLE_VERTICES_DATA_UV_OFFSET = 3;
    /**
     * Corners in strip order span clip space from -1 to 1, so the GL_TRIANGLE_STRIP draw forms two
     * triangles covering the viewport.
     */
    private final float[] mTriangleVerticesData = {
            // X, Y, Z, U, V
            -1.0f, -1.0f, 0.0f, 0.f, 0.f,
            1.0f, -1.0f, 0.0f, 1.f, 0.f,
            -1.0f, 1.0f, 0.0f, 0.f, 1.f,
            1.0f, 1.0f, 0.0f, 1.f, 1.f,
    };

    private FloatBuffer mTriangleVertices;
    private int mInputWidth;
    private int mInputHeight;

    private float[] mMVPMatrix;

    private int mProgram;
    private int maPositionHandle;
    private int mYTextureHandler;
    private int mUVTextureHandler;
    private int maTexcoordHandle;

    /**
     * Slot 0 receives the luma texture name and slot 1 the chroma name, both set by
     * prepareTexture.
     */
    private int[] mTextureIDs = new int[2];

    public BufferTextureRenderer(int inputWidth, int inputHeight) {
        mMVPMatrix = new float[16];

        mInputWidth = inputWidth;
        mInputHeight = inputHeight;

        // A direct native-order buffer is needed for GLES20 client-side vertex arrays; position(0)
        // rewinds after put so reads start at vertex 0.
        mTriangleVertices = ByteBuffer.allocateDirect(
                mTriangleVerticesData.length * FLOAT_SIZE_BYTES).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        mTriangleVertices.put(mTriangleVerticesData).position(0);
    }

    public int getProgram() {
        return mProgram;
    }

    public void setProgram(int program) {
        mProgram = program;
    }

    public int getPositionHandle() {
        return maPositionHandle;
    }

    public void setPositionHandle(int maPositionHandle) {
        this.maPositionHandle = maPositionHandle;
    }

    public int[] getTextureIDs() {
        return mTextureIDs;
    }

    public void setTextureIDs(int[] mTextureIDs) {
        this.mTextureIDs = mTextureIDs;
    }

    public int getYTextureHandler() {
        return mYTextureHandler;
    }

    public void setYTextureHandler(int mTextureHandler) {
        this.mYTextureHandler = mTextureHandler;
    }

    public int getUVTextureHandler() {
        return mUVTextureHandler;
    }

    public void setUVTextureHandler(int mUVTextureHandler) {
        this.mUVTextureHandler = mUVTextureHandler;
    }

    public int getTexcoordHandle() {
        return maTexcoordHandle;
    }

    public void setTexcoordHandle(int maTextureHandle) {
        this.maTexcoordHandle = maTextureHandle;
    }

    public int getInputWidth() {
        return mInputWidth;
    }

    public int getInputHeight() {
        return mInputHeight;
    }

    /**
     * Must run on the thread whose GL context created the program and textures.
     */
    public void release() {
        GLESUtils.deleteProgram(mProgram);
        GLES20.glDeleteTextures(2, mTextureIDs, 0);
    }

    /**
     * Order matters: the attribute and uniform lookups need the linked program, and prepareTexture
     * runs last.
     */
    public void initialize() {
        loadProgram();

        perpareAttributes();

        prepareUniforms();

        prepareTexture(0, GLES20.GL_TEXTURE0, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
        prepareTexture(1, GLES20.GL_TEXTURE1, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * The clear colour is opaque green, so any pixel the quad misses shows green. rotationVector
     * and timestamps are not used at this level.
     */
    public void drawFrame(Buffer buffer, Vector3 rotationVector, double timestamps) {
        Timber.d("onDrawFrame start");

        loadBufferToTexture(buffer);

        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        //フラグメントシェーダー yuvテクスチャ読み込み 則フレームバッファ利用
        GLES20.glUseProgram(getProgram());
        GLESUtils.checkGlError("glUseProgram");

        // Positions start at float 0 and UVs at float 3 of the same array; with the 20-byte
        // stride, vertex 2's UV is read from floats 13 and 14.
        mTriangleVertices.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
        GLES20.glVertexAttribPointer(getPositionHandle(), 3, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
        GLESUtils.checkGlError("glVertexAttribPointer maPosition");
        GLES20.glEnableVertexAttribArray(getPositionHandle());
        GLESUtils.checkGlError("glEnableVertexAttribArray maPositionHandle");

        mTriangleVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);
        GLES20.glVertexAttribPointer(getTexcoordHandle(), 2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
        GLESUtils.checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(getTexcoordHandle());
        GLESUtils.checkGlError("glEnableVertexAttribArray maTextureHandle");

        // Sampler values are unit numbers and must match the GL_TEXTURE0 and GL_TEXTURE1 units
        // that loadBufferToTexture binds.
        GLES20.glUniform1i(getYTextureHandler(), 0);
        GLES20.glUniform1i(getUVTextureHandler(), 1);

        GLESUtils.checkGlError("uniform yuv");

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLESUtils.checkGlError("glDrawArrays");

        // Blocks until the GPU finishes, so the target holds the converted frame on return.
        GLES20.glFinish();

        Timber.d("onDrawBufferFrame end");
    }
    /**
     * Same pipeline as the vector overload; rotationVectorIndex is unused at this level.
     */
    public void drawFrame(Buffer buffer, int rotationVectorIndex) {
        Timber.d("onDrawFrame start");

        loadBufferToTexture(buffer);

        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        //フラグメントシェーダー yuvテクスチャ読み込み 則フレームバッファ利用
        GLES20.glUseProgram(getProgram());
        GLESUtils.checkGlError("glUseProgram");

        mTriangleVertices.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
        GLES20.glVertexAttribPointer(getPositionHandle(), 3, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
        GLESUtils.checkGlError("glVertexAttribPointer maPosition");
        GLES20.glEnableVertexAttribArray(getPositionHandle());
        GLESUtils.checkGlError("glEnableVertexAttribArray maPositionHandle");

        mTriangleVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);
        GLES20.glVertexAttribPointer(getTexcoordHandle(), 2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
        GLESUtils.checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(getTexcoordHandle());
        GLESUtils.checkGlError("glEnableVertexAttribArray maTextureHandle");

        GLES20.glUniform1i(getYTextureHandler(), 0);
        GLES20.glUniform1i(getUVTextureHandler(), 1);

        GLESUtils.checkGlError("uniform yuv");

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLESUtils.checkGlError("glDrawArrays");

        GLES20.glFinish();

        Timber.d("onDrawBufferFrame end");
    }

    protected void loadProgram() {
        setProgram(GLESUtils.createProgram(VERTEX_SHADER, YUV_FRAGMENT_SHADER));
        if (getProgram() == 0) {
            throw new RuntimeException("failed creating program");
        }
    }

    /**
     * Location -1 means the name is not an active attribute of the linked program, so the quad
     * could not be fed.
     */
    protected void perpareAttributes() {
        setPositionHandle(GLES20.glGetAttribLocation(getProgram(), "aPosition"));
        GLESUtils.checkGlError("glGetAttribLocation aPosition");
        if (getPositionHandle() == -1) {
            throw new RuntimeException("Could not get attrib location for aPosition");
        }

        setTexcoordHandle(GLES20.glGetAttribLocation(getProgram(), "aTextureCoord"));
        GLESUtils.checkGlError("glGetAttribLocation aTextureCoord");
        if (getTexcoordHandle() == -1) {
            throw new RuntimeException("Could not get attrib location for aTextureCoord");
        }
    }

    protected void prepareUniforms() {
        setYTextureHandler(GLES20.glGetUniformLocation(getProgram(), "yTexture"));
        GLESUtils.checkGlError("glGetUniformLocation mYTextureHandler");
        if (getYTextureHandler() == -1) {
            throw new RuntimeException("Could not get attrib location for mYTextureHandler");
        }

        setUVTextureHandler(GLES20.glGetUniformLocation(getProgram(), "uvTexture"));
        GLESUtils.checkGlError("glGetUniformLocation mUVTextureHandler");
        if (getUVTextureHandler() == -1) {
            throw new RuntimeException("Could not get attrib location for mUVTextureHandler");
        }
    }

    /**
     * textureID is the array slot that receives the new name and textureIndex is the unit made
     * active. param1 to param4 are the min filter, mag filter, wrap S and wrap T, and the texture
     * stays bound on that unit.
     */
    protected void prepareTexture(int textureID, int textureIndex, int param1 , int param2 , int param3 , int param4) {
        GLES20.glActiveTexture(textureIndex);
        GLES20.glGenTextures(1, getTextureIDs(), textureID);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureIDs()[textureID]);
        GLESUtils.checkGlError("glBindTexture textures[1]");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, param1);//LINEAR_MIPMAP_LINEARは不要
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, param2);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, param3);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, param4);
    }

    /**
     * Expects width*height luma bytes followed by (width/2)*(height/2) two-byte chroma pairs,
     * using integer division. For 1920x1080 that is 2,073,600 + 1,036,800 = 3,110,400 bytes.
     * rewind starts the luma upload at element 0 regardless of earlier reads.
     */
    protected void loadBufferToTexture(Buffer buffer) {
        buffer.rewind();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureIDs()[0]);
        GLESUtils.checkGlError("glBindTexture textures[0]");
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES30.GL_R8, getInputWidth(), getInputHeight(), 0, GLES30.GL_RED, GLES20.GL_UNSIGNED_BYTE, buffer);

        // Skips past the luma plane, since glTexImage2D reads from the buffer's current position.
        buffer.position(getInputWidth() * getInputHeight());
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureIDs()[1]);
        GLESUtils.checkGlError("glBindTexture textures[1]");

        // Each chroma texel takes two bytes: the first goes to red, read as u in the shader, and
        // the second to green, read as v.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES30.GL_RG8, getInputWidth() / 2, getInputHeight() / 2, 0, GLES30.GL_RG, GLES20.GL_UNSIGNED_BYTE, buffer);
    }
}

/*
 * Renders a frame, held as Y and UV plane textures, into an offscreen texture by drawing the mesh
 * from a DualfishUVMappingBuffer. It then passes that texture, with the zenith and yaw, to a
 * Tilter. Each vertex carries a position and two texture coordinates, and the fragment shader
 * cross-fades the two samples across a thin band around vertex y = 0. The class overrides
 * loadProgram and perpareAttributes to install its own shaders and look up its extra attribute
 * handles.
 */
package com.galvitro.converterlibrary.view;

import android.opengl.GLES20;

import com.galvitro.converterlibrary.utils.DualfishUVMappingBuffer;
import com.galvitro.converterlibrary.utils.FrameBuffer;
import com.galvitro.converterlibrary.utils.GLESUtils;
import com.galvitro.converterlibrary.utils.Texture;
import com.galvitro.converterlibrary.utils.Tilter;
import com.galvitro.converterlibrary.utils.Vector3;
import com.galvitro.providerlibrary.common.values.VideoTopBottomCorrection;

import java.nio.Buffer;
import java.nio.ShortBuffer;

import timber.log.Timber;

public class BufferStitchTextureRenderer extends BufferTextureRenderer {
    /**
     * Negates y for gl_Position but passes the unflipped y to the fragment shader, where it drives
     * the blend; only xy of each texture coordinate is used.
     */
    private static final String MOVIE_BLEND_VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTexcoordA;\n" +
                    "attribute vec4 aTexcoordB;\n" +
                    "varying vec2 v_texcoordA;\n" +
                    "varying vec2 v_texcoordB;\n" +
                    "varying float v_pos_x;\n" +
                    "varying float v_pos_y;\n" +
                    "void main() {\n" +
                    "  gl_Position = vec4(aPosition.x, -aPosition.y, aPosition.z, aPosition.w);\n" +
                    "  v_texcoordA = vec2(aTexcoordA.x, aTexcoordA.y);\n" +
                    "  v_texcoordB = vec2(aTexcoordB.x, aTexcoordB.y);\n" +
                    "  v_pos_x = aPosition.x;\n" +
                    "  v_pos_y = aPosition.y;\n" +
                    "}\n";


    /**
     * alpha = 0.5 - y / 0.02, clamped to 0..1, so it is 1 for y <= -0.01, 0 for y >= 0.01 and 0.5
     * at y = 0: a 0.02-wide cross-fade. Y, U and V are written straight into r, g and b with no
     * color conversion.
     */
    private static final String MOVIE_BLEND_FRAG_SHADER =
            "precision mediump float;\n" +
                    "varying highp vec2 v_texcoordA;\n" +
                    "varying highp vec2 v_texcoordB;\n" +
                    "uniform sampler2D yTexture;\n" +
                    "uniform sampler2D uvTexture;\n" +
                    "varying highp float v_pos_x;\n" +
                    "varying highp float v_pos_y;\n" +
                    "void main() {\n" +
                    "  highp float alpha = 0.5 - v_pos_y / 0.02;\n" +
                    "  if (alpha > 1.0) alpha = 1.0;\n" +
                    "  if (alpha < 0.0) alpha = 0.0;\n" +
                    "  lowp float y = texture2D(yTexture, v_texcoordA).r;\n" +
                    "  lowp vec2 uv = texture2D(uvTexture, v_texcoordA).rg;\n" +
                    "  lowp vec4 colA = vec4(y, uv.r, uv.g, 1.0);\n" +
                    "  y = texture2D(yTexture, v_texcoordB).r;\n" +
                    "  uv = texture2D(uvTexture, v_texcoordB).rg;\n" +
                    "  lowp vec4 colB = vec4(y, uv.r, uv.g, 1.0);\n" +
                    "  gl_FragColor = colA * alpha + colB * (1.0 - alpha);\n" +
                    "}";


    /**
     * Offscreen target on texture unit 3, apart from units 0 and 1 read by the Y and UV samplers.
     */
    private Texture mRenderingTexture = new Texture(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE3);

    private int maTexcoordAHandle;
    private int maTexcoordBHandle;

    private FrameBuffer mFrameBuffer;
    private DualfishUVMappingBuffer mUVMappingBuffer;
    private Tilter mTilter;

    public BufferStitchTextureRenderer(int inputWidth, int inputHeight, int outputWidth, int outputHeight, DualfishUVMappingBuffer mUVMappingBuffer, boolean vdstReverse, VideoTopBottomCorrection videoTopBottomCorrection) {
        super(inputWidth, inputHeight);
        this.mUVMappingBuffer = mUVMappingBuffer;
        // The framebuffer renders into mRenderingTexture at output size, and the Tilter later
        // reads that texture.
        mFrameBuffer = new FrameBuffer(outputWidth, outputHeight, mRenderingTexture);
        mTilter = new Tilter(vdstReverse, true, true,videoTopBottomCorrection);
    }

    @Override
    public void release() {
        super.release();
        mRenderingTexture.release();

        mFrameBuffer.release();
        mTilter.release();
    }

    @Override
    public void drawFrame(Buffer buffer, Vector3 zenith, double yawAngle) {

        GLESUtils.checkGlError("onDrawFrame start");
        // The frame must be uploaded before the framebuffer is bound and the mesh is drawn.
        loadBufferToTexture(buffer);

        if (mFrameBuffer != null) {
            mFrameBuffer.enable();
        }

        // Clears to opaque green, so any output pixel the mesh does not cover stays green.
        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(getProgram());
        GLESUtils.checkGlError("glUseProgram");

        // Positions use three floats per vertex and texture coordinates four, matching the vec4
        // attributes whose xy the shader reads.
        GLES20.glVertexAttribPointer(getPositionHandle(), 3, GLES20.GL_FLOAT, false, 0, mUVMappingBuffer.getVertices());
        GLESUtils.checkGlError("glVertexAttribPointer maPosition");
        GLES20.glEnableVertexAttribArray(getPositionHandle());
        GLESUtils.checkGlError("glEnableVertexAttribArray maPositionHandle");

        GLES20.glVertexAttribPointer(maTexcoordAHandle, 4, GLES20.GL_FLOAT, false, 0, mUVMappingBuffer.getTexcoordsA());
        GLESUtils.checkGlError("glVertexAttribPointer maTexcoordAHandler");
        GLES20.glEnableVertexAttribArray(maTexcoordAHandle);
        GLESUtils.checkGlError("glEnableVertexAttribArray maTexcoordAHandle");

        GLES20.glVertexAttribPointer(maTexcoordBHandle, 4, GLES20.GL_FLOAT, false, 0, mUVMappingBuffer.getTexcoordsB());
        GLESUtils.checkGlError("glVertexAttribPointer maTexcoordBHandler");
        GLES20.glEnableVertexAttribArray(maTexcoordBHandle);
        GLESUtils.checkGlError("glEnableVertexAttribArray maTexcoordBHandle");

        // The samplers read texture units 0 and 1, so the Y and UV plane textures must be bound
        // there.
        GLES20.glUniform1i(getYTextureHandler(), 0);
        GLES20.glUniform1i(getUVTextureHandler(), 1);
        GLESUtils.checkGlError("uniform yuv");

        ShortBuffer indices = mUVMappingBuffer.getIndices();
        // Draws the whole mesh as one triangle strip, taking the index count from the buffer's
        // limit.
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, indices.limit(), GLES20.GL_UNSIGNED_SHORT, indices);
        GLESUtils.checkGlError("glDrawElements");


        // Waits for the mesh draw to finish before the framebuffer is unbound and the Tilter reads
        // the texture.
        GLES20.glFinish();
        Timber.d("draw finished");
        if (mFrameBuffer != null) {

            mFrameBuffer.disable();
            if (zenith !=null) {
                Timber.d("tilt = [%f, %f, %f]", zenith.getX(), zenith.getY(), zenith.getZ());
            }
            // Zenith may be null; it is logged only when present and is passed to the Tilter as
            // is.
            mTilter.tilt(mRenderingTexture, zenith, yawAngle);

            Timber.d("tilt finished");
        }
        // The second finish also waits for the Tilter's drawing.
        GLES20.glFinish();
    }

    @Override
    protected void loadProgram() {
        // A program id of 0 means compiling or linking failed, so initialization stops with an
        // exception.
        setProgram(GLESUtils.createProgram(MOVIE_BLEND_VERTEX_SHADER, MOVIE_BLEND_FRAG_SHADER));
        if (getProgram() == 0) {
            throw new RuntimeException("failed creating program");
        }
    }

    @Override
    protected void perpareAttributes() {
        // Every attribute must be found, since drawFrame enables all three; a missing one (-1)
        // throws.
        setPositionHandle(GLES20.glGetAttribLocation(getProgram(), "aPosition"));
        GLESUtils.checkGlError("glGetAttribLocation aPosition");
        if (getPositionHandle() == -1) {
            throw new RuntimeException("Could not get attrib location for aPosition");
        }

        maTexcoordAHandle = GLES20.glGetAttribLocation(getProgram(), "aTexcoordA");
        GLESUtils.checkGlError("glGetAttribLocation aTexcoordA");
        if (maTexcoordAHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aTextureCoord");
        }

        maTexcoordBHandle = GLES20.glGetAttribLocation(getProgram(), "aTexcoordB");
        GLESUtils.checkGlError("glGetAttribLocation aTexcoordB");
        if (maTexcoordBHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aTextureCoord");
        }
    }
}

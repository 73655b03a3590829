/*
 * Static helpers for GLES 2.0 rendering: reading shader text and opening other files under the
 * directory AssetFileUtil.getLocalPath() returns, building projection and view matrices that are
 * multiplied into a caller's matrix in place, packing arrays into native-order direct buffers,
 * setting a centered square viewport, clearing to opaque black and logging GL error codes by name.
 */
package com.welnetec.theta.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.welnetec.thetaplus.utils.AssetFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GLESutil {

    // fixed size
    public static final int MATRIX_SIZE = 16;

    public static final int ERROR_UNKNOWN = -1;
    private static final float ROUND = 360.0f;
    /**
     * Byte sizes of a float (4) and a short (2), used to size direct buffers.
     */
    private static final int FLOAT_BUFFER_PARAM_SIZE = 4;
    private static final int SHORT_BUFFER_PARAM_SIZE = 2;
    /**
     * Clear color is opaque black.
     */
    private static final float DEFAULT_COLOR_ALPHA = 1.0f;
    private static final float DEFAULT_COLOR_RED = 0.0f;
    private static final float DEFAULT_COLOR_GREEN = 0.0f;
    private static final float DEFAULT_COLOR_BLUE = 0.0f;

    private static final String SHADER_FOLDER_NAME = "shader";

    /**
     * Reads the whole file as UTF-8 text; the stream is closed in finally and a close failure is
     * swallowed so it cannot hide the read result or an earlier exception, while read errors still
     * propagate as IOException.
     */
    public static String loadShader(String shaderFileName) throws IOException {

        String result = null;
        InputStream fi = null;

        try {
            fi = new FileInputStream(new File(AssetFileUtil.getLocalPath(), shaderFileName));
            result = streamToString(fi);
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Reads in 1024-char chunks until read returns -1, e.g. a 2500-char shader takes reads of
     * 1024, 1024 and 452; the reader is not closed here, the caller closes the underlying stream.
     */
    private static String streamToString(InputStream fi) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(fi, "UTF-8"));
        StringBuilder out = new StringBuilder();
        char[] cbuf = new char[1024];
        int len;
        while ((len = reader.read(cbuf)) > 0) {
            out.append(cbuf, 0, len);
        }
        return out.toString();
    }

    /**
     * top = near * tan(fovy / 2); e.g. fovy 90, near 1 gives top 1, bottom -1, and with aspect 1.5
     * left -1.5 and right 1.5. The frustum is post-multiplied into m, so m is changed in place
     * rather than replaced; pass an identity matrix to get a pure projection.
     */
    public static void gluPerspective(float[] m, float fovy, float aspect, float near, float far) {

        double f = fovy * (0.5 * Math.PI / 180);
        float top = near * (float) Math.tan(f);
        float bottom = -top;
        float left = bottom * aspect;
        float right = top * aspect;
        float[] src = new float[GLESutil.MATRIX_SIZE];
        Matrix.frustumM(src, 0, left, right, bottom, top, near, far);
        multiplyMM(m, src);
    }

    /**
     * Computes result = result * src through a temporary array, because Matrix.multiplyMM gives
     * undefined results when its output overlaps an input, then copies the product back.
     */
    private static void multiplyMM(float[] result, float[] src) {
        float[] buffer = new float[GLESutil.MATRIX_SIZE];
        Matrix.multiplyMM(buffer, 0, result, 0, src, 0);
        System.arraycopy(buffer, 0, result, 0, GLESutil.MATRIX_SIZE);
    }

    /**
     * Builds a look-at view matrix and post-multiplies it into result, the same in-place pattern
     * as gluPerspective.
     */
    public static void gluLookAt(float[] result, float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {

        float[] dst = new float[GLESutil.MATRIX_SIZE];
        Matrix.setLookAtM(dst, 0, eyeX, eyeY, eyeZ,
                centerX, centerY, centerZ,
                upX, upY, upZ);
        multiplyMM(result, dst);
    }

    /**
     * Allocates 4 bytes per float in native byte order, as GL expects for client arrays, and
     * rewinds to position 0 so reads start at the first element; e.g. 12 floats take 48 bytes.
     */
    public static FloatBuffer makeFloatBuffer(float[] arr) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * FLOAT_BUFFER_PARAM_SIZE);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(arr);
        fb.position(0);
        return fb;
    }

    /**
     * short型に割り当てる場合に使う
     */
    public static ShortBuffer makeShortBuffer(final short[] arr) {
        // Same pattern with 2 bytes per element: 6 shorts take 12 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * SHORT_BUFFER_PARAM_SIZE);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer sb = bb.asShortBuffer();
        sb.put(arr);
        sb.position(0);
        return sb;
    }

    /**
     * 短い辺を長い辺に合わせた正方形のビューポートを中央に設定する
     */
    public static void changeViewPort(int w, int h) {
        // The square side is the longer edge and the shorter axis gets a negative offset to center
        // it; e.g. w 1080, h 1920 gives glViewport(-420, 0, 1920, 1920), so the sides extend past
        // the surface and are cropped.
        if (h > w) {
            GLES20.glViewport((w - h) / 2, 0, h, h);
        } else {
            GLES20.glViewport(0, (h - w) / 2, w, w);
        }

    }

    public static void clearView() {

        GLES20.glClearColor(DEFAULT_COLOR_RED, DEFAULT_COLOR_GREEN, DEFAULT_COLOR_BLUE, DEFAULT_COLOR_ALPHA);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * GL_NO_ERROR is logged at debug level; every other code, including unrecognised ones, is
     * logged at error level.
     */
    public static void outputGLError(int glError) {
        switch (glError) {
            case GLES20.GL_NO_ERROR:
                Log.d("OpenGLRenderer", "GL_NO_ERROR");
                break;
            case GLES20.GL_INVALID_ENUM:
                Log.e("OpenGLRenderer", "error : GL_INVALID_ENUM");
                break;
            case GLES20.GL_INVALID_VALUE:
                Log.e("OpenGLRenderer", "error : GL_INVALID_VALUE");
                break;
            case GLES20.GL_INVALID_OPERATION:
                Log.e("OpenGLRenderer", "error : GL_INVALID_OPERATION");
                break;
            case GLES20.GL_OUT_OF_MEMORY:
                Log.e("OpenGLRenderer", "error : GL_OUT_OF_MEMORY");
                break;
            case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION:
                Log.e("OpenGLRenderer", "error : GL_INVALID_FRAMEBUFFER_OPERATION");
                break;
            default:
                Log.e("OpenGLRenderer", "error : unknown " + glError);
        }

    }

    /**
     * Opens a raw stream on a file under the local path; the caller owns the stream and must close
     * it.
     */
    public static InputStream openACVFile(String resourcePath) throws IOException {
        return new FileInputStream(new File(AssetFileUtil.getLocalPath(), resourcePath));
    }

}

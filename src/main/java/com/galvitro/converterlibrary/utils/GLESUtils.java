/*
 * Helpers for OpenGL ES 2.0 setup: packing Java arrays into direct native-order buffers that GL
 * can read, compiling and linking a shader pair into a program, deleting programs and textures,
 * and turning pending GL errors into exceptions. createProgram calls loadShader for each stage and
 * checkGlError after its GL calls, so failures surface either as a 0 return (compile or link
 * failure) or as a RuntimeException (GL error flag set). All methods must run on a thread with a
 * current GL context.
 */
package com.galvitro.converterlibrary.utils;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import timber.log.Timber;

/**
 * GLES処理用のユーティリティ
 *
 *
 */
public class GLESUtils {
    /**
     * フロートバッファのパラメータのサイズ
     */
    private static final int FLOAT_BUFFER_PARAM_SIZE = Float.SIZE / Byte.SIZE;
    /**
     * ショートバッファのパラメータのサイズ
     */
    private static final int SHORT_BUFFER_PARAM_SIZE = Short.SIZE / Byte.SIZE;

    /**
     * フロートバッファを作成
     *
     * @param data データ
     * @return フロートバッファ
     */
    public static FloatBuffer makeFloatBuffer(float[] data) {
        // A direct buffer in native byte order is what GL vertex attribute pointers read. The size
        // is 4 bytes per float, e.g. 12 floats give 48 bytes, and the position is reset to 0 after
        // the put so readers start at the first element.
        FloatBuffer result = ByteBuffer.allocateDirect(data.length * FLOAT_BUFFER_PARAM_SIZE)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) result.put(data)).position(0);
        return result;
    }

    /**
     * ショートバッファを作成
     *
     * @param data データ
     * @return ショートバッファ
     */
    public static ShortBuffer makeShortBuffer(short[] data) {
        // Same as makeFloatBuffer with 2 bytes per short, e.g. 6 indices give 12 bytes.
        ShortBuffer result = ByteBuffer.allocateDirect(data.length * SHORT_BUFFER_PARAM_SIZE)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();
        ((Buffer) result.put(data)).position(0);
        return result;
    }

    /**
     * プログラムを作成
     *
     * @param vertexSource   頂点シェーダ
     * @param fragmentSource フラグメントシェーダ
     * @return プログラム
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        // バーテックスシェーダーの読み込み
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        // 0 means the compile failed; loadShader has already logged the error and deleted the
        // shader.
        if (vertexShader == 0) {
            // 読み込めなければ終了
            return 0;
        }

        // フラグメントシェーダーの読み込み
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            // 読み込めなければ終了
            return 0;
        }

        // プログラムの作成
        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        // A creation failure is only logged here; the attach and link calls below and their
        // checkGlError checks still run.
        if (program == 0) {
            Timber.e("Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, pixelShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // On link failure the program is deleted and 0 is returned, the same failure value as a
        // shader compile error.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            // 作成エラー
            Timber.e("Could not link program: %s", GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    /**
     * プログラムを削除
     *
     * @param program プログラム
     */
    public static void deleteProgram(int program) {
        GLES20.glDeleteProgram(program);
    }

    /**
     * テキスチャを開放
     *
     * @param textureId テキスチャID
     */
    public static void deleteTexture(int textureId) {
        int[] textureIds = {textureId};
        GLES20.glDeleteTextures(1, textureIds, 0);
    }

    /**
     * シェーダを読み込む
     *
     * @param shaderType シェーダータイプ
     * @param source     ソース
     * @return 読み込んだシェーダ
     */
    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // Compile status 0 means failure: the info log is logged, the shader is deleted and 0 is
        // returned so createProgram can stop.
        if (compiled[0] == 0) {
            // エラー状態
            Timber.e("Could not compile shader %d: %s",
                    shaderType, GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * GLのエラーをチェック
     *
     * @param op 関数名
     */
    public static void checkGlError(String op) {
        int error;
        // The throw inside the loop means only the first pending error is logged and reported; any
        // further queued errors remain for the next check.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            // エラー発生
            Timber.e("%s: glError %d", op, error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }
}

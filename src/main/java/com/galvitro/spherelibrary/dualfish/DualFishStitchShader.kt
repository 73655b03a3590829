/*
 * Builds the shader program that stitches two fisheye images. It loads the vertex and fragment
 * sources from assets, rethrows any IOException as GLException and links them. It then registers
 * the position attribute, two texture-coordinate attributes and three uniforms. The name constants
 * are public so that DualFishStitcher can set the same variables by name.
 */
package com.galvitro.spherelibrary.dualfish

import android.content.Context
import com.galvitro.mathlibrary.opengl.exception.GLException
import com.galvitro.spherelibrary.common.ShaderProgram
import java.io.IOException

class DualFishStitchShader(context: Context) : ShaderProgram() {
    companion object {

        // VertexShader のシェーダファイル名
        const val SURFACE_VSH_FILE = "dualfisheyestitch.vsh"
        // FragmentShader のシェーダファイル名
        const val SURFACE_FSH_FILE = "dualfisheyesurfacestitch.fsh"

        // Surface VertexShader で使用する変数
        /** 頂点座標の指定用のアトリビュート */
        const val VSH_POSITION = "position"
        /** テクスチャ座標の変換用のuniform */
        const val VSH_ST_MATRIX = "stMatrix"

        /** テクスチャ座標の指定用のアトリビュート */
        const val VSH_TEXCOORD_A = "texcoordA"
        /** テクスチャ座標の指定用のアトリビュート */
        const val VSH_TEXCOORD_B = "texcoordB"

        // Surface FragmentShader で使用する変数
        /** サンプリングするテクスチャの指定を行うuniform */
        const val FSH_TEXTURE = "texture"
        /** 色空間の指定用のuniform 「1.0」を指定するとフルレンジの色空間となる */
        const val FSH_FULL_RANGE = "fullRange"
    }

    init {
        // Surface 用のシェーダファイルをロードする
        val surfaceVsh = try {
            loadShaderFile(context, SURFACE_VSH_FILE)
        } catch (e: IOException) {
            // A missing asset surfaces as GLException, so the object is never left half-built.
            throw GLException(e)
        }
        val surfaceFsh = try {
            loadShaderFile(context, SURFACE_FSH_FILE)
        } catch (e: IOException) {
            throw GLException(e)
        }

        // シェーダの初期化
        initShader(surfaceVsh, surfaceFsh)

        // Registration comes after initShader, and every name here is one that
        // DualFishStitcher.stitch sets.
        enableAttribHandle(VSH_POSITION)
        enableAttribHandle(VSH_TEXCOORD_A)
        enableAttribHandle(VSH_TEXCOORD_B)
        enableUniformHandle(VSH_ST_MATRIX)
        enableUniformHandle(FSH_TEXTURE)
        enableUniformHandle(FSH_FULL_RANGE)
    }
}

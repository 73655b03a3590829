/*
 * Builds the tilt-correction shader program from a common vertex shader and a tilt fragment
 * shader, rethrowing any IOException as GLException. It links them and registers the position and
 * texcoord attributes and the tilt and texture uniforms. The name constants are public so that
 * Tilter can set these variables by name.
 */
package com.galvitro.spherelibrary.dualfish

import android.content.Context
import com.galvitro.mathlibrary.opengl.exception.GLException
import com.galvitro.spherelibrary.common.ShaderProgram
import java.io.IOException

class TiltShader(context: Context) : ShaderProgram() {
    companion object {
        /** VertexShader のシェーダファイル名 */
        private const val VSH_FILE = "dualfisheyecommon.vsh"

        private const val FSH_FILE = "dualfisheyetilt.fsh"


        // VertexShader で使用する変数
        /** 頂点座標の指定用のアトリビュート */
        const val VSH_POSITION = "position"

        /** テクスチャ座標の指定用のアトリビュート */
        const val VSH_TEXCOORD = "texcoord"

        /** サンプリングするテクスチャの指定を行うuniform */
        const val FSH_TEXTURE = "u_Tex"

        /** 傾き補正用の3x3行列を指定するuniform */
        const val FSH_TILT = "tilt"
    }

    init {
        val vsh = try {
            loadShaderFile(context, VSH_FILE)
        } catch (e: IOException) {
            throw GLException(e)
        }
        val fsh = try {
            loadShaderFile(context, FSH_FILE)
        } catch (e: IOException) {
            throw GLException(e)
        }
        initShader(vsh, fsh)

        // These names must match the shader sources and are registered only after linking.
        enableAttribHandle(VSH_POSITION)
        enableAttribHandle(VSH_TEXCOORD)
        enableUniformHandle(FSH_TILT)
        enableUniformHandle(FSH_TEXTURE)
    }
}

/*
 * Builds the image sphere's shader program from the sphereview.vsh and sphereview.fsh files. It
 * registers the a_Position and a_UV attributes and the u_MMatrix, u_PMatrix and u_Tex uniforms. An
 * IOException while loading is rethrown as GLException, which ImageSphereModel catches and logs.
 */
package com.galvitro.spherelibrary.model

import android.content.Context

import com.galvitro.mathlibrary.opengl.exception.GLException
import com.galvitro.spherelibrary.common.ShaderProgram

import java.io.IOException

class ImageSphereShader(
    context: Context
) : ShaderProgram() {
    init {
        val sVertexSource: String
        val sFragmentShader: String
        try {
            sVertexSource = loadShaderFile(context, SPHERE_VIEW_VSH)
            sFragmentShader = loadShaderFile(context, SPHERE_VIEW_FSH)
        } catch (e: IOException) {
            throw GLException(e)
        }
        initShader(sVertexSource, sFragmentShader)
        enableAttribHandle("a_Position")
        enableAttribHandle("a_UV")
        enableUniformHandle("u_MMatrix")
        enableUniformHandle("u_PMatrix")
        enableUniformHandle("u_Tex")
    }

    companion object {
        /** Spherical fragment shader */
        const val SPHERE_VIEW_FSH = "sphereview.fsh"

        /** Spherical vertex shader */
        const val SPHERE_VIEW_VSH = "sphereview.vsh"
    }
}

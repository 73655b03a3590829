/*
 * Drawing contract: a preparation step plus a draw taking projection and model matrices.
 */
package com.galvitro.spherelibrary.common

interface DrawPrimitiveInterface {
    fun prepareDraw()
    fun draw(projectionMatrix: FloatArray, modelMatrix: FloatArray)
}

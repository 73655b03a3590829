/*
 * Builds a textured sphere mesh in GPU buffers from dual-fisheye parameters. It places one vertex
 * per cell of the A affine table grid, each holding a position on a sphere of radius 0.9, texture
 * coordinates from the A and B mappings, and a hemisphere mask. Both the vertex buffer and the
 * index buffer are built eagerly when the object is constructed. draw binds only the index buffer,
 * so sphereVertices must already be bound and described, for example through
 * DualFishSphereShader.applyVertex. release closes both buffers.
 */
package com.galvitro.spherelibrary.dualfish

import com.galvitro.exiflibrary.dualfish.affine.AffineTableConverter
import com.galvitro.exiflibrary.dualfish.common.DualFishParameters
import com.galvitro.mathlibrary.opengl.GLObjectInterface
import com.galvitro.mathlibrary.opengl.VertexBufferObject
import kotlin.math.cos
import kotlin.math.sin

class DualFishToSphereObject(private val dualFishParameters: DualFishParameters)  :
    GLObjectInterface {

    companion object {
        private const val VERTEX_PARAM_SIZE = 3
        private const val TEXTURE_PARAM_SIZE = 2
        private const val BLEND_PARAM_SIZE = 1
        private const val VERTEX_SIZE =
            VERTEX_PARAM_SIZE + TEXTURE_PARAM_SIZE + TEXTURE_PARAM_SIZE + BLEND_PARAM_SIZE
        private const val MOVIE_HEIGHT_CLIP_RATE = 960.0f / 1080.0f
        private const val MOVIE_HEIGHT_NEED = 960.0f
        private const val MOVIE_HEIGHT_REAL = 1080.0f
    }

    /**
     * Properties initialize in declaration order, and both builders read only the constructor
     * parameter.
     */
    val sphereVertices: VertexBufferObject = VertexBufferObject.newArray(sphereVertices())

    private val sphereIndices: VertexBufferObject = VertexBufferObject.newUnsignedElementArray(sphereIndices())

    /**
     * 解放
     */
    override fun release() {
        sphereVertices.close()
        sphereIndices.close()
    }

    fun draw() {
        sphereIndices.apply {
            bind()
            drawTriangles()
            unbind()
        }
    }

    /**
     * 球メッシュの3次元頂点データを生成
     * 頂点, 南北の天、地用2種, ブレンド度
     */
    private fun sphereVertices(): FloatArray {
        // Both mappings must hold at least 2 × rows × cols texture coordinates, because they are
        // indexed by the A table's grid.
        val textureA = AffineTableConverter.getAUVMappingBuffers(dualFishParameters)
        val textureB = AffineTableConverter.getBUVMappingBuffers(dualFishParameters)
        val textureACoors = textureA.texcoords
        val textureBCoors = textureB.texcoords
        // 高さ分割数
        val heightDiv = dualFishParameters.aAffineTable.rows
        // 頂点データペア
        val vertexSize = VERTEX_SIZE * heightDiv * (dualFishParameters.aAffineTable.cols)
        val positions = FloatArray(vertexSize)
        var pos = 0
        for (i in 0 until heightDiv) {
            // y runs from 0 to 1 across the rows; with rows = 3, y is 0, 0.5 and 1, so phi is 0,
            // π/2 and π. A single row divides by zero.
            val y = i.toDouble() / (heightDiv - 1)
            val phi = y * Math.PI
            val cosPhi = cos(phi)
            val sinPhi = sin(phi)
            for (j in 0..dualFishParameters.aAffineTable.cols - 1) {
                // theta runs from −π/2 to 3π/2. With cols = 5 it takes −π/2, 0, π/2, π and 3π/2,
                // so the first and last columns meet at the same seam.
                val theta = (j.toDouble() / (dualFishParameters.aAffineTable.cols - 1) * 2.0 * Math.PI) - Math.PI/2

                val scale = 0.9
                val x = (cos(theta) * sinPhi * scale).toFloat()
                val z = (sin(theta) * sinPhi * scale).toFloat()
                positions[pos++] = x
                // Height is cos(phi) × 0.9, so row 0 sits at the top (0.9) and the last row at the
                // bottom (−0.9).
                positions[pos++] = (cosPhi * scale).toFloat()
                positions[pos++] = z
                val index = j + i * (dualFishParameters.aAffineTable.cols)
                // dual A
                positions[pos++] = textureACoors.get(index * 2)
                // V is scaled by 960/1080 and inverted, so v = 0 becomes 1 and v = 1 becomes about
                // 0.111.
                positions[pos++] = 1f - textureACoors.get(index * 2 + 1) * MOVIE_HEIGHT_CLIP_RATE
                // dual B
                positions[pos++] = textureBCoors.get(index * 2)
                positions[pos++] = 1f - textureBCoors.get(index * 2 + 1) * MOVIE_HEIGHT_CLIP_RATE
                // mask  南北の天、地の用に、分かれているので
                positions[pos++] = if (y > 0.5) 0.0f else 1.0f
            }
        }
        return positions
    }

    /**
     * 球メッシュの面の情報生成
     */
    private fun sphereIndices(): ShortArray {
        // 格子1つにつき2ポリゴン(6インデックス)
        val splitNumY = dualFishParameters.aAffineTable.rows - 1
        val splitNumX = dualFishParameters.aAffineTable.cols - 1
        var numIndex = 0
        val indexArray = ShortArray(splitNumX * splitNumY * 6)
        var startIndex : Short
        for (i in 0 until splitNumY) {
            // 縦方向が変化したときの格子の始まりのインデックス 頂点のトップ位置
            startIndex = (i * (splitNumX + 1)).toShort()
            for (j in 0 until splitNumX) {
                // 横方向をインクリメントする場合、頂点が０始まりのインデックス
                val index : Short = (startIndex + j).toShort()
                val lt: Short = (index).toShort()
                val rt: Short = (index + 1).toShort()
                // With cols = 4 (splitNumX = 3), the cell at i = 0, j = 0 gives lt 0, rt 1, lb 4
                // and rb 5, which form the triangles 0,1,4 and 4,1,5.
                val lb: Short = (lt + splitNumX + 1).toShort()
                val rb: Short = (rt + splitNumX + 1).toShort()
                indexArray[numIndex++] = lt
                indexArray[numIndex++] = rt
                indexArray[numIndex++] = lb
                indexArray[numIndex++] = lb
                indexArray[numIndex++] = rt
                indexArray[numIndex++] = rb
            }
        }
        return indexArray
    }

}

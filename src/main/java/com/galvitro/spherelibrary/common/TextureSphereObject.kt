/*
 * Builds a UV sphere of radius 0.9 as one interleaved vertex buffer and one triangle index buffer,
 * and draws it through the indices. The grid has DV+1 rings of DU+1 vertices, each stored as x, y,
 * z, u, v, matching the stride and offsets used by ShaderProgram.applyVertex. Subclasses may
 * replace both buffers with another mesh in that layout.
 */
package com.galvitro.spherelibrary.common

import com.galvitro.mathlibrary.opengl.VertexBufferObject

open class TextureSphereObject : GLObjectInterface {
    internal open val vertices: VertexBufferObject =
            VertexBufferObject.newArray(sphereVertices())
    internal open val indices: VertexBufferObject =
            VertexBufferObject.newUnsignedElementArray(sphereIndices())

    override fun release() {
        vertices.close()
        indices.close()
    }

    /**
     * Only the index buffer is bound, so attribute pointers into the vertex buffer must already be
     * set.
     */
    fun draw() {
        indices.bind()
        indices.drawTriangles()
        indices.unbind()
    }

    // Each vertex is laid out as x, y, z, u, v.
    private fun sphereVertices(): FloatArray {
        // 41 rings of 81 vertices give 3321 vertices of 5 floats, 16605 floats.
        val vertexData = FloatArray(VERTEX_PARAM_SIZE * (DV + 1) * (DU + 1) + TEXTURE_PARAM_SIZE * (DV + 1) * (DU + 1))
        var i = 0
        for (j in 0..DV) {
            // t runs 0 to 1 from pole to pole and the height goes in the second slot, so j=0 gives
            // height 0.9 with r=0, putting all 81 vertices of that ring on the pole.
            val t = j.toDouble() / DV.toDouble()
            val theta = Math.PI * t
            val z = Math.cos(theta)
            val r = Math.sin(theta)
            var t2: Double
            var phi: Double
            var x: Float
            var y: Float
            for (k in 0..DU) {
                t2 = k.toDouble() / DU.toDouble()
                // TEXTURE_PARAM_SIZE is 2 here, so phi spans 2π from -π/2; k=0 and k=80 share a
                // position but carry u 0 and 1, keeping the seam's texture coordinates apart.
                phi = TEXTURE_PARAM_SIZE * Math.PI * t2 - Math.PI / 2.0f
                x = (r * Math.cos(phi)).toFloat() * RADIUS
                y = (r * Math.sin(phi)).toFloat() * RADIUS
                vertexData[i++] = x
                vertexData[i++] = z.toFloat() * RADIUS
                vertexData[i++] = y
                vertexData[i++] = t2.toFloat()
                vertexData[i++] = t.toFloat()
            }
        }
        return vertexData
    }

    private fun sphereIndices(): ShortArray {
        // Each cell between ring j (start k1) and ring j+1 (start k2) becomes two triangles:
        // 40*80*6 = 19200 indices, the largest 3320, which fits in Short.
        val indices = ShortArray(INDEX_PARAM_SIZE * DV * DU)
        var c = 0
        for (j in 0 until DV) {
            val k1 = (j * (DU + 1)).toShort()
            var k2 = (k1 + DU + 1).toShort()
            for (i in 0 until DU) {
                indices[c++] = k1.plus(i).toShort()
                indices[c++] = (k1 + i + 1).toShort()
                indices[c++] = (k2 + i).toShort()
                indices[c++] = (k2 + i).toShort()
                indices[c++] = (k1 + i + 1).toShort()
                indices[c++] = (k2 + i + 1).toShort()
            }
        }
        return indices
    }

    companion object {
        const val DU = 80.toShort()
        const val DV = 40.toShort()

        const val TEXTURE_PARAM_SIZE = 2
        const val VERTEX_PARAM_SIZE = 3
        const val RADIUS = 0.9f
        /**
         * 3 position and 2 texture floats at 4 bytes each: a 20-byte stride with texture
         * coordinates at byte 12.
         */
        const val SPHERE_BUFFER_STRIDE = VERTEX_PARAM_SIZE * 4 + TEXTURE_PARAM_SIZE * 4
        const val INDEX_PARAM_SIZE = 6
        const val TEXTURE_PARAM_OFFSET = VERTEX_PARAM_SIZE * 4
    }
}

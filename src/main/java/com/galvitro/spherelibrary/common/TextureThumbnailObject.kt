/*
 * Builds a full-screen textured quad and matching per-vertex color buffers for drawing a
 * thumbnail. The four vertices span x and y from -1 to +1, and two triangles index them. The color
 * helpers rebuild the vertex array each time they are called, and they size their output from its
 * float count.
 */
package com.galvitro.spherelibrary.common

import com.galvitro.mathlibrary.opengl.VertexBufferObject

class TextureThumbnailObject : TextureSphereObject() {
    /**
     * Each vertex takes five floats (x, y, z, u, v), so this buffer holds 20 floats.
     */
    override var vertices = VertexBufferObject.newArray(newVerticesReverse())
    /**
     * Index 0 is the top-left corner, so the triangles (0, 2, 1) and (0, 3, 2) share the diagonal
     * from top-left to bottom-right.
     */
    override var indices = VertexBufferObject.newUnsignedElementArray(newIndex())

    fun getColorVertices(alpha: Float): VertexBufferObject =
        VertexBufferObject.newArray(alphaVertices(alpha))

    fun getBackgroundColorVertices(alpha: Float): VertexBufferObject =
        VertexBufferObject.newArray(backgroundVertices(alpha))

    private fun alphaVertices(alpha: Float): FloatArray {
        // Four floats are written for each element of the 20-float vertex array, so the result has
        // 80 floats, all equal to alpha.
        return FloatArray(newVerticesReverse().size * 4) { alpha }
    }

    private fun backgroundVertices(alpha: Float): FloatArray {
        val alphaArray = FloatArray(newVerticesReverse().size * 4)
        // Each slot gets black RGB and the given alpha, so slot 1 fills floats 4 to 7 with (0, 0,
        // 0, alpha).
        newVerticesReverse().indices.forEach {
            alphaArray[it * 4] = 0.0f
            alphaArray[it * 4 + 1] = 0.0f
            alphaArray[it * 4 + 2] = 0.0f
            alphaArray[it * 4 + 3] = alpha
        }
        return alphaArray
    }

    private fun newIndex(): ShortArray = shortArrayOf(0, 2, 1, 0, 3, 2)

    /**
     * The v coordinate is 0 on the top edge (y = +1) and 1 on the bottom edge, so the image is
     * flipped vertically relative to y.
     */
    private fun newVerticesReverse(): FloatArray = floatArrayOf(
        -1f, +1f, 0f, 0f, 0f,
        -1f, -1f, 0f, 0f, 1f,
        +1f, -1f, 0f, 1f, 1f,
        +1f, +1f, 0f, 1f, 0f
    )
}

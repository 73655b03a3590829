/*
 * Replaces the sphere mesh with a flat quad from -1 to +1 in x and y at z 0, in the same x, y, z,
 * u, v layout and stride, so the same vertex setup applies; v is 0 at the top edge and 1 at the
 * bottom.
 */
package com.galvitro.spherelibrary.common

import com.galvitro.mathlibrary.opengl.VertexBufferObject

class TextureEquirectanglarObject : TextureSphereObject() {
    override var vertices: VertexBufferObject =
            VertexBufferObject.newArray(newVerticesReverse())
    override var indices: VertexBufferObject =
            VertexBufferObject.newUnsignedElementArray(newIndex())

    private fun newIndex(): ShortArray {
        // Triangles 0-2-1 and 0-3-2 cover the quad, both wound clockwise seen from +z.
        return shortArrayOf(0, 2, 1, 0, 3, 2)
    }

    private fun newVerticesReverse(): FloatArray {
        return floatArrayOf(
                -1.0f, +1.0f, 0.0f, 0.0f, 0.0f,
                -1.0f, -1.0f, 0.0f, 0.0f, 1.0f,
                +1.0f, -1.0f, 0.0f, 1.0f, 1.0f,
                +1.0f, +1.0f, 0.0f, 1.0f, 0.0f
        )
    }
}

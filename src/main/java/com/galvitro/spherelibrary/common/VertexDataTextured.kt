/*
 * Holds one vertex position and two texture coordinates, which make up SIZE's seven floats (3 + 2
 * + 2).
 */
package com.galvitro.spherelibrary.common

import com.galvitro.mathlibrary.math.Vector2
import com.galvitro.mathlibrary.math.Vector3

class VertexDataTextured {
    companion object {
        const val SIZE = 7
    }

    var vertex = Vector3()
    var texcoord1 = Vector2()
    var texcoord2 = Vector2()
}

/*
 * Holds one textured vertex: a 3D position plus two 2D texture coordinates.
 */
package com.galvitro.util;

import com.galvitro.converterlibrary.utils.Vector3;
import com.galvitro.mathlibrary.math.Vector2;

public class VertexDataTextured {

    /**
     * The total of 3 + 2 + 2 floats from the three fields.
     */
    public static final int size = 7; // in float size

    public Vector3 vertex;
    public Vector2 texcoord1;
    public Vector2 texcoord2;

    public VertexDataTextured() {
        vertex = new Vector3();
        texcoord1 = new Vector2();
        texcoord2 = new Vector2();
    }
}

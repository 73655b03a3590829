/*
 * Holds the vertex, texture-coordinate and index buffers for one mesh and hands back the very
 * objects it was given, so every user of an instance shares their contents and positions.
 */
package com.galvitro.dualfisheye.opengl;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class UVMappingBuffers {

    private FloatBuffer vertices;
    private FloatBuffer texcoords;
    private ShortBuffer indices;

    public UVMappingBuffers(FloatBuffer vertices, FloatBuffer texcoords, ShortBuffer indices) {
        this.vertices = vertices;
        this.texcoords = texcoords;
        this.indices = indices;
    }

    public FloatBuffer getVertices() {
        return vertices;
    }

    public FloatBuffer getTexcoords() {
        return texcoords;
    }

    public ShortBuffer getIndices() {
        return indices;
    }
}

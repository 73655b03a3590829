/*
 * Keeps the vertex and texcoord float buffers together with a short index buffer as one value.
 */
package com.galvitro.exiflibrary.dualfish.common

import java.nio.FloatBuffer
import java.nio.ShortBuffer

data class UVMappingBuffers(
    val vertices : FloatBuffer,
    val texcoords : FloatBuffer,
    val indices : ShortBuffer,
)

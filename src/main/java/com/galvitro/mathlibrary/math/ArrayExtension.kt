/*
 * Copies float and short arrays into direct, native-ordered NIO buffers and rewinds them to
 * position 0, so they can be read from the start.
 */
package com.galvitro.mathlibrary.math

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

object ArrayExtension {

    private const val FLOAT_BUFFER_PARAM_SIZE = 4
    private const val SHORT_BUFFER_PARAM_SIZE = 2

    /**
     * Allocates 4 bytes per float; e.g. 9 floats need 36 bytes.
     */
    fun FloatArray.makeFloatBuffer(): FloatBuffer {
        return ByteBuffer.allocateDirect(size * FLOAT_BUFFER_PARAM_SIZE).run {
            // The byte order is set before asFloatBuffer because a view takes its order from the
            // byte buffer when the view is created.
            order(ByteOrder.nativeOrder())
            asFloatBuffer().apply {
                put(this@makeFloatBuffer)
                position(0)
            }
        }
    }

    fun ShortArray.makeShortBuffer(): ShortBuffer {
        return ByteBuffer.allocateDirect(size * SHORT_BUFFER_PARAM_SIZE).run {
            order(ByteOrder.nativeOrder())
            asShortBuffer().apply {
                put(this@makeShortBuffer)
                // put leaves the position at the end of the data, so the buffer is rewound before
                // returning.
                position(0)
            }
        }
    }
}

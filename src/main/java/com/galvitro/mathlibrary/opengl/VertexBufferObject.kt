/*
 * Wraps one OpenGL ES 2.0 buffer object. The companion factories copy a Float or Short array into
 * a direct, native-order ByteBuffer, and newBuffer creates a GL buffer name and uploads those
 * bytes with GL_STATIC_DRAW. Each instance keeps that name, the GL element type and the element
 * count. Callers bind before drawing with drawElements or drawTriangles, unbind afterwards and
 * call close to delete the GL buffer, all with the GL context current.
 */
package com.galvitro.mathlibrary.opengl

import android.opengl.GLES20
import com.galvitro.mathlibrary.opengl.exception.GLException
import com.galvitro.mathlibrary.opengl.exception.GLResult
import java.nio.ByteBuffer
import java.nio.ByteOrder

class VertexBufferObject(
        private val type: Int,
        private val target: Int,
        private val length: Int,
        buffer: /* Readonly */ ByteBuffer
) {
    private val bufferId: Int
    private val sizeInBytes: Int

    init {
        bufferId = newBuffer(target, buffer)
        sizeInBytes = buffer.capacity()
    }

    fun bind() {
        GLES20.glBindBuffer(target, bufferId)
    }

    fun close() {
        dispose(bufferId)
    }

    fun unbind() {
        GLES20.glBindBuffer(target, 0)
    }

    /**
     * offset is a byte offset into the bound element array buffer. count defaults to the element
     * count given at creation, so a 6-element ShortArray draws 6 indices.
     */
    fun drawElements(mode: Int, count: Int = length, offset: Int = 0) {
        GLES20.glDrawElements(mode, count, type, offset)
    }

    fun drawTriangles() {
        drawElements(GLES20.GL_TRIANGLES)
    }

    companion object {
        fun newArray(data: FloatArray): VertexBufferObject {
            return newInstance(GLES20.GL_ARRAY_BUFFER, data)
        }

        fun newUnsignedElementArray(data: ShortArray): VertexBufferObject {
            return newUnsignedInstance(GLES20.GL_ELEMENT_ARRAY_BUFFER, data)
        }

        fun newInstance(target: Int, data: FloatArray): VertexBufferObject {
            // Float.SIZE_BITS is 32, which gives 4 bytes per element, so 3 floats need a 12-byte
            // buffer.
            val buffer = allocate(data.size, Float.SIZE_BITS)
            buffer.asFloatBuffer().put(data)
            buffer.position(0)
            return VertexBufferObject(GLES20.GL_FLOAT, target, data.size, buffer)
        }

        fun newInstance(target: Int, data: ShortArray): VertexBufferObject {
            return VertexBufferObject(GLES20.GL_SHORT, target, data.size, allocate(data))
        }

        fun newUnsignedInstance(target: Int, data: ShortArray): VertexBufferObject {
            return VertexBufferObject(GLES20.GL_UNSIGNED_SHORT, target, data.size, allocate(data))
        }

        private fun allocate(length: Int, bits : Int): ByteBuffer {
            // Integer division turns bits into bytes per element; 16 bits gives 2, so 5 shorts
            // need 10 bytes.
            return allocate(length * (bits / Byte.SIZE_BITS))
        }

        private fun allocate(sizeInByte: Int): ByteBuffer {
            // GLES20 calls read from direct buffers, and native order lays out multi-byte values
            // the way the platform expects.
            return ByteBuffer.allocateDirect(sizeInByte).order(ByteOrder.nativeOrder())
        }

        private fun allocate(data: ShortArray): ByteBuffer {
            val buffer = allocate(data.size, Short.SIZE_BITS)
            buffer.asShortBuffer().put(data)
            buffer.position(0)
            return buffer
        }

        private fun dispose(vararg bufferIds: Int) {
            GLES20.glDeleteBuffers(bufferIds.size, bufferIds, 0)
        }

        private fun newBuffer(target: Int, data: /* Readonly */ ByteBuffer): Int {
            // Flushes errors already queued so that the checkResult call below reports only errors
            // raised by this upload.
            GLResult.cleanErrors()
            data.position(0)
            val ids = IntArray(1)
            GLES20.glGenBuffers(ids.size, ids, 0)
            // A zero name means no buffer was generated; the throw comes before there is anything
            // to delete.
            GLResult.checkNewObject(ids[0], "glGenBuffers")
            return try {
                GLES20.glBindBuffer(target, ids[0])
                // The size comes from capacity, so the whole buffer is uploaded whatever its limit
                // is.
                GLES20.glBufferData(target, data.capacity(), data, GLES20.GL_STATIC_DRAW)
                GLES20.glBindBuffer(target, 0)
                // Returns the new buffer name when no GL error is pending, and otherwise throws
                // GLException.
                GLResult.checkResult(ids[0], "glBufferData", target, data.capacity(), GLES20.GL_STATIC_DRAW)
            } catch (e: GLException) {
                dispose(*ids)
                throw e
            } catch (e: Error) {
                dispose(*ids)
                throw e
            }
        }
    }
}

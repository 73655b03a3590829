/*
 * Wraps one GL buffer object that is filled once from a Java array. The factory methods pack
 * floats or shorts into a direct, native-order ByteBuffer, upload it with GL_STATIC_DRAW, and
 * record the element count and GL data type; drawElements later uses both. update overwrites the
 * contents from offset 0, and close deletes the GL buffer. All calls need a current GL context.
 */
package com.welnetec.theta.opengl;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexBufferObject {
	private static final String TAG = "VertexBufferObject";
	private final int bufferId;
	private final int target;
	private final int length;
	private final int sizeInBytes;
	private final int type;

	/**
	 * length counts elements, not bytes; sizeInBytes is the capacity of the uploaded buffer.
	 */
	public VertexBufferObject(int bufTarget, ByteBuffer buffer, int length, int glDataType)
			throws OpenGLException {
		this.bufferId = newBuffer(bufTarget, buffer);
		this.target = bufTarget;
		this.length = length;
		this.type = glDataType;
		this.sizeInBytes = buffer.capacity();
	}

	public static VertexBufferObject newArray(float[] data) throws OpenGLException {
		return newInstance(GLES20.GL_ARRAY_BUFFER, data);
	}

	public static VertexBufferObject newArray(short[] data) throws OpenGLException {
		return newInstance(GLES20.GL_ARRAY_BUFFER, data);
	}

	public static VertexBufferObject newUnsignedArray(short[] data) throws OpenGLException {
		return newUnsignedInstance(GLES20.GL_ARRAY_BUFFER, data);
	}

	public static VertexBufferObject newElementArray(float[] data) throws OpenGLException {
		return newInstance(GLES20.GL_ELEMENT_ARRAY_BUFFER, data);
	}

	public static VertexBufferObject newElementArray(short[] data) throws OpenGLException {
		return newInstance(GLES20.GL_ELEMENT_ARRAY_BUFFER, data);
	}

	public static VertexBufferObject newUnsignedElementArray(short[] data)
			throws OpenGLException {
		return newUnsignedInstance(GLES20.GL_ELEMENT_ARRAY_BUFFER, data);
	}

	public static VertexBufferObject newInstance(int bufType, float[] data)
			throws OpenGLException {
		// Example: 3 floats take 3 * (32 / 8) = 12 bytes.
		ByteBuffer buffer = allocate(data.length, Float.SIZE);
		// The float view shares the buffer's bytes; the position is reset so the upload reads from
		// the start.
		buffer.asFloatBuffer().put(data);
		((Buffer) buffer).position(0);
		return new VertexBufferObject(bufType, buffer, data.length, GLES20.GL_FLOAT);
	}

	public static VertexBufferObject newInstance(int bufType, short[] data)
			throws OpenGLException {
		return new VertexBufferObject(bufType, allocate(data), data.length,
				GLES20.GL_SHORT);
	}

	public static VertexBufferObject newUnsignedInstance(int bufType,
			short[] data) throws OpenGLException {
		return new VertexBufferObject(bufType, allocate(data), data.length,
				GLES20.GL_UNSIGNED_SHORT);
	}

	public static ByteBuffer allocate(int xElements, int xBitsPerElement) {
		// Integer division, so the bit size must be a multiple of 8.
		return allocate(xElements * (xBitsPerElement / Byte.SIZE));
	}

	private static ByteBuffer allocate(int capacity) {
		// GL reads raw memory, so the buffer must be direct and in the platform's byte order.
		return ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
	}

	private static ByteBuffer allocate(short[] data) {
		ByteBuffer buffer = allocate(data.length, Short.SIZE);
		buffer.asShortBuffer().put(data);
		((Buffer) buffer).position(0);
		return buffer;
	}

	private static void dispose(int... buffers) {
		GLES20.glDeleteBuffers(buffers.length, buffers, 0);
	}

	private static int newBuffer(int target, ByteBuffer buffer)
			throws OpenGLException {
		GLResult.cleanErrors();
		((Buffer) buffer).position(0);
		int[] buffers = new int[1];
		GLES20.glGenBuffers(buffers.length, buffers, 0);
		GLResult.checkNewObject(buffers[0], "glGenBuffers");

		try {
			GLES20.glBindBuffer(target, buffers[0]);
			// Uploads the full capacity, not just the remaining bytes.
			GLES20.glBufferData(target, buffer.capacity(), buffer,
					GLES20.GL_STATIC_DRAW);
			// Leaves nothing bound to the target, so later calls must bind() first.
			GLES20.glBindBuffer(target, 0);
		} catch (Error error) {
			// Deletes the generated name before rethrowing, so a failed upload does not keep a
			// buffer allocated.
			dispose(buffers);
			throw error;
		}

		return buffers[0];
	}

	public void bind() {
		GLES20.glBindBuffer(this.target, this.bufferId);
	}

	public void close() {
		dispose(bufferId);
	}

	public void unbind() {
		GLES20.glBindBuffer(this.target, 0);
	}

	public int getBufferId() {
		return this.bufferId;
	}

	public int getLength() {
		return this.length;
	}

	public int getSizeInBytes() {
		return this.sizeInBytes;
	}

	public int getTarget() {
		return this.target;
	}

	public int getType() {
		return this.type;
	}

	public void drawElements(int mode) {
		// Draws all recorded elements, starting at byte offset 0.
		drawElements(mode, this.length, 0);
	}

	public void drawElements(int mode, int count, int offset) {
		// offset is a byte offset into the bound element buffer, so bind() must run first and type
		// must match how the indices were stored.
		GLES20.glDrawElements(mode, count, this.type, offset);
	}

	public void drawTriangles() {
		drawElements(GLES20.GL_TRIANGLES);
	}

	public void update(FloatBuffer buffer) throws OpenGLException {
		try {
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
			// Always targets GL_ARRAY_BUFFER, whatever target was recorded; the data must fit
			// within the original size, because glBufferSubData does not grow the buffer.
			GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, buffer.capacity() * Float.SIZE / Byte.SIZE, buffer);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);			
		} catch (Error error) {
			// After an Error the GL buffer is deleted but bufferId is kept, so the object must not
			// be used again.
			dispose(bufferId);
			throw error;
		}
	}

	public void update(float[] data) throws OpenGLException {	
        // 4 bytes per float; for example, 6 floats need 24 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(data);
        ((Buffer) floatBuffer).position(0);
        update(floatBuffer);
	}
}

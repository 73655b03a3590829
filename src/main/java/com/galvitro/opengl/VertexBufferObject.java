/*
 * VertexBufferObject wraps a single OpenGL ES buffer object. The factory methods pack Java arrays
 * into direct, native-order byte buffers, and the constructor uploads them once with
 * GL_STATIC_DRAW through newBuffer. Each object keeps the target, element count, GL component type
 * and byte size of its upload. Callers bind the buffer before drawing or setting attribute
 * pointers, draw with drawElements, unbind afterwards, and call close to delete the GL name. All
 * calls go through GLES20, so they need a current GL context on the calling thread.
 */
package com.galvitro.opengl;

import android.opengl.GLES20;

import com.galvitro.util.VertexDataTextured;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import com.welnetec.theta.opengl.GLResult;
import com.welnetec.theta.opengl.OpenGLException;

public class VertexBufferObject {

  private final int bufferId;
  private final int target;
  private final int length;
  private final int type;
  private final int sizeInBytes;

  public VertexBufferObject(final int target, final ByteBuffer buffer, final int length, final int type)
      throws OpenGLException {
    // newBuffer rewinds the buffer and uploads all of its capacity, so the factories' position
    // resets are not strictly needed for the upload.
    bufferId = newBuffer(target, buffer);
    this.target = target;
    this.length = length;
    this.type = type;
    // Capacity rather than remaining is recorded, matching the byte count that newBuffer uploads.
    sizeInBytes = buffer.capacity();
  }

  public static VertexBufferObject newArray(final float[] data)
      throws OpenGLException {
    return newInstance(GLES20.GL_ARRAY_BUFFER, data);
  }

  public static VertexBufferObject newArray(final short[] data)
      throws OpenGLException {
    return newInstance(GLES20.GL_ARRAY_BUFFER, data);
  }

  public static VertexBufferObject newArray(final VertexDataTextured[] data)
      throws OpenGLException {
    return newInstance(GLES20.GL_ARRAY_BUFFER, data);
  }

  public static VertexBufferObject newUnsignedArray(final short[] data)
      throws OpenGLException {
    return newUnsignedInstance(GLES20.GL_ARRAY_BUFFER, data);
  }

  public static VertexBufferObject newElementArray(final float[] data)
      throws OpenGLException {
    return newInstance(GLES20.GL_ELEMENT_ARRAY_BUFFER, data);
  }

  public static VertexBufferObject newElementArray(final short[] data)
      throws OpenGLException {
    return newInstance(GLES20.GL_ELEMENT_ARRAY_BUFFER, data);
  }

  public static VertexBufferObject newUnsignedElementArray(final short[] data)
      throws OpenGLException {
    return newUnsignedInstance(GLES20.GL_ELEMENT_ARRAY_BUFFER, data);
  }

  public static VertexBufferObject newInstance(final int target, final float[] data)
      throws OpenGLException {
    // Float.SIZE is 32 bits, so each float takes 4 bytes; 6 floats allocate 24 bytes.
    final ByteBuffer buffer = allocate(data.length, Float.SIZE);
    buffer.asFloatBuffer().put(data);
    ((Buffer) buffer).position(0);
    // length counts floats, not vertices.
    return new VertexBufferObject(target, buffer, data.length, GLES20.GL_FLOAT);
  }

  public static VertexBufferObject newInstance(final int target, final short[] data)
      throws OpenGLException {
    final ByteBuffer buffer = allocate(data);
    return new VertexBufferObject(target, buffer, data.length, GLES20.GL_SHORT);
  }

  public static VertexBufferObject newInstance(final int target, final VertexDataTextured[] data)
      throws OpenGLException {

    // Each vertex is stored interleaved as 7 floats: x, y, z, then two texture coordinate pairs.
    // This gives a 28-byte stride.
    final int elementCount = 7;
    final int bufSize = data.length * elementCount;
    final float[] target1fsDst = new float[bufSize];

    int dataPos = 0;
    // bufPos advances by 7 inside the body while dataPos advances once per pass. Because bufSize
    // is data.length * 7, the loop stops exactly after the last vertex. An empty array yields a
    // zero-byte buffer.
    for (int bufPos = 0; bufPos < bufSize; dataPos++) {
      // vertex
      target1fsDst[bufPos++] = (float) data[dataPos].vertex.getX();
      target1fsDst[bufPos++] = (float) data[dataPos].vertex.getY();
      target1fsDst[bufPos++] = (float) data[dataPos].vertex.getZ();

      // texcoord1
      target1fsDst[bufPos++] = (float) data[dataPos].texcoord1.getX();
      target1fsDst[bufPos++] = (float) data[dataPos].texcoord1.getY();

      // texcoord2
      target1fsDst[bufPos++] = (float) data[dataPos].texcoord2.getX();
      target1fsDst[bufPos++] = (float) data[dataPos].texcoord2.getY();
    }

    final ByteBuffer buffer = allocate(bufSize, Float.SIZE);
    buffer.asFloatBuffer().put(target1fsDst);
    ((Buffer) buffer).position(0);
    // Here length is the total float count; for example, 100 vertices give 700 floats and 2800
    // bytes.
    return new VertexBufferObject(target, buffer, bufSize, GLES20.GL_FLOAT);
  }

  public static VertexBufferObject newUnsignedInstance(final int target, final short[] data)
      throws OpenGLException {
    final ByteBuffer buffer = allocate(data);
    // The bytes are the same as newInstance(short[]), but the GL_UNSIGNED_SHORT type lets values
    // above 32767 be read as indices up to 65535.
    return new VertexBufferObject(target, buffer, data.length, GLES20.GL_UNSIGNED_SHORT);
  }

  public static ByteBuffer allocate(final int elementCount, final int bitsPerElement) {
    // Integer division means a bitsPerElement below 8 gives a zero-byte buffer.
    return allocate(elementCount * (bitsPerElement / Byte.SIZE));
  }

  public void bind() {
    GLES20.glBindBuffer(target, bufferId);
  }

  /**
   * After this the id is deleted in GL, so bind and draw calls must not follow.
   */
  public void close() {
    dispose(bufferId);
  }

  public void unbind() {
    GLES20.glBindBuffer(target, 0);
  }

  public int getBufferId() {
    return bufferId;
  }

  public int getLength() {
    return length;
  }

  public int getSizeInBytes() {
    return sizeInBytes;
  }

  public int getTarget() {
    return target;
  }

  public int getType() {
    return type;
  }

  public void drawElements(final int mode) {
    drawElements(mode, length, 0);
  }

  /**
   * With an element array buffer bound, offset is a byte offset into that buffer and count is a
   * number of indices of the stored type.
   */
  public void drawElements(final int mode, final int count, final int offset) {
    GLES20.glDrawElements(mode, count, type, offset);
  }

  public void drawTriangles() {
    drawElements(GLES20.GL_TRIANGLES);
  }

  private static ByteBuffer allocate(final int sizeInBytes) {
    // The buffer is direct so GL can read it outside the Java heap. Native order keeps multi-byte
    // values correct on this device.
    return ByteBuffer.allocateDirect(sizeInBytes).order(ByteOrder.nativeOrder());
  }

  private static ByteBuffer allocate(final short[] data) {
    final ByteBuffer buffer = allocate(data.length, Short.SIZE);
    buffer.asShortBuffer().put(data);
    ((Buffer) buffer).position(0);
    return buffer;
  }

  private static void dispose(final int... names) {
    GLES20.glDeleteBuffers(names.length, names, 0);
  }

  private static int newBuffer(final int target, final ByteBuffer buffer)
      throws OpenGLException {
    // Pending errors are cleared first so that checkResult reports only errors from this upload.
    GLResult.cleanErrors();

    ((Buffer) buffer).position(0);

    final int[] bufferId = new int[1];

    GLES20.glGenBuffers(1, bufferId, 0);
    GLResult.checkNewObject(bufferId[0], "glGenBuffers");

    try {
      GLES20.glBindBuffer(target, bufferId[0]);
      GLES20.glBufferData(target, buffer.capacity(), buffer, GLES20.GL_STATIC_DRAW);
      // Resetting the binding to 0 keeps later buffer calls on this target from changing this
      // object.
      GLES20.glBindBuffer(target, 0);

      return GLResult.checkResult(
          bufferId[0], "glBufferData", target, buffer.capacity(), GLES20.GL_STATIC_DRAW);
    } catch (OpenGLException | Error e) {
      dispose(bufferId);
      throw e;
    }
  }
}

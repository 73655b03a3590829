package com.galvitro.movie.mp4;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Reads a {@link ByteBuffer} bit by bit.
 */
class BitBuffer {
    private ByteBuffer buffer;
    private int bitOffset = 0;

    private BitBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Wraps the specified buffer as a bit buffer.
     * @param buffer The buffer to wrap.
     * @return the BitBuffer.
     */
    static BitBuffer wrap(ByteBuffer buffer) {
        return new BitBuffer(buffer);
    }

    /**
     * Obtains the unsigned integer of {@code bitCount} bits
     * @param bitCount The bit count.
     * @return The integer.
     */
    public long getUnsigned(int bitCount) {
        // Accumulates in an int, so counts above 31 bits, such as the 32-bit timing fields, can go
        // negative; those values are only skipped.
        int result = 0;
        for (int i = bitCount; i > 0; i--) {
            result += get() << (i - 1);
        }
        return result;
    }

    /**
     * Obtains an unsigned exponential golomb integer.
     */
    public long getGolomb() {
        // Counts leading zeros N, then reads N+1 bits with the first 1 included; e.g. 00111 gives
        // N=2, value 7, result 6.
        int bits = 1;
        while (peek() != 1) {
            next();
            bits++;
        }
        return getUnsigned(bits) - 1;
    }

    public long getGolombs() {
        long val = getGolomb();
        // Maps code 1 to 1, 2 to -1, 3 to 2; odd codes are positive and rounded up, as in
        // ue-to-se mapping.
        return ((val % 2) == 0) ? -(val / 2) : (val + 1) / 2;
    }

    /**
     * Returns the next bit in the buffer and increments the read offset.
     * @return The next bit in the buffer.
     */
    private int get() {
        final int bit = peek();
        next();
        return bit;
    }

    /**
     * Peeks at the next bit in the buffer.
     * @return The next bit in the buffer.
     */
    private int peek() {
        // Absolute get, so peeking never moves the position; throws IndexOutOfBoundsException at
        // the end of the buffer.
        return (buffer.get(buffer.position()) >> (7 - bitOffset)) & 1;
    }

    /**
     * Increments the bit offset.
     */
    private void next() {
        if (++bitOffset > 7) {
            ((Buffer) buffer).position(buffer.position() + 1);
            bitOffset = 0;
        }
    }
}

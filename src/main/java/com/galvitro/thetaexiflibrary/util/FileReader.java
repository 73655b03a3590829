/*
 * Reads a file through a buffered stream and keeps a running byte position and a settable byte
 * order. The order is used to decode 2-, 4- and 8-byte integers. The position grows by the
 * requested size in readByteArray and readByteSize, but only by the bytes actually skipped in
 * skip.
 */
package com.galvitro.thetaexiflibrary.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FileReader extends BufferedInputStream {

    private static final int BYTE_SIZE_8 = 8;

    private ByteOrder order = ByteOrder.BIG_ENDIAN;
    private long position = 0;

    public FileReader(File file) throws FileNotFoundException {

        super(new FileInputStream(file));
    }

    @Override
    public long skip(long prop) throws IOException {

        long skipSize = prop;

        // Calls super.skip repeatedly, because one call may skip fewer bytes than asked. The loop
        // stops once the count is used up or a call skips nothing.
        for (; ; ) {

            long size = super.skip(skipSize);

            if (size <= 0) {
                break;
            }

            position += size;
            skipSize -= size;

            if (skipSize <= 0) {
                break;
            }
        }
        // Returns the requested count, not the number of bytes actually skipped.
        return prop;
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    public void setOrder(ByteOrder order) {
        this.order = order;
    }

    public long getPosition() {
        return this.position;
    }

    public int readByteSize() throws IOException {
        position += 1;

        // Yields 0 to 255, or -1 at end of stream. The position still grows by one either way.
        return super.read();
    }

    public short read2Byte() throws IOException {
        // Decodes with whatever order was last set, so setOrder must come before the read it
        // should affect.
        return ByteBuffer.wrap(readByteArray(2)).order(order).getShort();
    }

    public int read4Byte() throws IOException {
        return ByteBuffer.wrap(readByteArray(4)).order(order).getInt();
    }

    public long read8Byte() throws IOException {
        return ByteBuffer.wrap(readByteArray(BYTE_SIZE_8)).order(order).getLong();
    }

    public byte[] readByteArray(int size) throws IOException {
        position += size;

        byte[] buff = new byte[size];
        // This is a single read call. If it returns fewer bytes, the rest of buff stays zero while
        // the position has already grown by size.
        super.read(buff, 0, size);

        return buff;
    }
}

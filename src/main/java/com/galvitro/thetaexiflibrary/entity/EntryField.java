/*
 * Holds one IFD entry as ExifReader reads it. The raw 4-byte field is kept unconverted, and the
 * reader decides from the type and count whether it is the value or an offset, reading it in the
 * file's byte order.
 */
package com.galvitro.thetaexiflibrary.entity;

/**
 * One IFD entry as stored: tag, type, count, and the 4-byte field that holds the value itself or
 * its offset from the TIFF header.
 */
public class EntryField {
    private final short tag;
    private final short type;
    private final int count;
    private final byte[] offset;

    public EntryField(short tag, short type, int count, byte[] offset) {
        this.tag = tag;
        this.type = type;
        this.count = count;
        this.offset = offset;
    }

    public short getTag() {
        return tag;
    }

    public short getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public byte[] getOffset() {
        return offset;
    }
}

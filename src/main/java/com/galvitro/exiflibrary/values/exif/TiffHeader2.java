/*
 * Stores a TIFF header's byte order, magic number and offset. The fields are package-private with
 * no getters, so only classes in this package can read them.
 */
package com.galvitro.exiflibrary.values.exif;

import java.nio.ByteOrder;

public class TiffHeader2 {
    ByteOrder mByteOrder;
    short mMagicNo;
    int mOffset;

    public TiffHeader2(ByteOrder byteOrder, short magicNo, int offset) {
        this.mByteOrder = byteOrder;
        this.mMagicNo = magicNo;
        this.mOffset = offset;
    }
}

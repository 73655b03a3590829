/*
 * Immutable record of one IFD entry: its position, tag, data type, element count, offset and raw
 * value bytes, all set in the constructor and returned unchanged by the getters.
 */
package com.galvitro.exiflibrary.values.exif;

public class IfdEntry2 {
    private int mPosition;
    private short mTag;
    private DataType2 mDataType;
    private int mCount;
    private int mOffset;
    private byte[] mValue;

    public IfdEntry2(int position, short tag, DataType2 dataType, int count, int offset, byte[] value) {
        this.mPosition = position;
        this.mTag = tag;
        this.mDataType = dataType;
        this.mCount = count;
        this.mOffset = offset;
        this.mValue = value;
    }

    public int getPosition() {
        return mPosition;
    }

    public short getTag() {
        return mTag;
    }

    public DataType2 getDataType() {
        return mDataType;
    }

    public int getCount() {
        return mCount;
    }

    public int getOffset() {
        return mOffset;
    }

    /**
     * Returns the stored array itself rather than a copy, so changes a caller makes to it show up
     * in this entry.
     */
    public byte[] getValue() {
        return mValue;
    }
}

/*
 * Maps TIFF/Exif field type codes 1 to 12 to constants. getValue finds a constant by its code, and
 * getLength multiplies a value count by the element size to give the field's byte length.
 */
package com.galvitro.exiflibrary.values.exif;

public enum DataType2 {
    BYTE((short) 1,1),
    ASCII((short) 2,1),
    SHORT((short) 3,2),
    LONG((short) 4,4),
    RATIONAL((short) 5,8),
    SBYTE((short) 6,1),
    UNDEFINED((short) 7,1),
    SSHORT((short) 8,2),
    SLONG((short) 9,4),
    SRATIONAL((short) 10,8),
    FLOAT((short) 11,4),
    DFLOAT((short) 12,8);

    private final short mType;
    private final int mLength;

    private DataType2(final short type, int length) {
        mType = type;
        mLength = length;
    }

    /**
     * Scans all twelve constants in turn and returns null for a code that matches none, such as 0
     * or 13, so callers must check for null.
     */
    public static DataType2 getValue(short type){
        for(DataType2 dt : DataType2.values()){
            if(dt.mType == type){
                return dt;
            }
        }
        return null;
    }

    /**
     * Example: RATIONAL with count 3 gives 3 * Long.BYTES = 24 bytes, and SHORT with count 3 gives
     * 6. The multiplication is plain int arithmetic, so a very large count wraps around.
     */
    public int getLength(int count){
        int length = 0;

        switch(this){
            case BYTE:
            case ASCII:
            case SBYTE:
            case UNDEFINED:
                length = count;
                break;
            case SHORT:
            case SSHORT:
                length = count * Short.BYTES;
                break;
            case LONG:
            case SLONG:
            case FLOAT:
                length = count * Integer.BYTES;
                break;
            case RATIONAL:
            case SRATIONAL:
            case DFLOAT:
                length = count * Long.BYTES;
                break;
            // Every constant is listed in a case above, so no current constant reaches this
            // branch.
            default:
                length = 0;
        }

        return length;
    }

}

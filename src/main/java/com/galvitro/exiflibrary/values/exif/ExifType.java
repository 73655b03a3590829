/*
 * Maps TIFF type ids, including 0 for raw, to constants.
 */
package com.galvitro.exiflibrary.values.exif;

public enum ExifType {
    TIFF_TYPE_RAW(0),
    TIFF_TYPE_BYTE(1),
    TIFF_TYPE_ASCII(2),
    TIFF_TYPE_SHORT(3),
    TIFF_TYPE_LONG(4),
    TIFF_TYPE_RATIONAL(5),
    TIFF_TYPE_UNDEF(7),
    TIFF_TYPE_SRATIONAL(10);

    private final int mId;

    private ExifType(final int id) {
        mId = id;
    }

    /**
     * Returns the first constant whose id matches. Ids with no constant, such as 6 or 8, give
     * null.
     */
    public static ExifType getType(final int id){
        for(ExifType et:ExifType.values()){
            if(et.mId == id){
                return et;
            }
        }

        return null;
    }
}

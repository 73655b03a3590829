/*
 * Maps TIFF field types to byte sizes so that ExifReader can tell whether an entry's value fits in
 * its 4-byte field.
 */
package com.galvitro.thetaexiflibrary.util;

import com.galvitro.thetaexiflibrary.entity.EntryField;

/**
 * Sizes of IFD entry values.
 */
public class FieldDataAnalizer {

    private FieldDataAnalizer() {
    }

    /**
     * Bytes of one value of the TIFF type: BYTE, ASCII, SBYTE and UNDEFINED 1, SHORT and SSHORT
     * 2, LONG, SLONG and FLOAT 4, RATIONAL, SRATIONAL and DOUBLE 8; 0 for an unknown type.
     */
    public static int getTypeLength(short type) {
        switch (type) {
            case 1:
            case 2:
            case 6:
            case 7:
                return 1;
            case 3:
            case 8:
                return 2;
            case 4:
            case 9:
            case 11:
                return 4;
            case 5:
            case 10:
            case 12:
                return 8;
            default:
                return 0;
        }
    }

    /**
     * Bytes of the whole value of the entry.
     */
    public static int getDataLength(EntryField field) {
        // For example, type 5 with count 2 gives 8 * 2 = 16 bytes. An unknown type gives 0 and so
        // counts as fitting in the entry.
        return getTypeLength(field.getType()) * field.getCount();
    }
}

/*
 * Lists six IFD kinds that Segment2 uses to label an Ifd2.
 */
package com.galvitro.exiflibrary.values.exif;

public enum IfdType2 {
    IFD_TYPE_PRIMARY,
    IFD_TYPE_EXIF,
    IFD_TYPE_GPS,
    IFD_TYPE_MAKER_NOTE,
    IFD_TYPE_INTEROP,
    IFD_TYPE_RECEPTOR;
}

/*
 * Reports a failure to read EXIF data from a JPEG, optionally with a status code that tells which
 * part was missing or damaged. Each code is a distinct single bit. status stays 0 unless the
 * two-argument constructor set it.
 */
package com.galvitro.thetaexiflibrary;

public class ExifReadException extends Exception {
    private static final long serialVersionUID = 1L;

    public static final int STATUS_UNMATCH_JPEG_SOI = 0x1;
    public static final int STATUS_UNMATCH_JPEG_APP1 = 0x2;
    public static final int STATUS_EXIF_ENTRY_FIELD_NOT_EXIST = 0x4;
    public static final int STATUS_MAKERNOTE_ENTRY_FIELD_NOT_EXIST = 0x8;
    public static final int STATUS_SPHERE_INFO_ENTRY_FIELD_NOT_EXIST = 0x10;
    public static final int STATUS_THUMB_SOI_ENTRY_FIELD_NOT_EXIST = 0x20;
    public static final int STATUS_THUMB_SIZE_ENTRY_FIELD_NOT_EXIST = 0x40;
    public static final int STATUS_CORRUPTED_FILE = 0x80;

    private int status;
    public int getStatus() {
        return status;
    }

    public ExifReadException(Exception e) {
        super(e);
    }

    public ExifReadException(String msg) {
        super(msg);
    }

    public ExifReadException(String msg, int status) {
        super(msg);
        this.status = status;
    }
}

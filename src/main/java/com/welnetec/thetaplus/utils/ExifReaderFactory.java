/*
 * Builds an ExifReader for a file and turns OutOfMemoryError or NegativeArraySizeException raised
 * during construction into ExifReadException. Callers then only need to handle the checked
 * exceptions that create declares.
 */
package com.welnetec.thetaplus.utils;

import com.galvitro.thetaexiflibrary.ExifReadException;
import com.galvitro.thetaexiflibrary.ExifReader;

import java.io.File;
import java.io.IOException;

public class ExifReaderFactory {

    public static ExifReader create(File file) throws ExifReadException, IOException {
        ExifReader exifReader = null;
        try {
            // Any other exception thrown by the constructor, IOException included, propagates as
            // is.
            exifReader = new ExifReader(file);
        } catch (OutOfMemoryError e) {
            throw new ExifReadException("OutOfMemoryError thrown. EXIF is corrupted or it may be a bug in the " +
                    "ExifReader.");
        } catch (NegativeArraySizeException e) {
            throw new ExifReadException("NegativeArraySizeException thrown. EXIF is corrupted or it may be a bug in " +
                    "the ExifReader.");
        }
        return exifReader;
    }

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * create method.
     */
    private ExifReaderFactory() {

    }
}

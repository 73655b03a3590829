package com.welnetec.thetaplus.utils;

/**
 * Builds sibling file paths that differ only in extension.
 */
public class LocalImageFileNameUtil {

    private static final String FILE_EXTENSION_JPEG = ".jpg";
    private static final String FILE_EXTENSION_BMP = ".bmp";
    private static final String FILE_EXTENSION_PNG = ".png";

    /**
     * Change the extension of file to write exif to ".jpg"
     *
     * @param filePath file path
     * @return .jpg file path
     */
    public static String getFileNameForExif(String filePath) {
        // e.g. "/a/img.png" becomes "/a/img.jpg".
        return new StringBuffer().append(deleteExtension(filePath)).append(FILE_EXTENSION_JPEG).toString();
    }

    /**
     * Change the extension of file for display to ".bmp"
     *
     * @param filePath file path
     * @return .bmp file path
     */
    public static String getFileNameForDisplay(String filePath) {
        return new StringBuffer().append(deleteExtension(filePath)).append(FILE_EXTENSION_BMP).toString();
    }

    /**
     * Delete the extension of file and return
     *
     * @param filePath file path
     * @return path without ".XXX"
     */
    private static String deleteExtension(String filePath) {
        String extensionDeleted = filePath;
        // The last period anywhere counts, so in "/a.b/img" the directory's period is cut, giving
        // "/a".
        int lastPeriodPos = filePath.lastIndexOf(".");
        // With no period the path is returned as is and the new extension is appended to it.
        if (0 <= lastPeriodPos) {
            extensionDeleted = filePath.substring(0, lastPeriodPos);
        }
        return extensionDeleted;
    }
}

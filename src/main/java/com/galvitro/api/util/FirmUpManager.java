package com.galvitro.api.util;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.api.entity.Firmware;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

/**
 * Utility for firmware update files kept in the app's private files directory, and for size checks
 * and labels around them.
 */
public class FirmUpManager {

    private static final String FIRM_1001 = "1.00.1";

    private static final String FIRM_1002 = "1.00.2";

    /**
     * mega byte
     */
    private static final int MB_SIZE = 1048576;

    /**
     * accepts firmware files (*.frm)
     */
    private static FilenameFilter firmFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            if (filename.endsWith(".frm")) {

                return true;
            }
            return false;
        }
    };

    /**
     * Whether a storage capacity check is required for the given firmware version.
     * @param firmware
     * @return
     */
    public static boolean capacityCheckRequired(Firmware firmware) {
        String ver = firmware.getVersion();
        // Only these two exact version strings need the check; any other value, including a longer
        // or suffixed one, returns false. A null version throws here.
        if (ver.equals(FIRM_1001) || ver.equals(FIRM_1002)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Conversion of memory capacity units
     * @param context
     * @param size
     * @return "MB" return value is localeString.
     */
    public static String convertUnitSize(Context context, int size) {
        // Sizes under 1 MB show as "0" rather than a fraction, so 500000 bytes gives "0MB".
        if (size < MB_SIZE) {//1MB
            return String.valueOf(0) + context.getString(R.string.unit_mb);
        } else {
            // Integer division truncates: 3000000 bytes is 2 MB remainder, so it shows "2MB", not
            // "3MB".
            return String.valueOf((size / MB_SIZE)) + context.getString(R.string.unit_mb);
        }
    }

    /**
     * return all firmware files
     * @param context
     * @return
     */
    public static List<File> getFirmFiles(Context context) {
        // listFiles returns null if the files directory cannot be listed, and Arrays.asList then
        // throws. The returned list is fixed-size.
        File[] files = context.getFilesDir().listFiles(firmFileFilter);
        return Arrays.asList(files);
    }

    /**
     * delete all firmware files.
     * @param context
     */
    public static void deleteAllFirmFile(Context context) {
        List<File> firmFiles = getFirmFiles(context);
        for (File f : firmFiles) {
            // deleteFile takes a bare name relative to the files directory, which is where
            // getFirmFiles looked, so only the name is passed.
            context.deleteFile(f.getName());
        }
    }
}

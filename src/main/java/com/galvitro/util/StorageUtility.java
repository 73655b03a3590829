package com.galvitro.util;

import android.os.Environment;

import java.io.File;

/**
 * Utility class for storage size
 *
 */

public class StorageUtility {

    /**
     * Get the free space (bytes) of the device's data directory
     *
     * @return free space (bytes)
     */
    public static long getDeviceStorageCapacity() {
        // Measures the data partition only, not removable storage.
        File file = Environment.getDataDirectory();
        return file.getFreeSpace();
    }

    /**
     * Whether or not the specified size can be saved to your device
     *
     * @param size to be saved
     * @return result
     */
    public static boolean canSavedToDevice(long size) {
        // Uses the total free bytes rather than the space usable by the app. A size equal to the
        // free space counts as not fitting.
        long canUseSize = getDeviceStorageCapacity();

        return (size < canUseSize);
    }
}

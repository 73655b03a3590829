/*
 * Reports the free bytes on the data partition and whether a file size fits in them.
 */
package cn.galvitro.util;

import android.os.Environment;

import java.io.File;

public class StorageUtility {


    /**
     * デバイス空き容量情報の取得
     */
    public static long getDeviceStorageCapacity() {
        File storageDirectory = Environment.getDataDirectory();
        return storageDirectory.getFreeSpace();
    }

    /**
     * デバイス保存処理判定
     *
     * @param fileSize
     */
    public static boolean canSavedToDevice(long fileSize) {
        // Strictly less: a size equal to the free space returns false.
        if (fileSize < getDeviceStorageCapacity()) {
            return true;
        }
        return false;
    }

}

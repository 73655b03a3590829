/*
 * Copies every entry listed under the asset folder named by fileExtension into the app's private
 * files directory, and records that directory's absolute path for getLocalPath. Until
 * moveAssetFilesToLocal has run with a non-null files directory, getLocalPath returns null.
 */
package com.welnetec.thetaplus.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetFileUtil {

    private static String mLocalPath;

    /**
     * Copy the files of an asset folder to the app's local files directory
     */
    public static void moveAssetFilesToLocal(Context context, String fileExtension) {
        AssetManager assetMgr = context.getAssets();
        File localDir = context.getFilesDir();
        if (localDir != null) {
            mLocalPath = localDir.getAbsolutePath();
        }
        InputStream is = null;
        OutputStream os = null;
        String aFile[] = null;
        try {
            // If listing fails, aFile stays null and nothing is copied.
            aFile = assetMgr.list(fileExtension);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            if (aFile != null) {
                for (String filename : aFile) {
                    is = assetMgr.open(new String(fileExtension + File.separator + filename));
                    os = context.openFileOutput(filename, Context.MODE_PRIVATE);
                    byte[] buf = new byte[4096];
                    int len = -1;
                    while (-1 != (len = is.read(buf))) {
                        os.write(buf, 0, len);
                    }
                    // Streams are closed after each file; an IOException ends the loop, leaving
                    // later files uncopied, and the finally block closes the streams left open.
                    is.close();
                    os.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getLocalPath() {
        return mLocalPath;
    }


}

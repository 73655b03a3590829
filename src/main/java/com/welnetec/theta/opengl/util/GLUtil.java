/*
 * Passes a width, a height and a target Bitmap to a native capture method and returns that
 * method's boolean result.
 */
package com.welnetec.theta.opengl.util;

import android.graphics.Bitmap;

public class GLUtil {

    public static boolean openGlCaptureBitmap(int width, int height, Bitmap bitmap) {
        return nativeCaptureBitmap(width, height, bitmap);
    }


    private static native boolean nativeCaptureBitmap(int width, int height, Bitmap bitmap);
}

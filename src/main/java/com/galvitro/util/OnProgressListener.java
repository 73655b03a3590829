/*
 * Callback that receives progress as a percentage held in a double.
 */
package com.galvitro.util;

public interface OnProgressListener {
    void onProgress(double progressPercentage);
}

/*
 * Single-method callback that receives progress as a double.
 */
package cn.galvitro.util;

public interface OnProgressListener {
    void onProgress(double progress);
}

/*
 * Single-method callback that reports progress as a double value.
 */
package cn.galvitro.dualfisheye;

public interface OnProgressListener {
    public void onProgress(double progress);
}

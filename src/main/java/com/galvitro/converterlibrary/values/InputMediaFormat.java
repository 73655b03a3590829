/*
 * Read-only holder that pairs a bit rate with a frame rate, both set once by the constructor.
 */
package com.galvitro.converterlibrary.values;

public class InputMediaFormat {
    private int mBitRate;
    private int mFramerate;

    public InputMediaFormat(int bitRate, int framerate) {
        this.mBitRate = bitRate;
        this.mFramerate = framerate;
    }

    public int getBitRate() {
        return mBitRate;
    }

    public int getFramerate() {
        return mFramerate;
    }
}

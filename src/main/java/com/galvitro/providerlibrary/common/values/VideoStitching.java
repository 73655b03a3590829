package com.galvitro.providerlibrary.common.values;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoStitching's enum.
 */
public enum VideoStitching {
    /**
     * The JSON value is lowercase "ondevice"; the BLE value is the int in the second field.
     */
    NONE("none", 0),
    ON_DEVICE("ondevice", 1),
    ;

    private final String mVideoStitching;
    private final int mVideoStitchingBle;

    /**
     * VideoStitching constructor.
     *
     * @param videoStitching {@link VideoStitching}
     * @param videoStitchingBle BLE value
     */
    VideoStitching(String videoStitching, int videoStitchingBle) {
        this.mVideoStitching = videoStitching;
        this.mVideoStitchingBle = videoStitchingBle;
    }

    /**
     * Method for getting VideoStitching as enum.
     *
     * @param videoStitching VideoStitching json value.
     * @return Enum of VideoStitching
     */
    public static VideoStitching getValue(String videoStitching) {
        // An unknown or null string returns null.
        for (VideoStitching mode : values()) {
            if (mode.toString().equals(videoStitching)) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Get BLE value of VideoStitching.
     *
     * @param videoStitching BLE value.
     * @return Enum of VideoStitching
     */
    public static VideoStitching getValue(int videoStitching) {
        // Any int other than 0 or 1 returns null.
        for (VideoStitching mode : values()) {
            if (mode.getBleValue() == videoStitching) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Get supported VideoStitching.
     *
     * @return List of VideoStitching json value.
     */
    public static List<String> getSupport() {
        // Every constant is listed, so getSupport and getValue(String) accept the same set.
        List<String> list = new ArrayList<String>();
        for (VideoStitching mode : values()) {
            list.add(mode.toString());
        }
        return list;
    }

    /**
     * Get json value of VideoStitching.
     *
     * @return String value
     */
    public String toString() {
        return mVideoStitching;
    }

    /**
     * Get BLE value of VideoStitching.
     *
     * @return int value
     */
    public int getBleValue() {
        return mVideoStitchingBle;
    }

}

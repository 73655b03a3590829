package com.galvitro.providerlibrary.common.values;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoTopBottomCorrection's enum.
 */
public enum VideoTopBottomCorrection {
    /**
     * The second field is read by getSphereAdjZenith and the third by getVideoStabilization. Only
     * DISAPPLY sets the second field to 0.
     */
    APPLY("Apply", 1, 1),
    APPLY_FIXED_DIRECTION("ApplyFixedDirection", 1, 3),
    /**
     * APPLY_WITHOUT_YAW_CORRECTION and DISAPPLY share a third field of 0, so that field alone
     * cannot tell them apart.
     */
    APPLY_WITHOUT_YAW_CORRECTION("ApplyWithoutYawCorrection", 1, 0),
    DISAPPLY("Disapply", 0, 0),
    ;

    private final String mTopBottomCorrection;
    private final int mSphereAdjZenith;
    private final int mVideoStabilization;

    /**
     * Enum constructor.
     *
     * @param topBottomCorrection {@link #toString()}
     * @param sphereAdjZenith     {@link #getSphereAdjZenith()}
     * @param videoStabilization  {@link #getVideoStabilization()}
     */
    VideoTopBottomCorrection(String topBottomCorrection, int sphereAdjZenith,
                             int videoStabilization) {
        this.mTopBottomCorrection = topBottomCorrection;
        this.mSphereAdjZenith = sphereAdjZenith;
        this.mVideoStabilization = videoStabilization;
    }

    /**
     * Method for getting VideoTopBottomCorrection as enum.
     *
     * @param videoTopBottomCorrection VideoTopBottomCorrection json value.
     * @return Enum of VideoTopBottomCorrection
     */
    public static VideoTopBottomCorrection getValue(String videoTopBottomCorrection) {
        // The match is exact and case-sensitive, so "apply" does not match "Apply". An unknown or
        // null value returns null.
        for (VideoTopBottomCorrection mode : values()) {
            if (mode.toString().equals(videoTopBottomCorrection)) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Get supported VideoTopBottomCorrection.
     *
     * @return List of VideoTopBottomCorrection JSON value.
     */
    public static List<String> getSupport() {
        List<String> list = new ArrayList<String>();
        for (VideoTopBottomCorrection mode : values()) {
            // This mode can still be parsed from JSON but is not advertised as supported.
            if (mode != APPLY_WITHOUT_YAW_CORRECTION) {
                list.add(mode.toString());
            }
        }
        return list;
    }

    /**
     * Get json value of VideoTopBottomCorrection.
     *
     * @return String value
     */
    public String toString() {
        return mTopBottomCorrection;
    }

    /**
     * Get value of mSphereAdjZenith.
     *
     * @return Short value of sphereAdjZenith
     * @see #mSphereAdjZenith
     */
    public short getSphereAdjZenith() {
        return (short) mSphereAdjZenith;
    }

    /**
     * Get value of mVideoStabilization.
     *
     * @return Short value of mVideoStabilization
     * @see #mVideoStabilization
     */
    public short getVideoStabilization() {
        return (short) mVideoStabilization;
    }

}

package com.galvitro.providerlibrary.common.values;

import java.util.ArrayList;
import java.util.List;

/**
 * ProjectionType's enum.
 */
public enum ProjectionType {
    /**
     * The string is the JSON value matched in getValue; the int is returned as a short by
     * getSphereType.
     */
    EQUIRECTANGULAR("Equirectangular", 1),
    DUAL_FISHEYE("Dual-Fisheye", 2),
    ;

    private final String mProjectionType;
    private final int mSphereType;

    /**
     * Enum constructor.
     *
     * @param projectionType {@link #toString()}
     * @param sphereType     {@link #getSphereType()}
     */
    ProjectionType(String projectionType, int sphereType) {
        this.mProjectionType = projectionType;
        this.mSphereType = sphereType;
    }

    /**
     * Method for getting Projection Type as enum.
     *
     * @param projectionType Projection Type json value.
     * @return Enum of ProjectionType
     */
    public static ProjectionType getValue(String projectionType) {
        // The match is exact and case-sensitive. An unknown or null string returns null.
        for (ProjectionType mode : values()) {
            if (mode.toString().equals(projectionType)) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Get supported Projection Type.
     *
     * @return List of Projection Type JSON value.
     */
    public static List<String> getSupport() {
        List<String> list = new ArrayList<String>();
        for (ProjectionType mode : values()) {
            // DUAL_FISHEYE can still be parsed by getValue but is not advertised as supported.
            if (mode != DUAL_FISHEYE) {
                list.add(mode.toString());
            }
        }
        return list;
    }

    /**
     * Get json value of Projection Type.
     *
     * @return String value
     */
    public String toString() {
        return mProjectionType;
    }

    /**
     * Get value of sphereType.
     *
     * @return Short value of sphereType
     * @see #mSphereType
     */
    public short getSphereType() {
        // The narrowing cast keeps the value, since both stored values fit in a short.
        return (short) mSphereType;
    }

}

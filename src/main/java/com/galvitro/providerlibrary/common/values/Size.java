package com.galvitro.providerlibrary.common.values;

import java.util.ArrayList;
import java.util.List;

/**
 * Size's enum.
 */
public enum Size {
    /**
     * Each string must be in the form "<width>x<height>", because getWidth and getHeight split it
     * on "x".
     */
    FORMAT_7K("6720x3360"),
    FORMAT_5K("5376x2688"),
    FORMAT_4K("3840x1920"),
    FORMAT_2K("1920x960"),
    ;

    private final String mSize;

    Size(String mSize) {
        this.mSize = mSize;
    }

    /**
     * Method for getting Size as enum.
     *
     * @param size Size json value.
     * @return Enum of Size
     */
    public static Size getValue(String size) {
        for (Size mode : values()) {
            if (mode.toString().equals(size)) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Get json value of Size.
     *
     * @return String value
     */
    public String toString() {
        return mSize;
    }

    /**
     * Get value of Size.
     *
     * @return Integer value of Size
     */
    public int getWidth() {
        // Parses the part before "x", so "3840x1920" gives 3840. The string is parsed again on
        // every call.
        return Integer.valueOf(mSize.split("x")[0]);
    }

    /**
     * Get value of Size.
     *
     * @return Integer value of Size
     */
    public int getHeight() {
        // Parses the part after "x", so "3840x1920" gives 1920.
        return Integer.valueOf(mSize.split("x")[1]);
    }

    /**
     * Get supported Size.
     *
     * @return List of Size JSON value.
     */
    public static List<String> getSupport() {
        List<String> list = new ArrayList<String>();
        for (Size size : values()) {
            // Only the 4K and 2K strings are advertised as supported, while getValue still accepts
            // all four.
            if (size != FORMAT_5K && size != FORMAT_7K) {
                list.add(size.toString());
            }
        }
        return list;
    }

}

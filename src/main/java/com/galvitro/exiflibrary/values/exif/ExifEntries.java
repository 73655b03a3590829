/*
 * Holds a date-time string and an image width and height, set once by the constructor and returned
 * by getters with no validation.
 */
package com.galvitro.exiflibrary.values.exif;

public class ExifEntries {
    private String mDateTime;
    private int mWidth;
    private int mHeight;

    public ExifEntries(String dateTime, int width, int height) {
        mDateTime = dateTime;
        mWidth = width;
        mHeight = height;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}

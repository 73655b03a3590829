package com.galvitro.providerlibrary.common.values;

import com.galvitro.thetalibrary.objects.PreviewFormatObject;

import java.util.ArrayList;
import java.util.List;

/**
 * PreviewFormat's enum.
 */
public enum PreviewFormat {
    /**
     * Constants are scanned in declaration order, so where two share a width and height,
     * getValue(width, height) returns the one declared first. For example, 1024x512 resolves to
     * the 30 fps entry, not the 8 fps one.
     */
    PREVIEW_1920_960_8(1920, 960, 8,
            "RicStillPreview1920", "RicMoviePreview1920"),
    PREVIEW_1024_512_30(1024, 512, 30,
            "RicStillPreview1024", "RicMoviePreview1024"),
    /**
     * Shares its still and movie index strings with the 30 fps entry; only the framerate field
     * tells the two apart.
     */
    PREVIEW_1024_512_8(1024, 512, 8,
            "RicStillPreview1024", "RicMoviePreview1024"),
    PREVIEW_640_320_30(640, 320, 30,
            "RicStillPreview640", "RicMoviePreview640"),
    PREVIEW_640_320_8(640, 320, 8,
            "RicStillPreview640", "RicMoviePreview640"),
    /**
     * Still listed so the lookups can resolve it, but getSupport leaves it out.
     */
    PREVIEW_5376_2688_2(5376, 2688, 2,
            "RicStillPreview5376", "RicMoviePreview5376"),
    PREVIEW_3840_1920_2(3840, 1920, 2,
            "RicStillPreview3840", "RicMoviePreview3840"),
    PREVIEW_6720_3360_2(6720, 3360, 2,
            "RicStillPreview6720", "RicMoviePreview6720"),
    ;

    private final int mWidth;
    private final int mHeight;
    private final int mFramerate;
    private final String mPreviewFormatStillIndex;
    private final String mPreviewFormatMovieIndex;

    /**
     * Enum constructor.
     *
     * @param width                    {@link #getWidth()}
     * @param height                   {@link #getHeight()}
     * @param framerate                {@link #getFramerate()}
     * @param previewFormatStillIndex particular RICOH value for still case
     * @param previewFormatMovieIndex particular RICOH value for movie case
     */
    PreviewFormat(int width, int height, int framerate, String previewFormatStillIndex,
                  String previewFormatMovieIndex) {
        this.mWidth = width;
        this.mHeight = height;
        this.mFramerate = framerate;
        this.mPreviewFormatStillIndex = previewFormatStillIndex;
        this.mPreviewFormatMovieIndex = previewFormatMovieIndex;
    }

    /**
     * Method for checking whether there is same PreviewFormat as enum.
     *
     * @param previewFormatObject PreviewFormatObject entry value.
     * @return When match (true)
     */
    public static boolean hasValue(PreviewFormatObject previewFormatObject) {
        // Width, height and framerate must all match. A null previewFormatObject throws
        // NullPointerException rather than returning false.
        for (PreviewFormat previewFormat : values()) {
            if (previewFormat.getWidth() == previewFormatObject.getWidth() && previewFormat
                    .getHeight() == previewFormatObject.getHeight() && previewFormat
                    .getFramerate() == previewFormatObject.getFramerate()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method for getting PreviewFormat as enum.
     *
     * @param previewFormatObject PreviewFormatObject entry value.
     * @return Enum of PreviewFormat
     */
    public static PreviewFormat getValue(PreviewFormatObject previewFormatObject) {
        // Uses the same three-field match as hasValue and returns null when nothing matches, so
        // callers must check for null.
        for (PreviewFormat previewFormat : values()) {
            if (previewFormat.getWidth() == previewFormatObject.getWidth() && previewFormat
                    .getHeight() == previewFormatObject.getHeight() && previewFormat
                    .getFramerate() == previewFormatObject.getFramerate()) {
                return previewFormat;
            }
        }
        return null;
    }

    /**
     * Get PreviewFormat by width and height.
     *
     * @param width  {@link #getWidth()}
     * @param height {@link #getHeight()}
     * @return Enum of PreviewFormat
     */
    public static PreviewFormat getValue(int width, int height) {
        // Ignores framerate and returns the first constant in declaration order with this size.
        // For 640x320 that is PREVIEW_640_320_30.
        for (PreviewFormat previewFormat : values()) {
            if (previewFormat.getWidth() == width && previewFormat.getHeight() == height) {
                return previewFormat;
            }
        }
        return null;
    }

    /**
     * Get supported preview format.
     *
     * @return PreviewFormatObjects of supported preview format.
     */
    public static List<PreviewFormatObject> getSupport() {
        List<PreviewFormatObject> list = new ArrayList<PreviewFormatObject>();
        for (PreviewFormat previewFormat : values()) {
            // Only the 5376x2688 and 3840x1920 entries are left out, so 6720x3360 is still
            // advertised as supported.
            if (previewFormat != PREVIEW_5376_2688_2) {
                if (previewFormat != PREVIEW_3840_1920_2) {
                    list.add(new PreviewFormatObject(previewFormat.getWidth(), previewFormat.getHeight(), previewFormat.getFramerate()));
                }
            }
        }
        return list;
    }

    /**
     * Get the string value for still in particular RICOH process.
     *
     * @return String value
     */
    public String getStillIndexValue() {
        return mPreviewFormatStillIndex;
    }

    /**
     * Get the string value for movie in particular RICOH process.
     *
     * @return String value
     */
    public String getMovieIndexValue() {
        return mPreviewFormatMovieIndex;
    }

    /**
     * Get width.
     *
     * @return width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Get height.
     *
     * @return height
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Get framerate.
     *
     * @return framerate
     */
    public int getFramerate() {
        return mFramerate;
    }

}

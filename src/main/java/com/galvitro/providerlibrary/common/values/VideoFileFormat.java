/*
 * Maps a requested video file format (container type, width, height, codec string) to one of six
 * fixed MP4 entries, each carrying a BLE number and a starting bit rate. Lookups scan values() in
 * declaration order and return the first match, or null or false when none matches.
 * getValue(FileFormatObject) also writes a frame rate and bit rate into the matched constant. Enum
 * constants are single shared instances, so getBitRate, getFrameRate and getBitRateSize report
 * whatever the latest such lookup set for that constant. isSupport goes through that same lookup,
 * so it updates these values too. getFrameRate returns 0 until a lookup has set it.
 */
package com.galvitro.providerlibrary.common.values;

import com.galvitro.providerlibrary.common.objects.FileFormatObject;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoFileFormat's enum.
 */
public enum VideoFileFormat {
    /**
     * The last argument seeds mBitRate; getValue(FileFormatObject) may later overwrite it.
     */
    MP4_3840_1920_264("mp4", 1, 3840, 1920, Codec.H264, 56000000),
    MP4_3840_1920_265("mp4", 2, 3840, 1920, Codec.H265, 32000000),
    MP4_1920_960_264("mp4", 3, 1920, 960, Codec.H264, 16000000),
    MP4_1920_960_265("mp4", 4, 1920, 960, Codec.H265, 8000000),
    MP4_5376_2688_265("mp4", 5, 5376, 2688, Codec.H265, 240000000),
    MP4_6720_3360_265("mp4", 8, 6720, 3360, Codec.H265, 150000000),
    ;

    /**
     * Added to every entry's video bit rate in getBitRateSize.
     */
    private static final int AUDIO_BITRATE = 3000000;
    /**
     * Added in getBitRateSize only for the 5376x2688 and 6720x3360 entries.
     */
    private static final int CAMM_BITRATE = 76800;

    /**
     * Defaults applied when a request names no bit rate. The four non-5K/7K values equal the
     * constructor arguments, and the 15 fps 5K value equals the 5K entry's constructor argument.
     */
    private static final int MP4_1920_960_264_BITRATE = 16000000;
    private static final int MP4_1920_960_265_BITRATE = 8000000;
    private static final int MP4_3840_1920_264_BITRATE = 56000000;
    private static final int MP4_3840_1920_265_BITRATE = 32000000;
    private static final int MP4_5376_2688_265_1FPS_BITRATE = 16000000;
    private static final int MP4_5376_2688_265_5FPS_BITRATE = 80000000;
    private static final int MP4_5376_2688_265_15FPS_BITRATE = 240000000;
    private static final int MP4_6720_3360_265_1FPS_BITRATE = 30000000;
    private static final int MP4_6720_3360_265_5FPS_BITRATE = 150000000;

    /**
     * Frame rate forced on every entry other than the 5K and 7K ones, whatever the request says.
     */
    private static final int VIDEO_FRAME_RATE = 30;

    /**
     * 5K fallback when the requested frame rate is absent or is not 1, 5 or 15.
     */
    private static final int VIDEO_5K_FRAME_RATE = 15;

    /**
     * 7K fallback, used only when the request has no frame rate at all.
     */
    private static final int VIDEO_7K_FRAME_RATE = 1;

    private final String mType;
    private final int mTypeBle;
    private final int mWidth;
    private final int mHeight;
    private final String mCodec;
    /**
     * Not final, so the setters can change it; the change is seen through every reference to this
     * constant.
     */
    private int mBitRate;
    /**
     * No constructor value, so it stays 0 until setFrameRate runs.
     */
    private int mFrameRate;

    VideoFileFormat(String type, int typeBle, int width, int height, Codec codec, int bitRate) {
        this.mType = type;
        this.mTypeBle = typeBle;
        this.mWidth = width;
        this.mHeight = height;
        // Stores the codec's string form; every codec comparison in this enum is therefore a
        // string equals.
        this.mCodec = codec.toString();
        this.mBitRate = bitRate;
    }

    /**
     * Method for checking whether there is same VideoFileFormat as enum.
     *
     * @param fileFormatObject entry value.
     * @return When match (true)
     */
    public static boolean hasValue(FileFormatObject fileFormatObject) {
        for (VideoFileFormat videoFileFormat : values()) {
            // Compares only type, size and codec; bit rate and frame rate in the request do not
            // affect the result.
            if (videoFileFormat.getType().equals(fileFormatObject.getType())
                    && videoFileFormat.getWidth() == fileFormatObject.getWidth()
                    && videoFileFormat.getHeight() == fileFormatObject.getHeight()
                    && videoFileFormat.getCodec().equals(fileFormatObject.getCodec())
                    ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get VideoFileFormat by BLE value.
     *
     * @param bleValue {@link #getBleValue()}
     * @return Enum of VideoFileFormat
     */
    public static VideoFileFormat getValue(int bleValue) {
        for (VideoFileFormat fileFormat : values()) {
            // BLE numbers are 1 to 5 and 8; any other number, such as 6, returns null.
            if (fileFormat.getBleValue() == bleValue) {
                return fileFormat;
            }
        }
        return null;
    }

    /**
     * Get VideoFileFormat that meets the criteria.
     *
     * @param fileFormatObject {@link com.galvitro.providerlibrary.common.objects.FileFormatObject}
     * @return Enum of VideoFileFormat
     */
    public static VideoFileFormat getValue(FileFormatObject fileFormatObject) {
        for (VideoFileFormat videoFileFormat : values()) {
            // Same match rule as hasValue, but here a match also updates this constant's frame and
            // bit rate before it is returned.
            if (videoFileFormat.getType().equals(fileFormatObject.getType())
                    && videoFileFormat.getWidth() == fileFormatObject.getWidth()
                    && videoFileFormat.getHeight() == fileFormatObject.getHeight()
                    && videoFileFormat.getCodec().equals(fileFormatObject.getCodec())
                    ) {
                // A bit rate given in the request is copied as is, truncated by intValue, in each
                // branch that accepts the request's frame rate.
                Number bitRate = fileFormatObject.getBitRate();
                if (videoFileFormat == MP4_5376_2688_265) {
                    Number frameRate = fileFormatObject.getFrameRate();
                    // The 5K entry accepts only 1, 5 or 15 fps. For example, 5 fps with no bit
                    // rate sets 5 fps and 80000000; 5 fps with bit rate 50000000 keeps 50000000.
                    if (frameRate != null
                            && (frameRate.intValue() == 1 ||
                            frameRate.intValue() == 5 ||
                            frameRate.intValue() == 15)) {
                        videoFileFormat.setFrameRate(frameRate.intValue());
                        if (bitRate == null) {
                            if (frameRate.intValue() == 1) {
                                videoFileFormat.setBitRate(MP4_5376_2688_265_1FPS_BITRATE);
                            } else if (frameRate.intValue() == 5) {
                                videoFileFormat.setBitRate(MP4_5376_2688_265_5FPS_BITRATE);
                            } else {
                                videoFileFormat.setBitRate(MP4_5376_2688_265_15FPS_BITRATE);
                            }
                        } else {
                            videoFileFormat.setBitRate(bitRate.intValue());
                        }
                    } else {
                        // Absent or unlisted frame rate, such as 30: 15 fps and 240000000 are
                        // forced, and any requested bit rate is ignored.
                        videoFileFormat.setFrameRate(VIDEO_5K_FRAME_RATE);
                        videoFileFormat.setBitRate(MP4_5376_2688_265_15FPS_BITRATE);
                    }
                } else if (videoFileFormat == MP4_6720_3360_265) {
                    Number frameRate = fileFormatObject.getFrameRate();
                    // Unlike the 5K branch, a non-null but unlisted frame rate reaches no setter.
                    if (frameRate != null) {
                        // Other frame rates leave the current settings unchanged
                        if (frameRate.intValue() == 1 ||
                                frameRate.intValue() == 5) {
                            videoFileFormat.setFrameRate(frameRate.intValue());
                            if (fileFormatObject.getBitRate() == null) {
                                if (frameRate.intValue() == 1) {
                                    videoFileFormat.setBitRate(MP4_6720_3360_265_1FPS_BITRATE);
                                } else if (frameRate.intValue() == 5) {
                                    videoFileFormat.setBitRate(MP4_6720_3360_265_5FPS_BITRATE);
                                }
                            } else {
                                videoFileFormat.setBitRate(bitRate.intValue());
                            }
                        }
                    } else {
                        // No frame rate at all: 1 fps and 30000000, ignoring any requested bit
                        // rate.
                        videoFileFormat.setFrameRate(VIDEO_7K_FRAME_RATE);
                        videoFileFormat.setBitRate(MP4_6720_3360_265_1FPS_BITRATE);
                    }
                } else {
                    // Frame rate is fixed at 30 for the 1920x960 and 3840x1920 entries.
                    videoFileFormat.setFrameRate(VIDEO_FRAME_RATE);
                    if (bitRate == null) {
                        // Needed because an earlier call may have stored a requested bit rate in
                        // this shared constant; this restores the entry's default.
                        setDefaultVideoBitRate(videoFileFormat);
                    } else {
                        videoFileFormat.setBitRate(bitRate.intValue());
                    }
                }
                return videoFileFormat;
            }
        }
        return null;
    }

    private static void setDefaultVideoBitRate(VideoFileFormat videoFileFormat) {
        // Only the four non-5K/7K entries are handled; the 5K and 7K entries go through their own
        // branches and never reach this method.
        switch (videoFileFormat) {
            case MP4_3840_1920_264:
                videoFileFormat.setBitRate(MP4_3840_1920_264_BITRATE);
                break;
            case MP4_3840_1920_265:
                videoFileFormat.setBitRate(MP4_3840_1920_265_BITRATE);
                break;
            case MP4_1920_960_264:
                videoFileFormat.setBitRate(MP4_1920_960_264_BITRATE);
                break;
            case MP4_1920_960_265:
                videoFileFormat.setBitRate(MP4_1920_960_265_BITRATE);
                break;
            default:
                break;
        }
    }

    /**
     * Get VideoFileFormat that meets the criteria.
     *
     * @param size  {@link Size}
     * @param codec {@link com.galvitro.providerlibrary.common.values.Codec}
     * @return Enum of VideoFileFormat
     */
    public static VideoFileFormat getValue(Size size, Codec codec) {
        for (VideoFileFormat videoFileFormat : values()) {
            // Width and height come from parsing the Size string. Combinations with no entry
            // return null, for example FORMAT_5K with H264, since the 5376x2688 entry is H.265
            // only.
            if (videoFileFormat.getWidth() == size.getWidth()
                    && videoFileFormat.getHeight() == size.getHeight()
                    && videoFileFormat.getCodec().equals(codec.toString())
                    ) {
                return videoFileFormat;
            }
        }
        return null;
    }

    /**
     * Check whether VideoFileFormat is 5K or 7K.
     *
     * @param fileFormatObject {@link com.galvitro.providerlibrary.common.objects.FileFormatObject}
     * @return When it 5K or 7K (true)
     */
    public static boolean is5K(FileFormatObject fileFormatObject) {
        // Compares only width and height, so a type or codec the enum lacks still returns true at
        // these sizes. Both the 5376x2688 and 6720x3360 sizes count.
        if (fileFormatObject.getWidth() == MP4_5376_2688_265.getWidth() && fileFormatObject
                .getHeight() == MP4_5376_2688_265.getHeight()) {
            return true;
        }
        if (fileFormatObject.getWidth() == MP4_6720_3360_265.getWidth() && fileFormatObject
                .getHeight() == MP4_6720_3360_265.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Check whether VideoFileFormat is support.
     *
     * @param fileFormatObject {@link com.galvitro.providerlibrary.common.objects.FileFormatObject}
     * @return When it support (true)
     */
    public static boolean isSupport(FileFormatObject fileFormatObject) {
        // Also updates the matched constant's frame and bit rate as a side effect of the lookup.
        VideoFileFormat videoFileFormat = getValue(fileFormatObject);
        // Only the two H.264 entries count as supported; H.265 entries and unmatched requests
        // return false.
        if (videoFileFormat == MP4_3840_1920_264) {
            return true;
        }
        if (videoFileFormat == MP4_1920_960_264) {
            return true;
        }
        return false;
    }

    /**
     * Get supported VideoFileFormat.
     *
     * @return FileFormatObjects of supported VideoFileFormat
     */
    public static List<FileFormatObject> getSupport() {
        List<FileFormatObject> list = new ArrayList<FileFormatObject>();
        for (VideoFileFormat videoFileFormat : values()) {
            // Keeps entries whose codec string resolves to H264 through Codec.getValue, so the
            // result lists the same two entries that isSupport accepts.
            if (Codec.getValue(videoFileFormat.getCodec()) == Codec.H264) {
                list.add(new FileFormatObject(videoFileFormat));
            }
        }
        return list;
    }

    /**
     * Get type of VideoFileFormat.
     *
     * @return String value
     */
    public String getType() {
        return mType;
    }

    /**
     * Get BLE value.
     *
     * @return BLE value
     */
    public int getBleValue() {
        return mTypeBle;
    }

    /**
     * Get width of VideoFileFormat.
     *
     * @return width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Get height of VideoFileFormat.
     *
     * @return height
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Get Codec of VideoFileFormat.
     *
     * @return String value
     */
    public String getCodec() {
        return mCodec;
    }

    /**
     * Get bit rate of VideoFileFormat.
     *
     * @return bit rate
     */
    public int getBitRate() {
        return mBitRate;
    }

    /**
     * Set bit rate of VideoFileFormat.
     *
     * @param bitRate bit rate
     */
    public void setBitRate(int bitRate) {
        this.mBitRate = bitRate;
    }

    /**
     * Get bit rate size for mp4 metadata
     * include audio, maybe camm.
     *
     * @return bit rate
     */
    public int getBitRateSize() {
        // Example: 1920x960 H.264 at its default gives 16000000 + 3000000 = 19000000. 5K at 15 fps
        // gives 240000000 + 3000000 + 76800 = 243076800, which still fits in an int.
        int bitRate = mBitRate + AUDIO_BITRATE;
        if (this == MP4_5376_2688_265 || this == MP4_6720_3360_265) {
            bitRate = bitRate + CAMM_BITRATE;
        }
        return bitRate;
    }

    /**
     * Get frame rate of VideoFileFormat.
     *
     * @return frame rate
     */
    public int getFrameRate() {
        return mFrameRate;
    }

    /**
     * Set frame rate of VideoFileFormat.
     *
     * @param frameRate frame rate
     */
    public void setFrameRate(int frameRate) {
        // No range check; any int is stored, and it is visible to every holder of this constant.
        this.mFrameRate = frameRate;
    }

}

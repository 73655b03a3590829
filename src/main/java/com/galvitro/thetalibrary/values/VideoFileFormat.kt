/*
 * Lists the video formats the app knows and converts between them, the camera's FileFormatObject
 * and the text shown in settings. getFromValue maps a camera value to an entry, size and
 * getFromSize map an entry to its label and back, and getDisplays picks the labels offered for the
 * connected camera using ThetaObject's connection checks.
 */
package com.galvitro.thetalibrary.values

import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.FileFormatObject

/**
 * Video file formats. An entry with a frame rate is one of the 5.7K-capable camera's formats, the
 * others carry none; codec is null only for the older cameras' 1920x1080.
 */
enum class VideoFileFormat(
    val type: FileFormatType,
    val width: Int,
    val height: Int,
    val _codec: Codec?,
    val frameRate: Int?,
    private val simpleSize: String
) {
    /**
     * Its codec is null, so getFromValue matches this entry only when the camera's
     * FileFormatObject has a null codec too.
     */
    MP4_1920_1080(FileFormatType.VIDEO, 1920, 1080, null, null, "FHD"),
    MP4_1920_960_264(FileFormatType.VIDEO, 1920, 960, Codec.H264, null, "2K"),
    MP4_3840_1920_264(FileFormatType.VIDEO, 3840, 1920, Codec.H264, null, "4K"),
    MP4_1920_960_264_30(FileFormatType.VIDEO, 1920, 960, Codec.H264, 30, "2K"),
    MP4_3840_1920_264_30(FileFormatType.VIDEO, 3840, 1920, Codec.H264, 30, "4K"),
    MP4_3840_1920_264_60(FileFormatType.VIDEO, 3840, 1920, Codec.H264, 60, "4K"),
    MP4_5760_2880_264_30(FileFormatType.VIDEO, 5760, 2880, Codec.H264, 30, "5.7K"),
    MP4_7680_3840_264_2(FileFormatType.VIDEO, 7680, 3840, Codec.H264, 2, "8K"),
    MP4_7680_3840_264_10(FileFormatType.VIDEO, 7680, 3840, Codec.H264, 10, "8K");

    /**
     * The label and list value in settings: "WIDTHxHEIGHT", followed by the frame rate when the
     * format has one, e.g. "3840x1920" or "3840x1920 60fps".
     */
    val size: String
        get() = "${width}x${height}" + (frameRate?.let { " ${it}fps" } ?: "")

    /**
     * The short label shown while shooting, e.g. "4K".
     */
    fun getSimpleSize(): String = simpleSize

    companion object {
        /**
         * Matches type, width, height, codec and frame rate together; null when no entry fits.
         */
        fun getFromValue(fileFormat: FileFormatObject): VideoFileFormat? =
            values().find {
                // All five fields must match: 3840x1920 with the H264 codec and no frame rate
                // picks MP4_3840_1920_264, and the same values with 60 pick MP4_3840_1920_264_60.
                it.type.value == fileFormat.type && it.width == fileFormat.width &&
                        it.height == fileFormat.height && it._codec?.value == fileFormat.codec &&
                        it.frameRate == fileFormat.frameRate
            }

        /**
         * Each size string is unique among the entries, so "3840x1920 60fps" gives
         * MP4_3840_1920_264_60, "3840x1920" gives MP4_3840_1920_264, and any other text gives
         * null.
         */
        fun getFromSize(size: String): VideoFileFormat? = values().find { it.size == size }

        /**
         * The sizes the connected camera records, in declaration order: the frame-rate formats on
         * a 5.7K-capable camera, 1920x1080 on an OSC1 connection, else 3840x1920 and 1920x960.
         */
        fun getDisplays(): List<String> =
            values().filter {
                when {
                    // This case is checked first, so a 5.7K-capable camera gets all six frame-rate
                    // entries whatever else holds.
                    ThetaObject.canUse5point7k() -> it.frameRate != null
                    // An OSC1 connection gets only the one 1920x1080 entry.
                    ThetaObject.isConnectedOSC1() -> it == MP4_1920_1080
                    else -> it == MP4_1920_960_264 || it == MP4_3840_1920_264
                }
            }.map { it.size }

        /**
         * Formats wider than 4K cannot be recorded while the camera runs without its battery.
         */
        fun isNeedShowAlertFormatSize(videoFileFormat: VideoFileFormat): Boolean =
            videoFileFormat.width > MP4_3840_1920_264.width

        /**
         * True when a frame-rate format has this width and frame rate; a camera file listed with
         * another frame rate, or none, is not one the app records.
         */
        fun isNeedListFileFrameRate(width: Int, frameRate: Int?): Boolean =
            values().any { it.frameRate != null && it.width == width && it.frameRate == frameRate }
    }
}

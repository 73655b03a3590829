package com.galvitro.thetalibrary.values

/**
 * Codec for video recording
 */
enum class Codec(val value: String, val display: String) {
    /**
     * value is the full codec name; display is the short label.
     */
    H264("H.264/MPEG-4 AVC", "H.264"),
    H265("H.265/HEVC", "H.265");
}

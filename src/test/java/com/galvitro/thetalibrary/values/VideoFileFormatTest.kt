/*
 * Checks how VideoFileFormat picks an entry from a camera-reported FileFormatObject and maps a
 * settings size string back to its entry. It also checks which frame rates are listed and which
 * formats raise an alert.
 */
package com.galvitro.thetalibrary.values

import com.galvitro.thetalibrary.objects.FileFormatObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The video format the camera reports selects the settings entry, the bitrate and the file filter. */
class VideoFileFormatTest {

    private val h264 = Codec.H264.value

    @Test
    fun cameraFormatMatchesOnCodecAndFrameRate() {
        // Type, width, height, codec and frame rate all take part. The same 3840x1920 H.264 format
        // gives the plain entry without a frame rate and the _60 entry with 60.
        assertEquals(VideoFileFormat.MP4_3840_1920_264, VideoFileFormat.getFromValue(FileFormatObject("mp4", 3840, 1920, h264)))
        assertEquals(VideoFileFormat.MP4_3840_1920_264_60,
            VideoFileFormat.getFromValue(FileFormatObject("mp4", 3840, 1920, h264, frameRate = 60)))
        // 1920x1080 matches even with no codec.
        assertEquals(VideoFileFormat.MP4_1920_1080, VideoFileFormat.getFromValue(FileFormatObject("mp4", 1920, 1080)))
        // no codec: the callers fill in H.264 or fall back themselves
        assertNull(VideoFileFormat.getFromValue(FileFormatObject("mp4", 3840, 1920)))
        assertNull(VideoFileFormat.getFromValue(FileFormatObject("jpeg", 3840, 1920, h264)))
    }

    @Test
    fun settingsValueLeadsBackToItsFormat() {
        // Every entry's size must lead back to that entry, so no two entries may share a size
        // string.
        VideoFileFormat.values().forEach { assertEquals(it, VideoFileFormat.getFromSize(it.size)) }
        assertEquals(56_000_000, Bitrate.FINE.toBitrate(VideoFileFormat.getFromSize("3840x1920")!!))
    }

    @Test
    fun listedFilesAreKeptOnlyWithARecordableFrameRate() {
        assertTrue(VideoFileFormat.isNeedListFileFrameRate(5760, 30))
        assertFalse(VideoFileFormat.isNeedListFileFrameRate(5760, 60))
        // A missing frame rate is not listable for 3840.
        assertFalse(VideoFileFormat.isNeedListFileFrameRate(3840, null))
        assertTrue(VideoFileFormat.isNeedShowAlertFormatSize(VideoFileFormat.MP4_7680_3840_264_10))
        assertFalse(VideoFileFormat.isNeedShowAlertFormatSize(VideoFileFormat.MP4_3840_1920_264_60))
    }
}

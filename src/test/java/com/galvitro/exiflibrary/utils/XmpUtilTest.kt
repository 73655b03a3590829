/*
 * Writes a known Xmp into a marker-only JPEG with XmpUtil.updateXmp, reads it back from the file
 * with getXmp and expects an equal object; a JPEG with no XMP must read back as null. The text
 * written comes from decodeToString, so the round trip covers both the string form and its
 * placement in the file.
 */
package com.galvitro.exiflibrary.utils

import android.app.Application
import com.galvitro.exiflibrary.objects.Xmp
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The GPano XMP the app writes into a photo is read back with the same values. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class XmpUtilTest {

    @get:Rule
    val folder = TemporaryFolder()

    /** A JPEG with only its markers: start of image, a JFIF header, start of scan, end of image. */
    private val bareJpeg = byteArrayOf(
        0xFF.toByte(), 0xD8.toByte(),
        0xFF.toByte(), 0xE0.toByte(), 0x00, 0x10, 0x4A, 0x46, 0x49, 0x46, 0x00, 0x01, 0x01, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x00,
        0xFF.toByte(), 0xDA.toByte(), 0x00, 0x02,
        0xFF.toByte(), 0xD9.toByte(),
    )

    @Test
    fun writtenXmpIsReadBack() {
        // Sets several GPano fields, including negative and fractional angles, so each has to come
        // back unchanged.
        val xmp = Xmp(
            projectionType = "equirectangular",
            usePanoramaViewer = true,
            croppedAreaImageWidthPixels = 5376,
            fullPanoWidthPixels = 5376,
            posePitchDegrees = -1.5,
            initialHeadDegrees = 30.0,
            initialPitchDegrees = -10.0,
            initialHorizontalFovDegrees = 70.0,
        )
        val file = File(folder.root, "xmp.jpg")
        // use closes the output before the file is read back.
        FileOutputStream(file).use {
            XmpUtil.updateXmp(ByteArrayInputStream(bareJpeg), it, XmpUtil.decodeToString(xmp, "1.0"))
        }

        val read = file.inputStream().use { XmpUtil.getXmp(it, file.name) }
        // Compared with Xmp's equals, so every set field must survive the round trip.
        assertEquals(xmp, read)
    }

    @Test
    fun photoWithoutXmpGivesNull() {
        assertNull(XmpUtil.getXmp(ByteArrayInputStream(bareJpeg), "bare.jpg"))
    }
}

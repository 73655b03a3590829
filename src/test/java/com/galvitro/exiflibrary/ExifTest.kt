/*
 * Builds minimal big-endian Exif data byte by byte and checks that Exif reads tags from it: a
 * whole JPEG written to a temporary file for the primary IFD, and a bare TIFF block given to
 * Exif.parserRmkn for a movie's Exif. tiff lays out its IFDs and string values at fixed offsets,
 * and jpeg wraps that block in an APP1 segment between start-of-image and a minimal scan and end
 * marker.
 */
package com.galvitro.exiflibrary

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.galvitro.exiflibrary.values.IfdType
import com.galvitro.exiflibrary.values.Tag
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Exif reads the IFDs of a JPEG's APP1 segment by their offsets from the TIFF header. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExifTest {

    @get:Rule
    val folder = TemporaryFolder()

    /** Big-endian TIFF: IFD0 with Make and Model (values stored after the IFDs), then an empty IFD1. */
    private fun tiff(make: String, model: String): ByteArray {
        val makeBytes = (make + "\u0000").toByteArray()
        val modelBytes = (model + "\u0000").toByteArray()
        // Offset of the string values: 8-byte header, IFD0's 2-byte count, two 12-byte entries and
        // 4-byte next-IFD offset, then IFD1's count and next offset, 8 + 2 + 24 + 4 + 2 + 4 = 44.
        // Both strings are longer than 4 bytes, so each entry holds an offset, not the value.
        val dataStart = 8 + 2 + 2 * 12 + 4 + 2 + 4
        // ASCII counts include the terminating NUL, and IFD0's next-IFD offset is 38, right after
        // its own entries, where the empty IFD1 sits.
        return ByteBuffer.allocate(dataStart + makeBytes.size + modelBytes.size)
            .put("MM".toByteArray()).putShort(0x2A).putInt(8)
            .putShort(2)
            .putShort(0x010F).putShort(2).putInt(makeBytes.size).putInt(dataStart)
            .putShort(0x0110).putShort(2).putInt(modelBytes.size).putInt(dataStart + makeBytes.size)
            .putInt(8 + 2 + 2 * 12 + 4)
            .putShort(0).putInt(0)
            .put(makeBytes).put(modelBytes)
            .array()
    }

    private fun jpeg(tiff: ByteArray): ByteArray = ByteArrayOutputStream().apply {
        write(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE1.toByte()))
        // The APP1 length counts its own 2 bytes and the 6-byte "Exif\0\0" prefix: with this
        // test's strings the TIFF block is 63 bytes, so the length is 71.
        val length = 2 + 6 + tiff.size
        write(byteArrayOf((length shr 8).toByte(), length.toByte()))
        write("Exif\u0000\u0000".toByteArray())
        write(tiff)
        // Closes the stream with a start-of-scan of length 2 and no data, then end-of-image.
        write(byteArrayOf(0xFF.toByte(), 0xDA.toByte(), 0x00, 0x02, 0xFF.toByte(), 0xD9.toByte()))
    }.toByteArray()

    @Test
    fun primaryIfdStringsAreRead() {
        val file = File(folder.root, "photo.jpg")
        file.writeBytes(jpeg(tiff("Galvitro", "Sphere Z9")))

        val exif = Exif(ApplicationProvider.getApplicationContext(), Uri.fromFile(file), true)

        assertEquals("Galvitro", exif.make)
        assertEquals("Sphere Z9", exif.boxModel)
        // boxModel and model both come from the Model tag here.
        assertEquals("Sphere Z9", exif.model)
    }

    /** A movie's RMKN Exif whose Exif IFD has no MakerNote and no Interop pointer is still read. */
    @Test
    fun rmknWithoutInteropPointerIsParsed() {
        val modelBytes = "Sphere Z9\u0000".toByteArray()
        // IFD0 at 8 holds Model and an Exif IFD pointer (type LONG, value 38) and ends at 38 with
        // next offset 0; the Exif IFD holds only ExifVersion, whose 4 bytes "0231" fit inline, and
        // ends at 38 + 2 + 12 + 4 = 56, where the Model string starts.
        val rmkn = ByteBuffer.allocate(56 + modelBytes.size)
            .put("MM".toByteArray()).putShort(0x2A).putInt(8)
            .putShort(2)
            .putShort(0x0110).putShort(2).putInt(modelBytes.size).putInt(56)
            .putShort(0x8769.toShort()).putShort(4).putInt(1).putInt(38)
            .putInt(0)
            .putShort(1)
            .putShort(0x9000.toShort()).putShort(7).putInt(4).put("0231".toByteArray())
            .putInt(0)
            .put(modelBytes)
            .array()

        // ByteBuffer.wrap is big-endian by default, matching the "MM" header.
        val segment = Exif.parserRmkn(ByteBuffer.wrap(rmkn))

        assertEquals("Sphere Z9", segment.getString(IfdType.PRIMARY, Tag.MODEL))
    }
}

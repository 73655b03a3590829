/*
 * Checks JSON and Bluetooth LE round trips of camera options. The first two tests parse sample
 * camera.getOptions and saved-options JSON with the Moshi instance below, then check single
 * fields. The last two encode an http.entity Options with BleConverter.optionsToBleBody and take
 * the bytes stored under one characteristic's uuid. They decode those bytes with bleBodyToOptions
 * into a fresh Options, so each passes only when encoding and decoding agree for that
 * characteristic.
 */
package com.galvitro.thetalibrary.objects

import com.galvitro.thetalibrary.ble.BleConverter
import com.galvitro.thetalibrary.ble.entity.Characteristic
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** camera.getOptions results and the saved options go through the committed Moshi adapters. */
class OptionsJsonTest {

    // as di/module/JsonModule builds it
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    @Test
    fun cameraOptionsAreReadAndWrittenBack() {
        // The "_unknown" key has no matching property, so parsing succeeds only if unknown keys
        // are skipped.
        val json = """{"captureMode":"image","_colorTemperature":5100,"shutterSpeed":0.004,
            "fileFormat":{"type":"jpeg","width":6720,"height":3360},"remainingSpace":5000000000,
            "_shutterVolumeSupport":{"minShutterVolume":0,"maxShutterVolume":100},"_unknown":1}"""
        val adapter = moshi.adapter(Options::class.java)
        // Asserts that the generated adapter serves Options, not the reflective path of
        // KotlinJsonAdapterFactory.
        assertTrue(adapter.toString().startsWith("GeneratedJsonAdapter(Options)"))

        val options = adapter.fromJson(json)!!

        assertEquals(5100, options._colorTemperature)
        // 5,000,000,000 is above Int.MAX_VALUE (2,147,483,647), so this checks that remainingSpace
        // is read as a Long without overflow.
        assertEquals(5_000_000_000L, options.remainingSpace)
        assertEquals(FileFormatObject("jpeg", 6720, 3360), options.fileFormat)
        assertEquals(100, options._shutterVolumeSupport!!.maxShutterVolume)
        assertNull(options.iso)
        // Writing and re-reading must give an equal object, which relies on Options comparing by
        // value.
        assertEquals(options, adapter.fromJson(adapter.toJson(options)))
    }

    @Test
    fun optionsSavedByAnOlderVersionKeepBothIntervalKeys() {
        val json = """{"captureMode":"interval","_captureInterval":10,"captureNumber":3,"_remainingVideos":7}"""

        // Only the underscored interval key is in the input, so captureInterval stays null while
        // _captureInterval gets 10.
        val migration = moshi.adapter(OptionsMigration::class.java).fromJson(json)!!

        assertEquals(10, migration._captureInterval)
        assertNull(migration.captureInterval)
        assertEquals(3, migration.captureNumber)
        assertEquals(7, migration._remainingVideos)
    }

    @Test
    fun roomPresetIsSentAndReadBackOverBleAsRoom() {
        val chara = Characteristic.PRESET_CHARA_UUID
        // This Options is the http.entity type, not this package's Options. The body map is keyed
        // by characteristic uuid, and `!!` fails the test if the preset characteristic is not
        // written.
        val sent = BleConverter.optionsToBleBody(com.galvitro.thetalibrary.http.entity.Options().setPreset("room"))[chara.uuid]!!.value

        val read = BleConverter.bleBodyToOptions(com.galvitro.thetalibrary.http.entity.Options(), chara, sent)

        assertEquals("room", read.preset)
    }

    @Test
    fun fiveKH265FormatIsSentAndReadBackOverBleAs5376x2688() {
        val chara = Characteristic.FILE_FORMAT_CHARA_UUID
        val format = com.galvitro.thetalibrary.http.entity.FileFormat("mp4", 5376, 2688, "H.265/HEVC")
        val sent = BleConverter.optionsToBleBody(com.galvitro.thetalibrary.http.entity.Options().setFileFormat(format))[chara.uuid]!!.value

        val read = BleConverter.bleBodyToOptions(com.galvitro.thetalibrary.http.entity.Options(), chara, sent).fileFormat

        assertEquals(5376, read.width)
        assertEquals(2688, read.height)
    }
}

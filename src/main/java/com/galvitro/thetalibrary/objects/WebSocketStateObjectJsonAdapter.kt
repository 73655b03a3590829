/*
 * Converts WebSocketStateObject to and from JSON with Moshi, mapping eighteen JSON keys onto
 * nullable properties. fromJson accepts the keys in any order. It looks each one up in the options
 * table, hands its value to one of five shared type adapters, and clears one bit in a mask for
 * each key it sees. If all eighteen keys appeared, it calls the primary constructor. Otherwise it
 * looks up the Kotlin defaults constructor by reflection, caches it in constructorRef, and passes
 * the mask so that absent properties take their declared defaults. toJson writes all eighteen keys
 * in the same order as the options table.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WebSocketStateObjectJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WebSocketStateObject>() {
    /**
     * Caches the reflected defaults constructor across calls. Volatile makes a lookup done on one
     * thread visible to the others, and two threads racing at worst both perform the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<WebSocketStateObject>? = null

    /**
     * The position of each name is the index selectName returns in fromJson. That index picks the
     * when branch and the mask bit, so reordering this list without changing both would store
     * values into the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "batteryLevel", "storageUri", "_storageID", "_captureStatus", "_recordedTime",
        "_recordableTime", "_capturedPictures", "_latestFileUrl", "_batteryState", "_apiVersion",
        "_pluginRunning", "_pluginWebServer", "_function", "_mySettingChanged", "_currentMicrophone",
        "_currentStorage", "_cameraError", "_batteryInsert"
    )

    /**
     * Each adapter is shared by every property of its value type. The trailing string is only the
     * property name Moshi uses in its error messages.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(
        Float::class.javaObjectType, emptySet(),
        "batteryLevel"
    )


    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(),
        "storageUri"
    )


    /**
     * Shared by the three counters _recordedTime, _recordableTime and _capturedPictures.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, emptySet(),
        "recordedTime"
    )


    /**
     * Shared by the four flags _pluginRunning, _pluginWebServer, _mySettingChanged and
     * _batteryInsert.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType, emptySet(),
        "pluginRunning"
    )


    /**
     * Built with Types.newParameterizedType so Moshi resolves the String element type instead of
     * treating the value as a raw List.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java, String::class.java
        ), emptySet(), "cameraError"
    )

    /**
     * The capacity 42 is exactly the length of the result: 21 characters for the prefix, 20 for
     * the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String {
        return StringBuilder(42)
            .append("GeneratedJsonAdapter(").append("WebSocketStateObject").append(')')
            .toString()
    }

    /**
     * A key whose value is JSON null still clears its bit. That property therefore ends up null
     * instead of taking its default, which differs from leaving the key out.
     */
    override fun fromJson(reader: JsonReader): WebSocketStateObject {
        // Each bit cleared in the mask marks a property that was present in the JSON
        var mask0 = -1
        var batteryLevel: Float? = null
        var storageUri: String? = null
        var storageID: String? = null
        var captureStatus: String? = null
        var recordedTime: Int? = null
        var recordableTime: Int? = null
        var capturedPictures: Int? = null
        var latestFileUrl: String? = null
        var batteryState: String? = null
        var apiVersion: String? = null
        var pluginRunning: Boolean? = null
        var pluginWebServer: Boolean? = null
        var function: String? = null
        var mySettingChanged: Boolean? = null
        var currentMicrophone: String? = null
        var currentStorage: String? = null
        var cameraError: List<String>? = null
        var batteryInsert: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the matching index in options, or -1 when the name is not in the table.
            when (reader.selectName(options)) {
                0 -> {
                    batteryLevel = nullableFloatAdapter.fromJson(reader)
                    // 0x1.inv() has every bit set except bit 0, so this clears only the bit for
                    // batteryLevel. Index n always clears bit n.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    storageUri = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    storageID = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    captureStatus = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    recordedTime = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    recordableTime = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    capturedPictures = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    latestFileUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    batteryState = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    apiVersion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    pluginRunning = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    pluginWebServer = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    function = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    mySettingChanged = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    currentMicrophone = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    currentStorage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                16 -> {
                    cameraError = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000.inv()
                }
                17 -> {
                    batteryInsert = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000.inv()
                }
                -1 -> {
                    // Unknown keys are ignored, but both the name and its value must be consumed.
                    // Otherwise the next selectName would land on a value instead of a name.
                    reader.skipName()
                    reader.skipValue()
                }
                else -> {}
            }
        }
        reader.endObject()
        // -262144 equals -1 with the low eighteen bits cleared, meaning every key was seen. For
        // example, if only _cameraError is missing, bit 16 stays set, the mask is -196608, and
        // control falls through to the reflective constructor.
        if (mask0 == -262144) {
            return WebSocketStateObject(
                batteryLevel,
                storageUri,
                storageID,
                captureStatus,
                recordedTime,
                recordableTime,
                capturedPictures,
                latestFileUrl,
                batteryState,
                apiVersion,
                pluginRunning,
                pluginWebServer,
                function,
                mySettingChanged,
                currentMicrophone,
                currentStorage,
                cameraError,
                batteryInsert
            )
        }
        // Missing properties fall back to their defaults through the synthetic constructor
        val localConstructor: Constructor<WebSocketStateObject> = this.constructorRef
            ?: WebSocketStateObject::class.java.getDeclaredConstructor(
                Float::class.javaObjectType, String::class.java, String::class.java, String::class.java,
                Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                String::class.java, String::class.java, String::class.java, Boolean::class.javaObjectType,
                Boolean::class.javaObjectType, String::class.java, Boolean::class.javaObjectType,
                String::class.java, String::class.java, List::class.java, Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The mask fills the trailing int parameter and null fills the marker parameter. For each
        // bit still set, the constructor ignores the value passed in that position and uses the
        // property's default instead.
        return localConstructor.newInstance(
            batteryLevel,
            storageUri,
            storageID,
            captureStatus,
            recordedTime,
            recordableTime,
            capturedPictures,
            latestFileUrl,
            batteryState,
            apiVersion,
            pluginRunning,
            pluginWebServer,
            function,
            mySettingChanged,
            currentMicrophone,
            currentStorage,
            cameraError,
            batteryInsert,
            mask0,
            null
        )
    }

    /**
     * A null value is rejected rather than written. Callers that need to write null must wrap this
     * adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: WebSocketStateObject?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("batteryLevel")
        nullableFloatAdapter.toJson(writer, value_.batteryLevel)
        writer.name("storageUri")
        nullableStringAdapter.toJson(writer, value_.storageUri)
        writer.name("_storageID")
        // The property storageId is written under the key _storageID, the same key fromJson reads
        // at index 2, so a written object reads back into the same field.
        nullableStringAdapter.toJson(writer, value_.storageId)
        writer.name("_captureStatus")
        nullableStringAdapter.toJson(writer, value_.captureStatus)
        writer.name("_recordedTime")
        nullableIntAdapter.toJson(writer, value_.recordedTime)
        writer.name("_recordableTime")
        nullableIntAdapter.toJson(writer, value_.recordableTime)
        writer.name("_capturedPictures")
        nullableIntAdapter.toJson(writer, value_.capturedPictures)
        writer.name("_latestFileUrl")
        nullableStringAdapter.toJson(writer, value_.latestFileUrl)
        writer.name("_batteryState")
        nullableStringAdapter.toJson(writer, value_.batteryState)
        writer.name("_apiVersion")
        nullableStringAdapter.toJson(writer, value_.apiVersion)
        writer.name("_pluginRunning")
        nullableBooleanAdapter.toJson(writer, value_.pluginRunning)
        writer.name("_pluginWebServer")
        nullableBooleanAdapter.toJson(writer, value_.pluginWebServer)
        writer.name("_function")
        nullableStringAdapter.toJson(writer, value_.function)
        writer.name("_mySettingChanged")
        nullableBooleanAdapter.toJson(writer, value_.mySettingChanged)
        writer.name("_currentMicrophone")
        nullableStringAdapter.toJson(writer, value_.currentMicrophone)
        writer.name("_currentStorage")
        nullableStringAdapter.toJson(writer, value_.currentStorage)
        writer.name("_cameraError")
        nullableListOfStringAdapter.toJson(writer, value_.cameraError)
        writer.name("_batteryInsert")
        nullableBooleanAdapter.toJson(writer, value_.batteryInsert)
        writer.endObject()
    }
}

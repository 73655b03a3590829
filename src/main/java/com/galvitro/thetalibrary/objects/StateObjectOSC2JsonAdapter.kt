/*
 * Converts between JSON objects and StateObjectOSC2 with Moshi. fromJson matches each name against
 * options, decodes the value with one of the shared per-type adapters, and records in a bit mask
 * which optional names appeared. After the object closes, it checks the required values and calls
 * either the plain constructor or a defaults constructor found by reflection and cached in
 * constructorRef. toJson writes the same keys in the same order, so its output reads back into the
 * same properties.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StateObjectOSC2JsonAdapter(moshi: Moshi) : JsonAdapter<StateObjectOSC2>() {

    /**
     * A name's position in this list is the index selectName returns. fromJson uses that index
     * both as its when branch and as the mask bit for optional names, so reordering entries must
     * be mirrored in both places and in the mask constant. Only batteryLevel and storageUri lack a
     * leading underscore.
     */
    private val options = JsonReader.Options.of(
        "batteryLevel",
        "storageUri",
        "_storageID",
        "_captureStatus",
        "_recordedTime",
        "_recordableTime",
        "_capturedPictures",
        "_latestFileUrl",
        "_batteryState",
        "_apiVersion",
        "_pluginRunning",
        "_pluginWebServer",
        "_function",
        "_mySettingChanged",
        "_currentMicrophone",
        "_currentStorage",
        "_cameraError",
        "_compositeShootingElapsedTime",
        "_batteryInsert"
    )

    /**
     * Built once from the Moshi passed in and reused on every call, like the other adapters below.
     */
    private val floatAdapter: JsonAdapter<Float> =
        moshi.adapter(Float::class.java, emptySet(), "batteryLevel")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "storageUri")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "captureStatus")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "recordedTime")

    /**
     * Requests the boxed Integer type so a JSON null can be returned as null, unlike intAdapter,
     * which uses the primitive int class.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "capturedPictures")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "pluginRunning")

    /**
     * Builds List<String> at runtime because a class literal cannot carry the type argument.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "cameraError"
    )

    /**
     * Null until the first read that lacks an optional name. Volatile makes a stored reference
     * visible to other threads, so later reads on any thread reuse it without another reflective
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<StateObjectOSC2>? = null

    override fun toString(): String {
        // Capacity 37 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 15
        // for the class name and 1 for the closing parenthesis.
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("StateObjectOSC2").append(')')
        }
    }

    /**
     * Names may arrive in any order, and a name seen twice keeps its last value. The required ones
     * are batteryLevel, _captureStatus, _recordedTime, _recordableTime, _batteryState and
     * _apiVersion. Each throws via Util.unexpectedNull when its value is null and via
     * Util.missingProperty when it is absent. The absence check runs only after endObject, so the
     * whole object is consumed before that error.
     */
    override fun fromJson(reader: JsonReader): StateObjectOSC2 {
        var batteryLevel: Float? = null
        var _captureStatus: String? = null
        var _recordedTime: Int? = null
        var _recordableTime: Int? = null
        var _batteryState: String? = null
        var _apiVersion: String? = null
        var storageUri: String? = null
        var _storageID: String? = null
        var _capturedPictures: Int? = null
        var _latestFileUrl: String? = null
        var _pluginRunning: Boolean? = null
        var _pluginWebServer: Boolean? = null
        var _function: String? = null
        var _mySettingChanged: Boolean? = null
        var _currentMicrophone: String? = null
        var _currentStorage: String? = null
        var _cameraError: List<String>? = null
        var _compositeShootingElapsedTime: Int? = null
        var _batteryInsert: Boolean? = null
        // Starts with all 32 bits set. Each optional name that appears clears the bit at its
        // options index. Bits 0, 3, 4, 5, 8 and 9 (the required names) and all bits above 18 stay
        // set.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader aligned on the next
                    // name, even when the unknown value is a nested object or array.
                    reader.skipValue()
                }
                // A required value that is null throws at once, and no mask bit is touched.
                0 -> {
                    batteryLevel = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "batteryLevel", "batteryLevel", reader
                    )
                }
                // An optional JSON null is stored as null but still clears bit 1, so the value
                // counts as given and no default replaces it.
                1 -> {
                    storageUri = nullableStringAdapter.fromJson(reader)
                    // Not required.
                    mask = mask and (1 shl 1).inv()
                }
                2 -> {
                    _storageID = nullableStringAdapter.fromJson(reader)
                    // Not required.
                    mask = mask and (1 shl 2).inv()
                }
                3 -> {
                    _captureStatus = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "captureStatus", "_captureStatus", reader
                    )
                }
                4 -> {
                    _recordedTime = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "recordedTime", "_recordedTime", reader
                    )
                }
                5 -> {
                    _recordableTime = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "recordableTime", "_recordableTime", reader
                    )
                }
                6 -> {
                    // Read through the boxed adapter, so null is accepted here, while
                    // _recordedTime and _recordableTime reject it.
                    _capturedPictures = nullableIntAdapter.fromJson(reader)
                    // Not required.
                    mask = mask and (1 shl 6).inv()
                }
                7 -> {
                    _latestFileUrl = nullableStringAdapter.fromJson(reader)
                    // Not required.
                    mask = mask and (1 shl 7).inv()
                }
                8 -> {
                    _batteryState = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "batteryState", "_batteryState", reader
                    )
                }
                9 -> {
                    _apiVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "apiVersion", "_apiVersion", reader
                    )
                }
                10 -> {
                    _pluginRunning = nullableBooleanAdapter.fromJson(reader)
                    // Not required.
                    mask = mask and (1 shl 10).inv()
                }
                11 -> {
                    _pluginWebServer = nullableBooleanAdapter.fromJson(reader)
                    // Not required.
                    mask = mask and (1 shl 11).inv()
                }
                12 -> {
                    _function = nullableStringAdapter.fromJson(reader)
                    // Not required.
                    mask = mask and (1 shl 12).inv()
                }
                13 -> {
                    _mySettingChanged = nullableBooleanAdapter.fromJson(reader)
                    // Not required.
                    mask = mask and (1 shl 13).inv()
                }
                14 -> {
                    _currentMicrophone = nullableStringAdapter.fromJson(reader)
                    // Not required.
                    mask = mask and (1 shl 14).inv()
                }
                15 -> {
                    _currentStorage = nullableStringAdapter.fromJson(reader)
                    // Not required.
                    mask = mask and (1 shl 15).inv()
                }
                16 -> {
                    _cameraError = nullableListOfStringAdapter.fromJson(reader)
                    // Not required.
                    mask = mask and (1 shl 16).inv()
                }
                17 -> {
                    _compositeShootingElapsedTime = nullableIntAdapter.fromJson(reader)
                    // Not required.
                    mask = mask and (1 shl 17).inv()
                }
                18 -> {
                    _batteryInsert = nullableBooleanAdapter.fromJson(reader)
                    // Not required.
                    mask = mask and (1 shl 18).inv()
                }
            }
        }
        reader.endObject()
        // The optional indices are 1, 2, 6, 7 and 10 through 18. Their bits sum to 2 + 4 + 64 +
        // 128 + (524288 − 1024) = 523462, and -1 with exactly those bits cleared is -1 − 523462 =
        // -523463. The mask matches only when every optional name appeared at least once, so no
        // default is needed.
        if (mask == -523463) {
            // All optional parameters were present, invoke the constructor directly
            return StateObjectOSC2(
                batteryLevel = batteryLevel ?: throw Util.missingProperty(
                    "batteryLevel",
                    "batteryLevel",
                    reader
                ),
                storageUri = storageUri,
                storageId = _storageID,
                captureStatus = _captureStatus ?: throw Util.missingProperty(
                    "captureStatus",
                    "_captureStatus",
                    reader
                ),
                recordedTime = _recordedTime ?: throw Util.missingProperty(
                    "recordedTime",
                    "_recordedTime",
                    reader
                ),
                recordableTime = _recordableTime ?: throw Util.missingProperty(
                    "recordableTime",
                    "_recordableTime",
                    reader
                ),
                capturedPictures = _capturedPictures,
                latestFileUrl = _latestFileUrl,
                batteryState = _batteryState ?: throw Util.missingProperty(
                    "batteryState",
                    "_batteryState",
                    reader
                ),
                apiVersion = _apiVersion ?: throw Util.missingProperty(
                    "apiVersion",
                    "_apiVersion",
                    reader
                ),
                pluginRunning = _pluginRunning,
                pluginWebServer = _pluginWebServer,
                function = _function,
                mySettingChanged = _mySettingChanged,
                currentMicrophone = _currentMicrophone,
                currentStorage = _currentStorage,
                cameraError = _cameraError,
                compositeShootingElapsedTime = _compositeShootingElapsedTime,
                batteryInsert = _batteryInsert
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor, which masks optional args
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<StateObjectOSC2> =
                this.constructorRef ?: StateObjectOSC2::class.java.getDeclaredConstructor(
                    Float::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    String::class.java,
                    Boolean::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    Int::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    // Cached so later calls skip the reflective lookup.
                    this.constructorRef = it
                }
            // The arguments follow the parameter types above: the 19 values, then mask, then the
            // null marker. Bits still set in mask tell Kotlin's synthetic defaults constructor
            // which arguments to replace with declared defaults. For example, if only _function is
            // absent, bit 12 stays set and function takes its default.
            return localConstructor.newInstance(
                batteryLevel ?: throw Util.missingProperty("batteryLevel", "batteryLevel", reader),
                storageUri,
                _storageID,
                _captureStatus ?: throw Util.missingProperty(
                    "captureStatus",
                    "_captureStatus",
                    reader
                ),
                _recordedTime ?: throw Util.missingProperty(
                    "recordedTime",
                    "_recordedTime",
                    reader
                ),
                _recordableTime ?: throw Util.missingProperty(
                    "recordableTime",
                    "_recordableTime",
                    reader
                ),
                _capturedPictures,
                _latestFileUrl,
                _batteryState ?: throw Util.missingProperty(
                    "batteryState",
                    "_batteryState",
                    reader
                ),
                _apiVersion ?: throw Util.missingProperty("apiVersion", "_apiVersion", reader),
                _pluginRunning,
                _pluginWebServer,
                _function,
                _mySettingChanged,
                _currentMicrophone,
                _currentStorage,
                _cameraError,
                _compositeShootingElapsedTime,
                _batteryInsert,
                mask,
                /* DefaultConstructorMarker */null
            )
        }
    }

    /**
     * Writes every property under the key fromJson reads, in options order; storageId, for
     * instance, is written as "_storageID".
     */
    override fun toJson(writer: JsonWriter, value_: StateObjectOSC2?) {
        // A null root value is refused with NullPointerException instead of being written as JSON
        // null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("batteryLevel")
        floatAdapter.toJson(writer, value_.batteryLevel)
        writer.name("storageUri")
        nullableStringAdapter.toJson(writer, value_.storageUri)
        writer.name("_storageID")
        nullableStringAdapter.toJson(writer, value_.storageId)
        writer.name("_captureStatus")
        stringAdapter.toJson(writer, value_.captureStatus)
        writer.name("_recordedTime")
        intAdapter.toJson(writer, value_.recordedTime)
        writer.name("_recordableTime")
        intAdapter.toJson(writer, value_.recordableTime)
        writer.name("_capturedPictures")
        nullableIntAdapter.toJson(writer, value_.capturedPictures)
        writer.name("_latestFileUrl")
        nullableStringAdapter.toJson(writer, value_.latestFileUrl)
        writer.name("_batteryState")
        stringAdapter.toJson(writer, value_.batteryState)
        writer.name("_apiVersion")
        stringAdapter.toJson(writer, value_.apiVersion)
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
        // Null optional values are still passed to their adapters after the name, so whether a
        // null key appears in the output depends on the writer's serializeNulls setting.
        nullableListOfStringAdapter.toJson(writer, value_.cameraError)
        writer.name("_compositeShootingElapsedTime")
        nullableIntAdapter.toJson(writer, value_.compositeShootingElapsedTime)
        writer.name("_batteryInsert")
        nullableBooleanAdapter.toJson(writer, value_.batteryInsert)
        writer.endObject()
    }
}

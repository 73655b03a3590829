/*
 * Converts between JSON objects and OptionsOSC1 values using Moshi. Reading walks the object's
 * keys and matches each against a fixed table of 59 names. Each value is decoded by a per-type
 * delegate adapter, and a bit in one of two masks is cleared to record that the key was seen. When
 * every key was present, the primary constructor is called directly; otherwise a cached reflective
 * constructor receives the two masks so absent properties take their declared defaults. Writing
 * emits all 59 keys in table order through the same delegates, and the only mutable state is the
 * cached constructor, filled on first need and reused afterwards.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only while the fields below are initialised, to obtain the delegate
 * adapters; it is a plain constructor parameter and is not kept as a property.
 */
class OptionsOSC1JsonAdapter(
    moshi: Moshi
) : JsonAdapter<OptionsOSC1>() {

    /**
     * The position of each name in this table is the index selectName returns in fromJson, and
     * that index also fixes the mask bit cleared for the key: indices 0 to 31 map to bits of
     * mask0, and 32 to 58 map to bits 0 to 26 of mask1. Reordering or inserting a name therefore
     * means renumbering the when branches, the bit constants and the expected mask1 value
     * together. Matching is exact, so a key differing only in letter case counts as unknown.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("captureMode",
        "captureModeSupport",
        "exposureProgram",
        "exposureProgramSupport",
        "iso",
        "isoSupport",
        "shutterSpeed",
        "shutterSpeedSupport",
        "aperture",
        "apertureSupport",
        "whiteBalance",
        "whiteBalanceSupport",
        "_colorTemperature",
        "_colorTemperatureSupport",
        "exposureCompensation",
        "exposureCompensationSupport",
        "fileFormat",
        "fileFormatSupport",
        "exposureDelay",
        "exposureDelaySupport",
        "_latestEnabledExposureDelayTime",
        "_captureInterval",
        "_captureIntervalSupport",
        "_captureNumber",
        "_captureNumberSupport",
        "sleepDelay",
        "sleepDelaySupport",
        "offDelay",
        "offDelaySupport",
        "totalSpace",
        "remainingSpace",
        "remainingPictures",
        "_remainingVideos",
        "gpsInfo",
        "dateTimeZone",
        "hdr",
        "hdrSupport",
        "exposureBracket",
        "exposureBracketSupport",
        "gyro",
        "gyroSupport",
        "gps",
        "gpsSupport",
        "imageStabilization",
        "imageStabilizationSupport",
        "_shutterVolume",
        "_shutterVolumeSupport",
        "_ssid",
        "wifiPassword",
        "clientVersion",
        "_wlanChannel",
        "_filter",
        "_filterSupport",
        "_compositeShootingTime",
        "_compositeShootingTimeSupport",
        "_compositeShootingOutputInterval",
        "_compositeShootingOutputIntervalSupport",
        "_HDMIreso",
        "_autoBracket")

    /**
     * One adapter serves every String-valued key (captureMode, whiteBalance, dateTimeZone, hdr,
     * imageStabilization, _ssid, wifiPassword, _filter). The trailing name is only the property
     * Moshi reports in error messages, not a limit on where the adapter is used.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "captureMode")


    /**
     * Decodes JSON arrays of strings. It is used for the Support lists of capture mode, white
     * balance, HDR, image stabilization and filter, and also for _HDMIreso.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "captureModeSupport")

    /**
     * javaObjectType requests java.lang.Integer, so a JSON null maps to a Kotlin null instead of
     * failing as a primitive int would. Every Int property shares this adapter; a JSON number
     * outside the Int range, or with a fractional part, makes the read fail rather than truncate.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "exposureProgram")



    /**
     * Each element goes through the Int rules above, so a single non-integer entry fails the whole
     * list and the read.
     */
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(), "exposureProgramSupport")

    /**
     * Only shutterSpeed is read as Double, while shutterSpeedSupport and the other decimal
     * properties are Float. The current value and the supported values are therefore held at
     * different precisions.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "shutterSpeed")


    /**
     * Shared by shutterSpeedSupport, apertureSupport and exposureCompensationSupport.
     */
    private val nullableListOfFloatAdapter: JsonAdapter<List<Float>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Float::class.javaObjectType),
            emptySet(), "shutterSpeedSupport")

    /**
     * Shared by aperture and exposureCompensation. The boxed Float type lets a JSON null decode to
     * null.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType, emptySet(),
        "aperture")



    /**
     * Object-valued properties delegate to the adapter Moshi resolves for the object's class; the
     * nested JSON shape is whatever that adapter reads and writes.
     */
    private val nullableFileFormatObjectAdapter: JsonAdapter<FileFormatObject?> =
        moshi.adapter(FileFormatObject::class.java, emptySet(), "fileFormat")

    /**
     * Used for fileFormatSupport; each array element is decoded by the FileFormatObject adapter.
     */
    private val nullableListOfFileFormatObjectAdapter: JsonAdapter<List<FileFormatObject>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, FileFormatObject::class.java),
            emptySet(), "fileFormatSupport")


    /**
     * Unlike most Support keys, _captureIntervalSupport is a single object rather than a list. The
     * same holds for _captureNumberSupport, exposureBracketSupport and _shutterVolumeSupport.
     */
    private val nullableCaptureIntervalObjectAdapter: JsonAdapter<CaptureIntervalObject?> =
        moshi.adapter(CaptureIntervalObject::class.java, emptySet(),
            "_captureIntervalSupport")

    /**
     * Used only for _captureNumberSupport; _captureNumber itself is an Int.
     */
    private val nullableCaptureNumberObjectAdapter: JsonAdapter<CaptureNumberObject?> =
        moshi.adapter(CaptureNumberObject::class.java, emptySet(),
            "_captureNumberSupport")




    /**
     * Only remainingSpace is read as Long, while totalSpace goes through the Int adapter. A value
     * above 2147483647 therefore decodes in remainingSpace but makes the read fail in totalSpace.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "remainingSpace")


    /**
     * Used only for gpsInfo.
     */
    private val nullableGpsInfoObjectAdapter: JsonAdapter<GpsInfoObject?> =
        moshi.adapter(GpsInfoObject::class.java, emptySet(), "gpsInfo")


    /**
     * One adapter serves both exposureBracket and exposureBracketSupport, so the two keys are read
     * and written with the same JSON shape.
     */
    private val nullableExposureBracketObjectAdapter: JsonAdapter<ExposureBracketObject?> =
        moshi.adapter(ExposureBracketObject::class.java, emptySet(),
            "exposureBracket")


    /**
     * Shared by gyro, gyroSupport, gps and gpsSupport. A JSON null yields null, while a quoted
     * "true" or any other non-boolean token makes the read fail.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "gyro")



    /**
     * Used only for _shutterVolumeSupport; _shutterVolume itself is an Int.
     */
    private val nullableShutterVolumeObjectAdapter: JsonAdapter<ShutterVolumeObject?> =
        moshi.adapter(ShutterVolumeObject::class.java, emptySet(),
            "_shutterVolumeSupport")


    /**
     * Used only for _autoBracket, the last key in the table.
     */
    private val nullableAutoBracketObjectAdapter: JsonAdapter<AutoBracketObject?> =
        moshi.adapter(AutoBracketObject::class.java, emptySet(), "_autoBracket")

    // Cached synthetic constructor that accepts the default-value bit masks
    @Volatile
    private var constructorRef: Constructor<OptionsOSC1>? = null

    /**
     * Returns a fixed label naming the adapter and its target type; nothing in this class reads
     * it.
     */
    override fun toString(): String = "GeneratedJsonAdapter(" +
            "OptionsOSC1)"

    /**
     * An explicit null and a missing key are kept apart. A key present with a null value clears
     * its mask bit, so the property becomes null. An absent key leaves its bit set, so the
     * property takes its constructor default. Unknown keys are skipped, and a repeated key
     * overwrites the earlier value with its bit already cleared.
     */
    override fun fromJson(reader: JsonReader): OptionsOSC1 {
        // Every local starts as null. For an absent key the null is never used as the property
        // value, because the matching set mask bit tells the constructor to apply the default
        // instead.
        var captureMode: String? = null
        var captureModeSupport: List<String>? = null
        var exposureProgram: Int? = null
        var exposureProgramSupport: List<Int>? = null
        var iso: Int? = null
        var isoSupport: List<Int>? = null
        var shutterSpeed: Double? = null
        var shutterSpeedSupport: List<Float>? = null
        var aperture: Float? = null
        var apertureSupport: List<Float>? = null
        var whiteBalance: String? = null
        var whiteBalanceSupport: List<String>? = null
        var _colorTemperature: Int? = null
        var _colorTemperatureSupport: List<Int>? = null
        var exposureCompensation: Float? = null
        var exposureCompensationSupport: List<Float>? = null
        var fileFormat: FileFormatObject? = null
        var fileFormatSupport: List<FileFormatObject>? = null
        var exposureDelay: Int? = null
        var exposureDelaySupport: List<Int>? = null
        var _latestEnabledExposureDelayTime: Int? = null
        var _captureInterval: Int? = null
        var _captureIntervalSupport: CaptureIntervalObject? = null
        var _captureNumber: Int? = null
        var _captureNumberSupport: CaptureNumberObject? = null
        var sleepDelay: Int? = null
        var sleepDelaySupport: List<Int>? = null
        var offDelay: Int? = null
        var offDelaySupport: List<Int>? = null
        var totalSpace: Int? = null
        var remainingSpace: Long? = null
        var remainingPictures: Int? = null
        var _remainingVideos: Int? = null
        var gpsInfo: GpsInfoObject? = null
        var dateTimeZone: String? = null
        var hdr: String? = null
        var hdrSupport: List<String>? = null
        var exposureBracket: ExposureBracketObject? = null
        var exposureBracketSupport: ExposureBracketObject? = null
        var gyro: Boolean? = null
        var gyroSupport: Boolean? = null
        var gps: Boolean? = null
        var gpsSupport: Boolean? = null
        var imageStabilization: String? = null
        var imageStabilizationSupport: List<String>? = null
        var _shutterVolume: Int? = null
        var _shutterVolumeSupport: ShutterVolumeObject? = null
        var _ssid: String? = null
        var wifiPassword: String? = null
        var clientVersion: Int? = null
        var _wlanChannel: Int? = null
        var _filter: String? = null
        var _filterSupport: List<String>? = null
        var _compositeShootingTime: Int? = null
        var _compositeShootingTimeSupport: List<Int>? = null
        var _compositeShootingOutputInterval: Int? = null
        var _compositeShootingOutputIntervalSupport: List<Int>? = null
        var _HDMIreso: List<String>? = null
        var _autoBracket: AutoBracketObject? = null
        // Both masks start with all 32 bits set (-1), one bit per property meaning not seen yet.
        // mask0 covers table indices 0 to 31, and mask1 covers 32 to 58.
        var mask0 = -1
        var mask1 = -1
        // Fails unless the next token starts an object, so a JSON null, array or string cannot be
        // read as options.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName compares the next key against the prepared table and returns its index,
            // or -1 when the key is not in the table.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // For an unrecognised key, the name and its whole value, including any nested
                    // object or array, are consumed so the loop stays aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    captureMode = this.nullableStringAdapter.fromJson(reader)
                    // Clearing bit 0 marks captureMode as supplied, e.g. -1 and 0x01.inv() gives
                    // 0xFFFFFFFE. The bit is cleared even when the value read was null.
                    mask0 = mask0 and 0x01.inv()
                }
                1 -> {
                    captureModeSupport = this.nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x02.inv()
                }
                2 -> {
                    exposureProgram = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x04.inv()
                }
                3 -> {
                    exposureProgramSupport = this.nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x08.inv()
                }
                4 -> {
                    iso = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    isoSupport = this.nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    shutterSpeed = this.nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    shutterSpeedSupport = this.nullableListOfFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    aperture = this.nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0100.inv()
                }
                9 -> {
                    apertureSupport = this.nullableListOfFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0200.inv()
                }
                10 -> {
                    whiteBalance = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0400.inv()
                }
                11 -> {
                    whiteBalanceSupport = this.nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0800.inv()
                }
                12 -> {
                    _colorTemperature = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    _colorTemperatureSupport = this.nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    exposureCompensation = this.nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    exposureCompensationSupport = this.nullableListOfFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                16 -> {
                    // The delegate decodes the nested object recursively and advances this same
                    // reader past the whole nested value.
                    fileFormat = this.nullableFileFormatObjectAdapter.fromJson(reader)
                    mask0 = mask0 and 0x010000.inv()
                }
                17 -> {
                    fileFormatSupport = this.nullableListOfFileFormatObjectAdapter.fromJson(reader)
                    mask0 = mask0 and 0x020000.inv()
                }
                18 -> {
                    exposureDelay = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x040000.inv()
                }
                19 -> {
                    exposureDelaySupport = this.nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x080000.inv()
                }
                20 -> {
                    _latestEnabledExposureDelayTime = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100000.inv()
                }
                21 -> {
                    _captureInterval = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200000.inv()
                }
                22 -> {
                    _captureIntervalSupport = this.nullableCaptureIntervalObjectAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400000.inv()
                }
                23 -> {
                    _captureNumber = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800000.inv()
                }
                24 -> {
                    _captureNumberSupport = this.nullableCaptureNumberObjectAdapter.fromJson(reader)
                    mask0 = mask0 and 0x01000000.inv()
                }
                25 -> {
                    sleepDelay = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x02000000.inv()
                }
                26 -> {
                    sleepDelaySupport = this.nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x04000000.inv()
                }
                27 -> {
                    offDelay = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x08000000.inv()
                }
                28 -> {
                    offDelaySupport = this.nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000000.inv()
                }
                29 -> {
                    totalSpace = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000000.inv()
                }
                30 -> {
                    // This is the only key using the Long adapter, so it accepts values beyond the
                    // Int range.
                    remainingSpace = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000000.inv()
                }
                31 -> {
                    remainingPictures = this.nullableIntAdapter.fromJson(reader)
                    // 0x80000000 does not fit an Int, so Kotlin types the literal as Long. toInt()
                    // turns it into Int.MIN_VALUE, the sign bit, so inv() clears bit 31 of mask0
                    // the same way the smaller constants clear lower bits.
                    mask0 = mask0 and 0x80000000.toInt().inv()
                }

                // From index 32 on, bits restart at 0x01 in mask1, so table index n maps to bit n
                // - 32; _remainingVideos is bit 0.
                32 -> {
                    _remainingVideos = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x01.inv()
                }
                33 -> {
                    gpsInfo = this.nullableGpsInfoObjectAdapter.fromJson(reader)
                    mask1 = mask1 and 0x02.inv()
                }
                34 -> {
                    dateTimeZone = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x04.inv()
                }
                35 -> {
                    hdr = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x08.inv()
                }
                36 -> {
                    hdrSupport = this.nullableListOfStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x10.inv()
                }
                37 -> {
                    exposureBracket = this.nullableExposureBracketObjectAdapter.fromJson(reader)
                    mask1 = mask1 and 0x20.inv()
                }
                38 -> {
                    // This key reuses the exposureBracket adapter, so it is parsed as a single
                    // object, not a list.
                    exposureBracketSupport = this.nullableExposureBracketObjectAdapter.fromJson(reader)
                    mask1 = mask1 and 0x40.inv()
                }
                39 -> {
                    // A JSON null here sets gyro to null and still clears bit 7 of mask1, so the
                    // constructor default is not applied.
                    gyro = this.nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x80.inv()
                }
                40 -> {
                    gyroSupport = this.nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x0100.inv()
                }
                41 -> {
                    gps = this.nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x0200.inv()
                }
                42 -> {
                    gpsSupport = this.nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x0400.inv()
                }
                43 -> {
                    imageStabilization = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x0800.inv()
                }
                44 -> {
                    imageStabilizationSupport = this.nullableListOfStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x1000.inv()
                }
                45 -> {
                    _shutterVolume = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x2000.inv()
                }
                46 -> {
                    _shutterVolumeSupport = this.nullableShutterVolumeObjectAdapter.fromJson(reader)
                    mask1 = mask1 and 0x4000.inv()
                }
                47 -> {
                    _ssid = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x8000.inv()
                }
                48 -> {
                    wifiPassword = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x010000.inv()
                }
                49 -> {
                    clientVersion = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x020000.inv()
                }
                50 -> {
                    _wlanChannel = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x040000.inv()
                }
                51 -> {
                    _filter = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x080000.inv()
                }
                52 -> {
                    _filterSupport = this.nullableListOfStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x100000.inv()
                }
                53 -> {
                    _compositeShootingTime = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x200000.inv()
                }
                54 -> {
                    _compositeShootingTimeSupport = this.nullableListOfIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x400000.inv()
                }
                55 -> {
                    _compositeShootingOutputInterval = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x800000.inv()
                }
                56 -> {
                    _compositeShootingOutputIntervalSupport = this.nullableListOfIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x01000000.inv()
                }
                57 -> {
                    // _HDMIreso is read as a list of strings and, unlike most keys, has no Support
                    // counterpart.
                    _HDMIreso = this.nullableListOfStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x02000000.inv()
                }
                58 -> {
                    // Bit 26 (0x04000000) is the highest bit mask1 ever clears; bits 27 to 31 stay
                    // set for the whole read.
                    _autoBracket = this.nullableAutoBracketObjectAdapter.fromJson(reader)
                    mask1 = mask1 and 0x04000000.inv()
                }

            }
        }
        // Consumes the closing brace. This succeeds because each branch above reads or skips
        // exactly one value, leaving the reader at the object's own nesting level.
        reader.endObject()

        // The direct path needs every key present. mask0 == 0 means all 32 first-group bits were
        // cleared. In mask1 only bits 0 to 26 can be cleared, so a complete read leaves exactly
        // the top five bits, 0xF8000000 as Int (-134217728). An input lacking only _autoBracket
        // leaves mask1 at 0xFC000000 and takes the reflective path.
        return if (mask0 == 0 && mask1 == 0xf8000000.toInt()) {
            // Arguments follow the table order, which must match the parameter order of
            // OptionsOSC1's primary constructor for each value to land in the right property.
            OptionsOSC1(captureMode, captureModeSupport, exposureProgram, exposureProgramSupport,
                iso, isoSupport, shutterSpeed, shutterSpeedSupport, aperture, apertureSupport,
                whiteBalance, whiteBalanceSupport, _colorTemperature, _colorTemperatureSupport,
                exposureCompensation, exposureCompensationSupport, fileFormat, fileFormatSupport,
                exposureDelay, exposureDelaySupport, _latestEnabledExposureDelayTime,
                _captureInterval, _captureIntervalSupport, _captureNumber,
                _captureNumberSupport, sleepDelay, sleepDelaySupport, offDelay, offDelaySupport,
                totalSpace, remainingSpace, remainingPictures, _remainingVideos, gpsInfo,
                dateTimeZone, hdr, hdrSupport, exposureBracket, exposureBracketSupport, gyro,
                gyroSupport, gps, gpsSupport, imageStabilization, imageStabilizationSupport,
                _shutterVolume, _shutterVolumeSupport, _ssid, wifiPassword, clientVersion,
                _wlanChannel, _filter, _filterSupport, _compositeShootingTime,
                _compositeShootingTimeSupport, _compositeShootingOutputInterval,
                _compositeShootingOutputIntervalSupport, _HDMIreso, _autoBracket)
        } else {
            // The lookup asks for the 59 property types in declaration order, then two Int mask
            // parameters (one per 32 parameters) and the marker class. This is the Kotlin
            // convention for the constructor that fills in defaults where a mask bit is set. If
            // OptionsOSC1 gains, loses or reorders a parameter, this list no longer matches and
            // getDeclaredConstructor throws NoSuchMethodException.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<OptionsOSC1> =
            this.constructorRef ?: OptionsOSC1::class.java.getDeclaredConstructor(String::class.java,
                List::class.java, Int::class.javaObjectType, List::class.java,
                Int::class.javaObjectType, List::class.java, Double::class.javaObjectType,
                List::class.java, Float::class.javaObjectType, List::class.java, String::class.java,
                List::class.java, Int::class.javaObjectType, List::class.java,
                Float::class.javaObjectType, List::class.java, FileFormatObject::class.java,
                List::class.java, Int::class.javaObjectType, List::class.java,
                Int::class.javaObjectType, Int::class.javaObjectType, CaptureIntervalObject::class.java,
                Int::class.javaObjectType, CaptureNumberObject::class.java, Int::class.javaObjectType,
                List::class.java, Int::class.javaObjectType, List::class.java,
                Int::class.javaObjectType, Long::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, GpsInfoObject::class.java, String::class.java,
                String::class.java, List::class.java, ExposureBracketObject::class.java,
                ExposureBracketObject::class.java, Boolean::class.javaObjectType,
                Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                Boolean::class.javaObjectType, String::class.java, List::class.java,
                Int::class.javaObjectType, ShutterVolumeObject::class.java, String::class.java,
                String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                String::class.java, List::class.java, Int::class.javaObjectType, List::class.java,
                Int::class.javaObjectType, List::class.java, List::class.java, AutoBracketObject::class.java,
                Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // The constructor is stored after the first lookup. Concurrent first calls may
                // each perform the lookup and store a result; since the lookup arguments are
                // identical, whichever value remains serves later calls.
                this.constructorRef = it
            }
            // The masks pass through unchanged, with a set bit meaning the parameter was absent
            // and gets its default; the final null fills the marker parameter. For input {"iso":
            // 100}, only bit 4 is cleared, so mask0 is 0xFFFFFFEF: iso becomes 100 and every other
            // property takes its default. An exception thrown inside the constructor arrives
            // wrapped in InvocationTargetException.
            localConstructor.newInstance(captureMode, captureModeSupport, exposureProgram,
                exposureProgramSupport, iso, isoSupport, shutterSpeed, shutterSpeedSupport, aperture,
                apertureSupport, whiteBalance, whiteBalanceSupport, _colorTemperature,
                _colorTemperatureSupport, exposureCompensation, exposureCompensationSupport,
                fileFormat, fileFormatSupport, exposureDelay, exposureDelaySupport,
                _latestEnabledExposureDelayTime, _captureInterval, _captureIntervalSupport,
                _captureNumber, _captureNumberSupport, sleepDelay, sleepDelaySupport, offDelay,
                offDelaySupport, totalSpace, remainingSpace, remainingPictures, _remainingVideos,
                gpsInfo, dateTimeZone, hdr, hdrSupport, exposureBracket, exposureBracketSupport,
                gyro, gyroSupport, gps, gpsSupport, imageStabilization, imageStabilizationSupport,
                _shutterVolume, _shutterVolumeSupport, _ssid, wifiPassword, clientVersion,
                _wlanChannel, _filter, _filterSupport, _compositeShootingTime,
                _compositeShootingTimeSupport, _compositeShootingOutputInterval,
                _compositeShootingOutputIntervalSupport, _HDMIreso, _autoBracket, mask0, mask1, null)
        }
    }

    /**
     * Each of the 59 names is written with its value from the matching delegate in table order, so
     * the output key order is fixed no matter which properties are set. Null properties go through
     * the nullable delegates, and whether their keys appear is decided by the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: OptionsOSC1?) {
        // A null value is rejected outright. Callers holding an optional OptionsOSC1 must wrap
        // this adapter with nullSafe() so the null is written as JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("captureMode")
        this.nullableStringAdapter.toJson(writer, value_.captureMode)
        writer.name("captureModeSupport")
        this.nullableListOfStringAdapter.toJson(writer, value_.captureModeSupport)
        writer.name("exposureProgram")
        this.nullableIntAdapter.toJson(writer, value_.exposureProgram)
        writer.name("exposureProgramSupport")
        this.nullableListOfIntAdapter.toJson(writer, value_.exposureProgramSupport)
        writer.name("iso")
        this.nullableIntAdapter.toJson(writer, value_.iso)
        writer.name("isoSupport")
        this.nullableListOfIntAdapter.toJson(writer, value_.isoSupport)
        writer.name("shutterSpeed")
        // shutterSpeed is written as a Double and its support list as Floats, mirroring the read
        // side.
        this.nullableDoubleAdapter.toJson(writer, value_.shutterSpeed)
        writer.name("shutterSpeedSupport")
        this.nullableListOfFloatAdapter.toJson(writer, value_.shutterSpeedSupport)
        writer.name("aperture")
        this.nullableFloatAdapter.toJson(writer, value_.aperture)
        writer.name("apertureSupport")
        this.nullableListOfFloatAdapter.toJson(writer, value_.apertureSupport)
        writer.name("whiteBalance")
        this.nullableStringAdapter.toJson(writer, value_.whiteBalance)
        writer.name("whiteBalanceSupport")
        this.nullableListOfStringAdapter.toJson(writer, value_.whiteBalanceSupport)
        writer.name("_colorTemperature")
        this.nullableIntAdapter.toJson(writer, value_._colorTemperature)
        writer.name("_colorTemperatureSupport")
        this.nullableListOfIntAdapter.toJson(writer, value_._colorTemperatureSupport)
        writer.name("exposureCompensation")
        this.nullableFloatAdapter.toJson(writer, value_.exposureCompensation)
        writer.name("exposureCompensationSupport")
        this.nullableListOfFloatAdapter.toJson(writer, value_.exposureCompensationSupport)
        writer.name("fileFormat")
        this.nullableFileFormatObjectAdapter.toJson(writer, value_.fileFormat)
        writer.name("fileFormatSupport")
        this.nullableListOfFileFormatObjectAdapter.toJson(writer, value_.fileFormatSupport)
        writer.name("exposureDelay")
        this.nullableIntAdapter.toJson(writer, value_.exposureDelay)
        writer.name("exposureDelaySupport")
        this.nullableListOfIntAdapter.toJson(writer, value_.exposureDelaySupport)
        writer.name("_latestEnabledExposureDelayTime")
        this.nullableIntAdapter.toJson(writer, value_._latestEnabledExposureDelayTime)
        writer.name("_captureInterval")
        this.nullableIntAdapter.toJson(writer, value_._captureInterval)
        writer.name("_captureIntervalSupport")
        this.nullableCaptureIntervalObjectAdapter.toJson(writer, value_._captureIntervalSupport)
        writer.name("_captureNumber")
        this.nullableIntAdapter.toJson(writer, value_._captureNumber)
        writer.name("_captureNumberSupport")
        this.nullableCaptureNumberObjectAdapter.toJson(writer, value_._captureNumberSupport)
        writer.name("sleepDelay")
        this.nullableIntAdapter.toJson(writer, value_.sleepDelay)
        writer.name("sleepDelaySupport")
        this.nullableListOfIntAdapter.toJson(writer, value_.sleepDelaySupport)
        writer.name("offDelay")
        this.nullableIntAdapter.toJson(writer, value_.offDelay)
        writer.name("offDelaySupport")
        this.nullableListOfIntAdapter.toJson(writer, value_.offDelaySupport)
        writer.name("totalSpace")
        this.nullableIntAdapter.toJson(writer, value_.totalSpace)
        writer.name("remainingSpace")
        // remainingSpace is written through the Long adapter, matching how fromJson reads it.
        this.nullableLongAdapter.toJson(writer, value_.remainingSpace)
        writer.name("remainingPictures")
        this.nullableIntAdapter.toJson(writer, value_.remainingPictures)
        writer.name("_remainingVideos")
        this.nullableIntAdapter.toJson(writer, value_._remainingVideos)
        writer.name("gpsInfo")
        this.nullableGpsInfoObjectAdapter.toJson(writer, value_.gpsInfo)
        writer.name("dateTimeZone")
        this.nullableStringAdapter.toJson(writer, value_.dateTimeZone)
        writer.name("hdr")
        this.nullableStringAdapter.toJson(writer, value_.hdr)
        writer.name("hdrSupport")
        this.nullableListOfStringAdapter.toJson(writer, value_.hdrSupport)
        writer.name("exposureBracket")
        this.nullableExposureBracketObjectAdapter.toJson(writer, value_.exposureBracket)
        writer.name("exposureBracketSupport")
        // Uses the same adapter as exposureBracket, so both keys are written with one shape, as on
        // the read side.
        this.nullableExposureBracketObjectAdapter.toJson(writer, value_.exposureBracketSupport)
        writer.name("gyro")
        this.nullableBooleanAdapter.toJson(writer, value_.gyro)
        writer.name("gyroSupport")
        this.nullableBooleanAdapter.toJson(writer, value_.gyroSupport)
        writer.name("gps")
        this.nullableBooleanAdapter.toJson(writer, value_.gps)
        writer.name("gpsSupport")
        this.nullableBooleanAdapter.toJson(writer, value_.gpsSupport)
        writer.name("imageStabilization")
        this.nullableStringAdapter.toJson(writer, value_.imageStabilization)
        writer.name("imageStabilizationSupport")
        this.nullableListOfStringAdapter.toJson(writer, value_.imageStabilizationSupport)
        writer.name("_shutterVolume")
        this.nullableIntAdapter.toJson(writer, value_._shutterVolume)
        writer.name("_shutterVolumeSupport")
        this.nullableShutterVolumeObjectAdapter.toJson(writer, value_._shutterVolumeSupport)
        writer.name("_ssid")
        this.nullableStringAdapter.toJson(writer, value_._ssid)
        writer.name("wifiPassword")
        this.nullableStringAdapter.toJson(writer, value_.wifiPassword)
        writer.name("clientVersion")
        this.nullableIntAdapter.toJson(writer, value_.clientVersion)
        writer.name("_wlanChannel")
        this.nullableIntAdapter.toJson(writer, value_._wlanChannel)
        writer.name("_filter")
        this.nullableStringAdapter.toJson(writer, value_._filter)
        writer.name("_filterSupport")
        this.nullableListOfStringAdapter.toJson(writer, value_._filterSupport)
        writer.name("_compositeShootingTime")
        this.nullableIntAdapter.toJson(writer, value_._compositeShootingTime)
        writer.name("_compositeShootingTimeSupport")
        this.nullableListOfIntAdapter.toJson(writer, value_._compositeShootingTimeSupport)
        writer.name("_compositeShootingOutputInterval")
        this.nullableIntAdapter.toJson(writer, value_._compositeShootingOutputInterval)
        writer.name("_compositeShootingOutputIntervalSupport")
        this.nullableListOfIntAdapter.toJson(writer, value_._compositeShootingOutputIntervalSupport)
        writer.name("_HDMIreso")
        // Written as a list of strings, mirroring how fromJson reads _HDMIreso.
        this.nullableListOfStringAdapter.toJson(writer, value_._HDMIreso)
        writer.name("_autoBracket")
        this.nullableAutoBracketObjectAdapter.toJson(writer, value_._autoBracket)
        writer.endObject()
    }
}

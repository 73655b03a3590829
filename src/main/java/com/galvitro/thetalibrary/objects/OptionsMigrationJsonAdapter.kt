/*
 * Converts OptionsMigration objects to and from JSON objects through Moshi, with one property per
 * key listed in options. Reading walks the keys of one object and matches each against options by
 * index. It decodes each value with a delegate adapter built once in the constructor, and records
 * in four 32-bit masks which of the 108 properties were seen. When every property was seen, the
 * primary constructor is called directly; otherwise a cached reflective constructor fills the
 * unseen ones with their declared defaults. Writing emits every property in that same fixed order,
 * and the only mutable state shared between calls is the cached constructor.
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
 * Uses the Moshi instance only to look up the delegate adapters below while the object is built;
 * it is a constructor parameter, not a property, so it is not kept afterwards. Because every
 * lookup runs here, a type with no resolvable adapter (for example a nested object type) makes
 * construction throw, not the first parse.
 */
class OptionsMigrationJsonAdapter(moshi: Moshi) : JsonAdapter<OptionsMigration>() {
    /**
     * Key table matched by selectName in fromJson. A name's position p in this list is its branch
     * number in the when, and it also picks bit p % 32 of mask p / 32. The list holds 108 names,
     * indexes 0 through 107. Inserting, removing or reordering a name shifts every later index, so
     * the when branches, the mask constants, the expected final mask3 value and both constructor
     * argument orders must all change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "captureMode", "captureModeSupport", "_shootingMethod", "_shootingMethodSupport",
        "exposureProgram", "exposureProgramSupport", "iso", "isoSupport",
        "isoAutoHighLimit", "isoAutoHighLimitSupport", "shutterSpeed", "shutterSpeedSupport",
        "aperture", "apertureSupport", "whiteBalance", "whiteBalanceSupport",
        "_colorTemperature", "_colorTemperatureSupport", "exposureCompensation",
        "exposureCompensationSupport", "fileFormat", "fileFormatSupport", "_topBottomCorrection",
        "_topBottomCorrectionSupport", "_imageStitching", "_imageStitchingSupport", "_bitrate",
        "_bitrateSupport", "videoStitching", "videoStitchingSupport", "_maxRecordableTime",
        "_maxRecordableTimeSupport", "_timeShift", "_timeShiftSupport", "previewFormat",
        "previewFormatSupport", "exposureDelay", "exposureDelaySupport",
        "_latestEnabledExposureDelayTime", "captureInterval", "captureIntervalSupport",
        "captureNumber", "captureNumberSupport", "_captureInterval", "_captureIntervalSupport",
        "_captureNumber", "_captureNumberSupport", "sleepDelay", "sleepDelaySupport", "offDelay",
        "offDelaySupport", "totalSpace", "remainingSpace", "remainingPictures",
        "remainingVideoSeconds", "_remainingVideos", "pollingDelay", "gpsInfo", "dateTimeZone",
        "hdr", "hdrSupport", "exposureBracket", "exposureBracketSupport", "gyro", "gyroSupport",
        "gps", "gpsSupport", "imageStabilization", "imageStabilizationSupport", "_shutterVolume",
        "_shutterVolumeSupport", "_ssid", "wifiPassword", "delayProcessing",
        "delayProcessingSupport", "clientVersion", "_wlanFrequency", "_wlanFrequencySupport",
        "_networkType", "_networkTypeSupport", "_username", "_password",
        "_filter", "_filterSupport", "_preset", "_presetSupport", "_autoBracket",
        "_bracketNumberSupport", "_microphoneChannel", "_microphoneChannelSupport", "_microphone",
        "_microphoneSupport", "_gain", "_gainSupport", "_language", "_languageSupport",
        "_bluetoothPower", "_bluetoothPowerSupport", "_bluetoothRole", "_authentication",
        "_authenticationSupport", "_supportedFunctions",
        "_compositeShootingTime", "_compositeShootingTimeSupport",
        "_compositeShootingOutputInterval", "_compositeShootingOutputIntervalSupport",
        "_visibilityReduction", "_function"
    )

    /**
     * Shared by every String-typed property, from captureMode to _function. The last argument only
     * names the first property that uses the adapter, for Moshi's error message if the lookup
     * fails; it does not limit which keys the adapter decodes.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "captureMode")

    /**
     * Decodes a JSON array of strings into List<String>. It is reused for every Support key whose
     * choices are plain strings, such as whiteBalanceSupport, hdrSupport and _languageSupport.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "captureModeSupport"
    )

    /**
     * Int properties are requested as the boxed Integer type, via javaObjectType, so the adapter
     * type matches the nullable Int? locals. A JSON number that is not exactly an int, such as 1.5
     * or 3000000000, makes Moshi's int reading throw JsonDataException instead of truncating the
     * value.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "exposureProgram")

    /**
     * Decodes arrays of numbers for the Int-valued Support keys, such as isoSupport,
     * sleepDelaySupport and _compositeShootingTimeSupport. Each element is checked against Int
     * range the same way as a single Int.
     */
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
        emptySet(),
        "exposureProgramSupport"
    )

    /**
     * Used only for shutterSpeed, the one Double property. Its choices key, shutterSpeedSupport,
     * goes through the Float list adapter instead, so the current value and the listed choices are
     * held at different precision.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "shutterSpeed")

    /**
     * Serves shutterSpeedSupport, apertureSupport, exposureCompensationSupport and
     * _wlanFrequencySupport. Each element is boxed as java.lang.Float to match List<Float>.
     */
    private val nullableListOfFloatAdapter: JsonAdapter<List<Float>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Float::class.javaObjectType),
        emptySet(),
        "shutterSpeedSupport"
    )

    /**
     * Serves aperture, exposureCompensation and _wlanFrequency.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> =
        moshi.adapter(Float::class.javaObjectType, emptySet(), "aperture")

    /**
     * Nested object adapters like this one come from whatever the Moshi instance has registered
     * for the type. This adapter and the list adapter below decode fileFormat and
     * fileFormatSupport respectively.
     */
    private val nullableFileFormatObjectAdapter: JsonAdapter<FileFormatObject?> =
        moshi.adapter(FileFormatObject::class.java, emptySet(), "fileFormat")

    private val nullableListOfFileFormatObjectAdapter: JsonAdapter<List<FileFormatObject>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, FileFormatObject::class.java),
            emptySet(),
            "fileFormatSupport"
        )

    /**
     * Decodes _timeShift as a single object; its choices key _timeShiftSupport uses the list form
     * below.
     */
    private val nullableTimeShiftObjectAdapter: JsonAdapter<TimeShiftObject?> =
        moshi.adapter(TimeShiftObject::class.java, emptySet(), "_timeShift")

    private val nullableListOfTimeShiftObjectAdapter: JsonAdapter<List<TimeShiftObject>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, TimeShiftObject::class.java),
            emptySet(),
            "_timeShiftSupport"
        )

    /**
     * Decodes previewFormat as a single object; previewFormatSupport uses the list form below.
     */
    private val nullablePreviewFormatObjectAdapter: JsonAdapter<PreviewFormatObject?> =
        moshi.adapter(PreviewFormatObject::class.java, emptySet(), "previewFormat")

    private val nullableListOfPreviewFormatObjectAdapter: JsonAdapter<List<PreviewFormatObject>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, PreviewFormatObject::class.java),
            emptySet(),
            "previewFormatSupport"
        )

    /**
     * Shared by captureIntervalSupport and _captureIntervalSupport. Unlike most Support keys,
     * these hold a single object rather than an array, so a JSON array here fails to parse.
     */
    private val nullableCaptureIntervalObjectAdapter: JsonAdapter<CaptureIntervalObject?> =
        moshi.adapter(CaptureIntervalObject::class.java, emptySet(), "captureIntervalSupport")

    /**
     * Shared by captureNumberSupport and _captureNumberSupport, which are also single objects
     * rather than arrays.
     */
    private val nullableCaptureNumberObjectAdapter: JsonAdapter<CaptureNumberObject?> =
        moshi.adapter(CaptureNumberObject::class.java, emptySet(), "captureNumberSupport")

    /**
     * Only remainingSpace is a Long. totalSpace, its neighbour, is read as Int, so a totalSpace of
     * 3000000000 throws while a remainingSpace of the same size parses.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "remainingSpace")

    private val nullableGpsInfoObjectAdapter: JsonAdapter<GpsInfoObject?> =
        moshi.adapter(GpsInfoObject::class.java, emptySet(), "gpsInfo")

    /**
     * Serves both exposureBracket and exposureBracketSupport, which share the
     * ExposureBracketObject type, so the choices key is a single object here, not a list.
     */
    private val nullableExposureBracketObjectAdapter: JsonAdapter<ExposureBracketObject?> =
        moshi.adapter(ExposureBracketObject::class.java, emptySet(), "exposureBracket")

    /**
     * Serves gyro, gyroSupport, gps, gpsSupport and delayProcessing. Here even the Support keys
     * are single booleans, not arrays.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "gyro")

    /**
     * Used only for _shutterVolumeSupport. The _shutterVolume value itself is an Int read through
     * nullableIntAdapter.
     */
    private val nullableShutterVolumeObjectAdapter: JsonAdapter<ShutterVolumeObject?> =
        moshi.adapter(ShutterVolumeObject::class.java, emptySet(), "_shutterVolumeSupport")

    /**
     * Used only for delayProcessingSupport, the one array of booleans.
     */
    private val nullableListOfBooleanAdapter: JsonAdapter<List<Boolean>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Boolean::class.javaObjectType),
            emptySet(),
            "delayProcessingSupport"
        )

    private val nullableAutoBracketObjectAdapter: JsonAdapter<AutoBracketObject?> =
        moshi.adapter(AutoBracketObject::class.java, emptySet(), "_autoBracket")

    /**
     * Used only for _bracketNumberSupport, a single object, paired with _autoBracket rather than
     * with a key named _bracketNumber.
     */
    private val nullableBracketNumberObjectAdapter: JsonAdapter<BracketNumberObject?> =
        moshi.adapter(BracketNumberObject::class.java, emptySet(), "_bracketNumberSupport")

    private val nullableSupportedFunctionsObjectAdapter: JsonAdapter<SupportedFunctionsObject?> =
        moshi.adapter(SupportedFunctionsObject::class.java, emptySet(), "_supportedFunctions")

    @Volatile
    private var constructorRef: Constructor<OptionsMigration>? = null

    /**
     * Returns the label GeneratedJsonAdapter(OptionsMigration). The builder capacity of 38 is its
     * exact length: 20 characters for GeneratedJsonAdapter, 1 for each parenthesis and 16 for
     * OptionsMigration, so the builder never has to grow.
     */
    override fun toString(): String = StringBuilder(38)
        .append("GeneratedJsonAdapter(").append("OptionsMigration").append(')').toString()

    /**
     * Reads exactly one JSON object and returns a new OptionsMigration; it never returns null. A
     * top-level JSON null makes beginObject throw unless the adapter is wrapped with nullSafe().
     * An exception from the reader or any delegate adapter aborts the whole read and returns
     * nothing partial.
     */
    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): OptionsMigration {
        // Each property starts as null. A key missing from the JSON leaves its local null, but
        // that null never reaches the result, because the key's mask bit stays set and the
        // defaults constructor then substitutes the declared default.
        var captureMode: String? = null
        var captureModeSupport: List<String>? = null
        var _shootingMethod: String? = null
        var _shootingMethodSupport: List<String>? = null
        var exposureProgram: Int? = null
        var exposureProgramSupport: List<Int>? = null
        var iso: Int? = null
        var isoSupport: List<Int>? = null
        var isoAutoHighLimit: Int? = null
        var isoAutoHighLimitSupport: List<Int>? = null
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
        var _topBottomCorrection: String? = null
        var _topBottomCorrectionSupport: List<String>? = null
        var _imageStitching: String? = null
        var _imageStitchingSupport: List<String>? = null
        var _bitrate: String? = null
        var _bitrateSupport: List<String>? = null
        var videoStitching: String? = null
        var videoStitchingSupport: List<String>? = null
        var _maxRecordableTime: Int? = null
        var _maxRecordableTimeSupport: List<Int>? = null
        var _timeShift: TimeShiftObject? = null
        var _timeShiftSupport: List<TimeShiftObject>? = null
        var previewFormat: PreviewFormatObject? = null
        var previewFormatSupport: List<PreviewFormatObject>? = null
        var exposureDelay: Int? = null
        var exposureDelaySupport: List<Int>? = null
        var _latestEnabledExposureDelayTime: Int? = null
        var captureInterval: Int? = null
        var captureIntervalSupport: CaptureIntervalObject? = null
        var captureNumber: Int? = null
        var captureNumberSupport: CaptureNumberObject? = null
        var _captureInterval: Int? = null
        var _captureIntervalSupport: CaptureIntervalObject? = null
        var _captureNumber: Int? = null
        var _captureNumberSupport: CaptureNumberObject? = null
        var sleepDelay: Int? = null
        var sleepDelaySupport: List<Int>? = null
        var offDelay: Int? = null
        var offDelaySupport: List<Int>? = null
        var totalSpace: Int? = null
        // remainingSpace is the only Long local, matching nullableLongAdapter; every other count
        // or size is Int.
        var remainingSpace: Long? = null
        var remainingPictures: Int? = null
        var remainingVideoSeconds: Int? = null
        var _remainingVideos: Int? = null
        var pollingDelay: Int? = null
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
        var delayProcessing: Boolean? = null
        var delayProcessingSupport: List<Boolean>? = null
        var clientVersion: Int? = null
        var _wlanFrequency: Float? = null
        var _wlanFrequencySupport: List<Float>? = null
        var _networkType: String? = null
        var _networkTypeSupport: List<String>? = null
        var _username: String? = null
        var _password: String? = null
        var _filter: String? = null
        var _filterSupport: List<String>? = null
        var _preset: String? = null
        var _presetSupport: List<String>? = null
        var _autoBracket: AutoBracketObject? = null
        var _bracketNumberSupport: BracketNumberObject? = null
        var _microphoneChannel: String? = null
        var _microphoneChannelSupport: List<String>? = null
        var _microphone: String? = null
        var _microphoneSupport: List<String>? = null
        var _gain: String? = null
        var _gainSupport: List<String>? = null
        var _language: String? = null
        var _languageSupport: List<String>? = null
        var _bluetoothPower: String? = null
        var _bluetoothPowerSupport: List<String>? = null
        var _bluetoothRole: String? = null
        var _authentication: String? = null
        var _authenticationSupport: List<String>? = null
        var _supportedFunctions: SupportedFunctionsObject? = null
        var _compositeShootingTime: Int? = null
        var _compositeShootingTimeSupport: List<Int>? = null
        var _compositeShootingOutputInterval: Int? = null
        var _compositeShootingOutputIntervalSupport: List<Int>? = null
        var _visibilityReduction: String? = null
        var _function: String? = null
        // One bit per property, 32 to a mask: property p lives in bit p % 32 of mask p / 32. All
        // bits start set (-1), meaning not yet seen, and each branch below clears its own bit with
        // an AND. For example, key iso is index 6, so mask0 becomes -1 and 0xffffffbf, which
        // clears bit 6 (value 64).
        var mask0 = -1
        var mask1 = -1
        var mask2 = -1
        var mask3 = -1
        // Throws JsonDataException when the next token is not an object, for example an array or a
        // null.
        reader.beginObject()
        // Keys may appear in any order. A repeated key overwrites the earlier value and clears a
        // bit that is already clear, so the last occurrence wins.
        while (reader.hasNext()) {
            // selectName compares the next name against options and returns its index, or -1 when
            // the name is not listed. On -1 the name is left unconsumed, which is why the
            // unknown-name branch must call skipName before skipValue.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skips the whole value, including any nested object or array, so unlisted
                    // keys are ignored instead of failing the read. If the reader has
                    // failOnUnknown set, Moshi's skip calls throw at this point.
                    reader.skipValue()
                }

                // An explicit JSON null still reaches its branch: the local stays null and the bit
                // is cleared, so the result holds null rather than the property's default. Only a
                // key that is absent altogether produces the default.
                0 -> {
                    captureMode = nullableStringAdapter.fromJson(reader)
                    // 0xfffffffe clears bit 0. The toInt() call is needed because that literal
                    // exceeds Int.MAX_VALUE and is therefore typed Long in Kotlin; toInt() keeps
                    // the same 32 bits.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    captureModeSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    _shootingMethod = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    _shootingMethodSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    exposureProgram = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    exposureProgramSupport = nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    iso = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    isoSupport = nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    isoAutoHighLimit = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }

                9 -> {
                    isoAutoHighLimitSupport = nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }

                10 -> {
                    // shutterSpeed is the only key read as Double, so a value such as 0.0125 keeps
                    // double precision here.
                    shutterSpeed = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }

                11 -> {
                    // Each array element becomes a boxed Float, so the choices carry float
                    // precision even though shutterSpeed itself is a Double.
                    shutterSpeedSupport = nullableListOfFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }

                12 -> {
                    aperture = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }

                13 -> {
                    apertureSupport = nullableListOfFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }

                14 -> {
                    whiteBalance = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }

                15 -> {
                    whiteBalanceSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }

                16 -> {
                    _colorTemperature = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }

                17 -> {
                    _colorTemperatureSupport = nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }

                18 -> {
                    exposureCompensation = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }

                19 -> {
                    exposureCompensationSupport = nullableListOfFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }

                20 -> {
                    fileFormat = nullableFileFormatObjectAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }

                21 -> {
                    fileFormatSupport = nullableListOfFileFormatObjectAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }

                22 -> {
                    _topBottomCorrection = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }

                23 -> {
                    _topBottomCorrectionSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }

                24 -> {
                    _imageStitching = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfeffffff.toInt()
                }

                25 -> {
                    _imageStitchingSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }

                26 -> {
                    _bitrate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }

                27 -> {
                    _bitrateSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }

                28 -> {
                    videoStitching = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xefffffff.toInt()
                }

                29 -> {
                    videoStitchingSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xdfffffff.toInt()
                }

                30 -> {
                    _maxRecordableTime = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xbfffffff.toInt()
                }

                31 -> {
                    _maxRecordableTimeSupport = nullableListOfIntAdapter.fromJson(reader)
                    // Bit 31 is the sign bit, so its clearing mask 0x7fffffff already fits in Int
                    // and needs no toInt(). Once all keys 0 to 31 have been read, mask0 is exactly
                    // 0.
                    mask0 = mask0 and 0x7fffffff
                }

                // Index 32 moves to mask1 bit 0, since 32 = 1 × 32 + 0. From here to index 63,
                // each index i uses mask1 bit i − 32.
                32 -> {
                    _timeShift = nullableTimeShiftObjectAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffe.toInt()
                }

                33 -> {
                    _timeShiftSupport = nullableListOfTimeShiftObjectAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffd.toInt()
                }

                34 -> {
                    previewFormat = nullablePreviewFormatObjectAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffb.toInt()
                }

                35 -> {
                    previewFormatSupport = nullableListOfPreviewFormatObjectAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffff7.toInt()
                }

                36 -> {
                    exposureDelay = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffffef.toInt()
                }

                37 -> {
                    exposureDelaySupport = nullableListOfIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffffdf.toInt()
                }

                38 -> {
                    _latestEnabledExposureDelayTime = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffffbf.toInt()
                }

                39 -> {
                    captureInterval = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffff7f.toInt()
                }

                40 -> {
                    captureIntervalSupport = nullableCaptureIntervalObjectAdapter.fromJson(reader)
                    // captureIntervalSupport is index 40, so it uses mask1 bit 40 − 32 = 8.
                    // Clearing bit 8 (value 256) gives 0xfffffeff.
                    mask1 = mask1 and 0xfffffeff.toInt()
                }

                41 -> {
                    captureNumber = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffdff.toInt()
                }

                42 -> {
                    captureNumberSupport = nullableCaptureNumberObjectAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffbff.toInt()
                }

                43 -> {
                    _captureInterval = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffff7ff.toInt()
                }

                44 -> {
                    _captureIntervalSupport = nullableCaptureIntervalObjectAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffefff.toInt()
                }

                45 -> {
                    _captureNumber = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffdfff.toInt()
                }

                46 -> {
                    _captureNumberSupport = nullableCaptureNumberObjectAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffbfff.toInt()
                }

                47 -> {
                    sleepDelay = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffff7fff.toInt()
                }

                48 -> {
                    sleepDelaySupport = nullableListOfIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffeffff.toInt()
                }

                49 -> {
                    offDelay = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffdffff.toInt()
                }

                50 -> {
                    offDelaySupport = nullableListOfIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffbffff.toInt()
                }

                51 -> {
                    // totalSpace is Int even though its neighbour remainingSpace is Long, so sizes
                    // above 2147483647 throw here.
                    totalSpace = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfff7ffff.toInt()
                }

                52 -> {
                    remainingSpace = nullableLongAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffefffff.toInt()
                }

                53 -> {
                    remainingPictures = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffdfffff.toInt()
                }

                54 -> {
                    remainingVideoSeconds = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffbfffff.toInt()
                }

                55 -> {
                    _remainingVideos = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xff7fffff.toInt()
                }

                56 -> {
                    pollingDelay = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfeffffff.toInt()
                }

                57 -> {
                    gpsInfo = nullableGpsInfoObjectAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfdffffff.toInt()
                }

                58 -> {
                    dateTimeZone = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfbffffff.toInt()
                }

                59 -> {
                    hdr = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xf7ffffff.toInt()
                }

                60 -> {
                    hdrSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xefffffff.toInt()
                }

                61 -> {
                    exposureBracket = nullableExposureBracketObjectAdapter.fromJson(reader)
                    mask1 = mask1 and 0xdfffffff.toInt()
                }

                62 -> {
                    // Reuses the exposureBracket adapter, so this Support key expects one object,
                    // not an array.
                    exposureBracketSupport = nullableExposureBracketObjectAdapter.fromJson(reader)
                    mask1 = mask1 and 0xbfffffff.toInt()
                }

                63 -> {
                    gyro = nullableBooleanAdapter.fromJson(reader)
                    // gyro is index 63, the last bit of mask1, so its clearing mask is again the
                    // sign-bit form without toInt().
                    mask1 = mask1 and 0x7fffffff
                }

                // Index 64 starts mask2 at bit 0. gyroSupport is a single Boolean, not a list like
                // most Support keys.
                64 -> {
                    gyroSupport = nullableBooleanAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffffffe.toInt()
                }

                65 -> {
                    gps = nullableBooleanAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffffffd.toInt()
                }

                66 -> {
                    gpsSupport = nullableBooleanAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffffffb.toInt()
                }

                67 -> {
                    imageStabilization = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffffff7.toInt()
                }

                68 -> {
                    imageStabilizationSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xffffffef.toInt()
                }

                69 -> {
                    _shutterVolume = nullableIntAdapter.fromJson(reader)
                    mask2 = mask2 and 0xffffffdf.toInt()
                }

                70 -> {
                    // _shutterVolumeSupport is a ShutterVolumeObject, while _shutterVolume at
                    // index 69 is a plain Int.
                    _shutterVolumeSupport = nullableShutterVolumeObjectAdapter.fromJson(reader)
                    mask2 = mask2 and 0xffffffbf.toInt()
                }

                71 -> {
                    _ssid = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xffffff7f.toInt()
                }

                72 -> {
                    wifiPassword = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffffeff.toInt()
                }

                73 -> {
                    delayProcessing = nullableBooleanAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffffdff.toInt()
                }

                74 -> {
                    // The only array of booleans, read by nullableListOfBooleanAdapter.
                    delayProcessingSupport = nullableListOfBooleanAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffffbff.toInt()
                }

                75 -> {
                    clientVersion = nullableIntAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffff7ff.toInt()
                }

                76 -> {
                    // _wlanFrequency is a Float, and its choices at index 77 are a List<Float>.
                    _wlanFrequency = nullableFloatAdapter.fromJson(reader)
                    mask2 = mask2 and 0xffffefff.toInt()
                }

                77 -> {
                    _wlanFrequencySupport = nullableListOfFloatAdapter.fromJson(reader)
                    mask2 = mask2 and 0xffffdfff.toInt()
                }

                78 -> {
                    _networkType = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xffffbfff.toInt()
                }

                79 -> {
                    _networkTypeSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xffff7fff.toInt()
                }

                80 -> {
                    _username = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffeffff.toInt()
                }

                81 -> {
                    _password = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffdffff.toInt()
                }

                82 -> {
                    _filter = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffbffff.toInt()
                }

                83 -> {
                    _filterSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfff7ffff.toInt()
                }

                84 -> {
                    _preset = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xffefffff.toInt()
                }

                85 -> {
                    _presetSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xffdfffff.toInt()
                }

                86 -> {
                    _autoBracket = nullableAutoBracketObjectAdapter.fromJson(reader)
                    mask2 = mask2 and 0xffbfffff.toInt()
                }

                87 -> {
                    // _bracketNumberSupport is index 87, so it uses mask2 bit 87 − 64 = 23.
                    // Clearing bit 23 gives 0xff7fffff.
                    _bracketNumberSupport = nullableBracketNumberObjectAdapter.fromJson(reader)
                    mask2 = mask2 and 0xff7fffff.toInt()
                }

                88 -> {
                    _microphoneChannel = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfeffffff.toInt()
                }

                89 -> {
                    _microphoneChannelSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfdffffff.toInt()
                }

                90 -> {
                    _microphone = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfbffffff.toInt()
                }

                91 -> {
                    _microphoneSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xf7ffffff.toInt()
                }

                92 -> {
                    _gain = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xefffffff.toInt()
                }

                93 -> {
                    _gainSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xdfffffff.toInt()
                }

                94 -> {
                    _language = nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xbfffffff.toInt()
                }

                95 -> {
                    _languageSupport = nullableListOfStringAdapter.fromJson(reader)
                    // Index 95 is the last bit of mask2; after all keys 64 to 95 have been read,
                    // mask2 is 0.
                    mask2 = mask2 and 0x7fffffff
                }

                96 -> {
                    _bluetoothPower = nullableStringAdapter.fromJson(reader)
                    // Index 96 starts mask3 at bit 0. Only bits 0 to 11 of mask3 ever map to a
                    // property.
                    mask3 = mask3 and 0xfffffffe.toInt()
                }

                97 -> {
                    _bluetoothPowerSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask3 = mask3 and 0xfffffffd.toInt()
                }

                98 -> {
                    _bluetoothRole = nullableStringAdapter.fromJson(reader)
                    mask3 = mask3 and 0xfffffffb.toInt()
                }

                99 -> {
                    _authentication = nullableStringAdapter.fromJson(reader)
                    mask3 = mask3 and 0xfffffff7.toInt()
                }

                100 -> {
                    _authenticationSupport = nullableListOfStringAdapter.fromJson(reader)
                    mask3 = mask3 and 0xffffffef.toInt()
                }

                101 -> {
                    // _supportedFunctions is decoded by its own object adapter; whatever it does
                    // with unknown inner keys is up to that adapter.
                    _supportedFunctions = nullableSupportedFunctionsObjectAdapter.fromJson(reader)
                    mask3 = mask3 and 0xffffffdf.toInt()
                }

                102 -> {
                    _compositeShootingTime = nullableIntAdapter.fromJson(reader)
                    mask3 = mask3 and 0xffffffbf.toInt()
                }

                103 -> {
                    _compositeShootingTimeSupport = nullableListOfIntAdapter.fromJson(reader)
                    mask3 = mask3 and 0xffffff7f.toInt()
                }

                104 -> {
                    _compositeShootingOutputInterval = nullableIntAdapter.fromJson(reader)
                    mask3 = mask3 and 0xfffffeff.toInt()
                }

                105 -> {
                    _compositeShootingOutputIntervalSupport =
                        nullableListOfIntAdapter.fromJson(reader)

                    mask3 = mask3 and 0xfffffdff.toInt()
                }

                106 -> {
                    _visibilityReduction = nullableStringAdapter.fromJson(reader)
                    mask3 = mask3 and 0xfffffbff.toInt()
                }

                107 -> {
                    _function = nullableStringAdapter.fromJson(reader)
                    // _function is index 107, the highest, so it uses mask3 bit 107 − 96 = 11.
                    // Clearing bit 11 (value 2048) gives 0xfffff7ff.
                    mask3 = mask3 and 0xfffff7ff.toInt()
                }
            }
        }
        // Consumes the closing brace. This must run before either constructor call so the reader
        // is left just past this object for the caller.
        reader.endObject()
        // Every property was present: call the primary constructor, otherwise use the defaults constructor
        if (mask0 == 0 && mask1 == 0 && mask2 == 0 && mask3 == 0xfffff000.toInt()) {
            // Reached only when all 108 keys appeared. mask0 to mask2 are then fully cleared to 0,
            // while mask3 has only its low 12 bits (indexes 96 to 107) cleared, leaving
            // 0xfffff000, because its 20 high bits belong to no property. This path needs no
            // reflection and passes the locals by position, so their order must match
            // OptionsMigration's primary constructor.
            return OptionsMigration(
                captureMode, captureModeSupport, _shootingMethod, _shootingMethodSupport,
                exposureProgram, exposureProgramSupport, iso, isoSupport,
                isoAutoHighLimit, isoAutoHighLimitSupport, shutterSpeed, shutterSpeedSupport,
                aperture, apertureSupport, whiteBalance, whiteBalanceSupport,
                _colorTemperature, _colorTemperatureSupport, exposureCompensation,
                exposureCompensationSupport, fileFormat, fileFormatSupport, _topBottomCorrection,
                _topBottomCorrectionSupport, _imageStitching, _imageStitchingSupport, _bitrate,
                _bitrateSupport, videoStitching, videoStitchingSupport, _maxRecordableTime,
                _maxRecordableTimeSupport, _timeShift, _timeShiftSupport, previewFormat,
                previewFormatSupport, exposureDelay, exposureDelaySupport,
                _latestEnabledExposureDelayTime, captureInterval, captureIntervalSupport,
                captureNumber, captureNumberSupport, _captureInterval, _captureIntervalSupport,
                _captureNumber, _captureNumberSupport, sleepDelay, sleepDelaySupport, offDelay,
                offDelaySupport, totalSpace, remainingSpace, remainingPictures,
                remainingVideoSeconds, _remainingVideos, pollingDelay, gpsInfo, dateTimeZone,
                hdr, hdrSupport, exposureBracket, exposureBracketSupport, gyro, gyroSupport,
                gps, gpsSupport, imageStabilization, imageStabilizationSupport, _shutterVolume,
                _shutterVolumeSupport, _ssid, wifiPassword, delayProcessing,
                delayProcessingSupport, clientVersion, _wlanFrequency, _wlanFrequencySupport,
                _networkType, _networkTypeSupport, _username, _password,
                _filter, _filterSupport, _preset, _presetSupport, _autoBracket,
                _bracketNumberSupport, _microphoneChannel, _microphoneChannelSupport, _microphone,
                _microphoneSupport, _gain, _gainSupport, _language, _languageSupport,
                _bluetoothPower, _bluetoothPowerSupport, _bluetoothRole, _authentication,
                _authenticationSupport, _supportedFunctions,
                _compositeShootingTime, _compositeShootingTimeSupport,
                _compositeShootingOutputInterval, _compositeShootingOutputIntervalSupport,
                _visibilityReduction, _function
            )
        }
        // Reads the volatile field once, so the null check and the later use see the same value.
        var localConstructorRef = constructorRef
        if (localConstructorRef == null) {
            // Looks up the constructor Kotlin emits for default arguments. It takes the 108
            // property types, boxed because every property is nullable, then one primitive int
            // mask per 32 parameters (108 / 32 rounded up = 4), and a DefaultConstructorMarker. If
            // OptionsMigration's parameter list changes and this list does not,
            // getDeclaredConstructor throws NoSuchMethodException on the first object that lacks
            // any key.
            localConstructorRef = OptionsMigration::class.java.getDeclaredConstructor(
                String::class.java, List::class.java, String::class.java,
                List::class.java, Int::class.javaObjectType, List::class.java,
                Int::class.javaObjectType, List::class.java, Int::class.javaObjectType,
                List::class.java, Double::class.javaObjectType, List::class.java,
                Float::class.javaObjectType, List::class.java, String::class.java,
                List::class.java, Int::class.javaObjectType, List::class.java, Float::class.javaObjectType,
                List::class.java, FileFormatObject::class.java, List::class.java,
                String::class.java, List::class.java, String::class.java,
                List::class.java, String::class.java, List::class.java, String::class.java,
                List::class.java, Int::class.javaObjectType, List::class.java,
                TimeShiftObject::class.java, List::class.java,
                PreviewFormatObject::class.java, List::class.java, Int::class.javaObjectType,
                List::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                CaptureIntervalObject::class.java, Int::class.javaObjectType,
                CaptureNumberObject::class.java, Int::class.javaObjectType,
                CaptureIntervalObject::class.java, Int::class.javaObjectType,
                CaptureNumberObject::class.java, Int::class.javaObjectType, List::class.java,
                Int::class.javaObjectType, List::class.java, Int::class.javaObjectType,
                Long::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType,
                GpsInfoObject::class.java, String::class.java, String::class.java,
                List::class.java, ExposureBracketObject::class.java,
                ExposureBracketObject::class.java, Boolean::class.javaObjectType,
                Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                String::class.java, List::class.java, Int::class.javaObjectType,
                ShutterVolumeObject::class.java, String::class.java, String::class.java,
                Boolean::class.javaObjectType, List::class.java, Int::class.javaObjectType,
                Float::class.javaObjectType, List::class.java, String::class.java,
                List::class.java, String::class.java, String::class.java,
                String::class.java, List::class.java, String::class.java, List::class.java,
                AutoBracketObject::class.java, BracketNumberObject::class.java,
                String::class.java, List::class.java, String::class.java, List::class.java,
                String::class.java, List::class.java, String::class.java, List::class.java,
                String::class.java, List::class.java, String::class.java, String::class.java,
                List::class.java, SupportedFunctionsObject::class.java,
                Int::class.javaObjectType, List::class.java, Int::class.javaObjectType,
                List::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            // Caches the constructor so later incomplete objects skip the reflective lookup.
            constructorRef = localConstructorRef
        }
        // Passes the masks unchanged, because in Kotlin's defaults constructor a set bit means
        // "use this parameter's default", which matches the masks' "not seen" meaning. For
        // example, JSON holding only iso leaves mask0 = 0xffffffbf, so every parameter except iso
        // (bit 6) takes its default. The trailing null fills the marker slot. An exception thrown
        // inside the constructor arrives wrapped in InvocationTargetException.
        val instance: OptionsMigration = localConstructorRef.newInstance(
            captureMode, captureModeSupport, _shootingMethod, _shootingMethodSupport,
            exposureProgram, exposureProgramSupport, iso, isoSupport,
            isoAutoHighLimit, isoAutoHighLimitSupport, shutterSpeed, shutterSpeedSupport,
            aperture, apertureSupport, whiteBalance, whiteBalanceSupport,
            _colorTemperature, _colorTemperatureSupport, exposureCompensation, exposureCompensationSupport,
            fileFormat, fileFormatSupport, _topBottomCorrection, _topBottomCorrectionSupport,
            _imageStitching, _imageStitchingSupport, _bitrate, _bitrateSupport,
            videoStitching, videoStitchingSupport, _maxRecordableTime, _maxRecordableTimeSupport,
            _timeShift, _timeShiftSupport, previewFormat, previewFormatSupport,
            exposureDelay, exposureDelaySupport, _latestEnabledExposureDelayTime, captureInterval,
            captureIntervalSupport, captureNumber, captureNumberSupport, _captureInterval,
            _captureIntervalSupport, _captureNumber, _captureNumberSupport, sleepDelay,
            sleepDelaySupport, offDelay, offDelaySupport, totalSpace, remainingSpace,
            remainingPictures, remainingVideoSeconds, _remainingVideos, pollingDelay,
            gpsInfo, dateTimeZone, hdr, hdrSupport, exposureBracket, exposureBracketSupport,
            gyro, gyroSupport, gps, gpsSupport, imageStabilization, imageStabilizationSupport,
            _shutterVolume, _shutterVolumeSupport, _ssid, wifiPassword, delayProcessing,
            delayProcessingSupport, clientVersion, _wlanFrequency, _wlanFrequencySupport,
            _networkType, _networkTypeSupport, _username, _password,
            _filter, _filterSupport, _preset, _presetSupport, _autoBracket,
            _bracketNumberSupport, _microphoneChannel, _microphoneChannelSupport,
            _microphone, _microphoneSupport, _gain, _gainSupport, _language, _languageSupport,
            _bluetoothPower, _bluetoothPowerSupport, _bluetoothRole, _authentication,
            _authenticationSupport, _supportedFunctions, _compositeShootingTime, _compositeShootingTimeSupport,
            _compositeShootingOutputInterval, _compositeShootingOutputIntervalSupport,
            _visibilityReduction, _function, mask0, mask1, mask2, mask3, null
        )

        return instance
    }

    /**
     * Writes one JSON object with all 108 keys in options order. Each value goes through the same
     * delegate adapter fromJson uses, so the output maps back key for key.
     */
    override fun toJson(writer: JsonWriter, value_: OptionsMigration?) {
        // Throws for a null value instead of writing JSON null; wrapping this adapter with
        // nullSafe() handles null before it reaches this method.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // A name is written even for a null property. Whether the key then appears as null or is
        // dropped depends on the writer's serializeNulls setting, which Moshi applies when the
        // delegate writes nullValue. With serializeNulls off, a null property is omitted, and
        // reading that output back takes the defaults path, so the property returns as its
        // declared default, which equals null only if that default is null.
        writer.name("captureMode")
        nullableStringAdapter.toJson(writer, value_.captureMode)
        writer.name("captureModeSupport")
        nullableListOfStringAdapter.toJson(writer, value_.captureModeSupport)
        writer.name("_shootingMethod")
        nullableStringAdapter.toJson(writer, value_._shootingMethod)
        writer.name("_shootingMethodSupport")
        nullableListOfStringAdapter.toJson(writer, value_._shootingMethodSupport)
        writer.name("exposureProgram")
        nullableIntAdapter.toJson(writer, value_.exposureProgram)
        writer.name("exposureProgramSupport")
        nullableListOfIntAdapter.toJson(writer, value_.exposureProgramSupport)
        writer.name("iso")
        nullableIntAdapter.toJson(writer, value_.iso)
        writer.name("isoSupport")
        nullableListOfIntAdapter.toJson(writer, value_.isoSupport)
        writer.name("isoAutoHighLimit")
        nullableIntAdapter.toJson(writer, value_.isoAutoHighLimit)
        writer.name("isoAutoHighLimitSupport")
        nullableListOfIntAdapter.toJson(writer, value_.isoAutoHighLimitSupport)
        writer.name("shutterSpeed")
        // shutterSpeed is written through the Double adapter, and shutterSpeedSupport on the next
        // lines through the Float list adapter, mirroring the types used when reading.
        nullableDoubleAdapter.toJson(writer, value_.shutterSpeed)
        writer.name("shutterSpeedSupport")
        nullableListOfFloatAdapter.toJson(writer, value_.shutterSpeedSupport)
        writer.name("aperture")
        nullableFloatAdapter.toJson(writer, value_.aperture)
        writer.name("apertureSupport")
        nullableListOfFloatAdapter.toJson(writer, value_.apertureSupport)
        writer.name("whiteBalance")
        nullableStringAdapter.toJson(writer, value_.whiteBalance)
        writer.name("whiteBalanceSupport")
        nullableListOfStringAdapter.toJson(writer, value_.whiteBalanceSupport)
        writer.name("_colorTemperature")
        nullableIntAdapter.toJson(writer, value_._colorTemperature)
        writer.name("_colorTemperatureSupport")
        nullableListOfIntAdapter.toJson(writer, value_._colorTemperatureSupport)
        writer.name("exposureCompensation")
        nullableFloatAdapter.toJson(writer, value_.exposureCompensation)
        writer.name("exposureCompensationSupport")
        nullableListOfFloatAdapter.toJson(writer, value_.exposureCompensationSupport)
        writer.name("fileFormat")
        nullableFileFormatObjectAdapter.toJson(writer, value_.fileFormat)
        writer.name("fileFormatSupport")
        nullableListOfFileFormatObjectAdapter.toJson(writer, value_.fileFormatSupport)
        writer.name("_topBottomCorrection")
        nullableStringAdapter.toJson(writer, value_._topBottomCorrection)
        writer.name("_topBottomCorrectionSupport")
        nullableListOfStringAdapter.toJson(writer, value_._topBottomCorrectionSupport)
        writer.name("_imageStitching")
        nullableStringAdapter.toJson(writer, value_._imageStitching)
        writer.name("_imageStitchingSupport")
        nullableListOfStringAdapter.toJson(writer, value_._imageStitchingSupport)
        writer.name("_bitrate")
        nullableStringAdapter.toJson(writer, value_._bitrate)
        writer.name("_bitrateSupport")
        nullableListOfStringAdapter.toJson(writer, value_._bitrateSupport)
        writer.name("videoStitching")
        nullableStringAdapter.toJson(writer, value_.videoStitching)
        writer.name("videoStitchingSupport")
        nullableListOfStringAdapter.toJson(writer, value_.videoStitchingSupport)
        writer.name("_maxRecordableTime")
        nullableIntAdapter.toJson(writer, value_._maxRecordableTime)
        writer.name("_maxRecordableTimeSupport")
        nullableListOfIntAdapter.toJson(writer, value_._maxRecordableTimeSupport)
        writer.name("_timeShift")
        nullableTimeShiftObjectAdapter.toJson(writer, value_._timeShift)
        writer.name("_timeShiftSupport")
        nullableListOfTimeShiftObjectAdapter.toJson(writer, value_._timeShiftSupport)
        writer.name("previewFormat")
        nullablePreviewFormatObjectAdapter.toJson(writer, value_.previewFormat)
        writer.name("previewFormatSupport")
        nullableListOfPreviewFormatObjectAdapter.toJson(writer, value_.previewFormatSupport)
        writer.name("exposureDelay")
        nullableIntAdapter.toJson(writer, value_.exposureDelay)
        writer.name("exposureDelaySupport")
        nullableListOfIntAdapter.toJson(writer, value_.exposureDelaySupport)
        writer.name("_latestEnabledExposureDelayTime")
        nullableIntAdapter.toJson(writer, value_._latestEnabledExposureDelayTime)
        writer.name("captureInterval")
        nullableIntAdapter.toJson(writer, value_.captureInterval)
        writer.name("captureIntervalSupport")
        nullableCaptureIntervalObjectAdapter.toJson(writer, value_.captureIntervalSupport)
        writer.name("captureNumber")
        nullableIntAdapter.toJson(writer, value_.captureNumber)
        writer.name("captureNumberSupport")
        nullableCaptureNumberObjectAdapter.toJson(writer, value_.captureNumberSupport)
        writer.name("_captureInterval")
        nullableIntAdapter.toJson(writer, value_._captureInterval)
        writer.name("_captureIntervalSupport")
        nullableCaptureIntervalObjectAdapter.toJson(writer, value_._captureIntervalSupport)
        writer.name("_captureNumber")
        nullableIntAdapter.toJson(writer, value_._captureNumber)
        writer.name("_captureNumberSupport")
        nullableCaptureNumberObjectAdapter.toJson(writer, value_._captureNumberSupport)
        writer.name("sleepDelay")
        nullableIntAdapter.toJson(writer, value_.sleepDelay)
        writer.name("sleepDelaySupport")
        nullableListOfIntAdapter.toJson(writer, value_.sleepDelaySupport)
        writer.name("offDelay")
        nullableIntAdapter.toJson(writer, value_.offDelay)
        writer.name("offDelaySupport")
        nullableListOfIntAdapter.toJson(writer, value_.offDelaySupport)
        writer.name("totalSpace")
        nullableIntAdapter.toJson(writer, value_.totalSpace)
        writer.name("remainingSpace")
        // remainingSpace is written as a Long; totalSpace just above is written as an Int.
        nullableLongAdapter.toJson(writer, value_.remainingSpace)
        writer.name("remainingPictures")
        nullableIntAdapter.toJson(writer, value_.remainingPictures)
        writer.name("remainingVideoSeconds")
        nullableIntAdapter.toJson(writer, value_.remainingVideoSeconds)
        writer.name("_remainingVideos")
        nullableIntAdapter.toJson(writer, value_._remainingVideos)
        writer.name("pollingDelay")
        nullableIntAdapter.toJson(writer, value_.pollingDelay)
        writer.name("gpsInfo")
        nullableGpsInfoObjectAdapter.toJson(writer, value_.gpsInfo)
        writer.name("dateTimeZone")
        nullableStringAdapter.toJson(writer, value_.dateTimeZone)
        writer.name("hdr")
        nullableStringAdapter.toJson(writer, value_.hdr)
        writer.name("hdrSupport")
        nullableListOfStringAdapter.toJson(writer, value_.hdrSupport)
        writer.name("exposureBracket")
        nullableExposureBracketObjectAdapter.toJson(writer, value_.exposureBracket)
        writer.name("exposureBracketSupport")
        // exposureBracketSupport is written as a single object through the same adapter as
        // exposureBracket.
        nullableExposureBracketObjectAdapter.toJson(writer, value_.exposureBracketSupport)
        writer.name("gyro")
        nullableBooleanAdapter.toJson(writer, value_.gyro)
        writer.name("gyroSupport")
        nullableBooleanAdapter.toJson(writer, value_.gyroSupport)
        writer.name("gps")
        nullableBooleanAdapter.toJson(writer, value_.gps)
        writer.name("gpsSupport")
        nullableBooleanAdapter.toJson(writer, value_.gpsSupport)
        writer.name("imageStabilization")
        nullableStringAdapter.toJson(writer, value_.imageStabilization)
        writer.name("imageStabilizationSupport")
        nullableListOfStringAdapter.toJson(writer, value_.imageStabilizationSupport)
        writer.name("_shutterVolume")
        nullableIntAdapter.toJson(writer, value_._shutterVolume)
        writer.name("_shutterVolumeSupport")
        // _shutterVolumeSupport is written as an object, while _shutterVolume just above is
        // written as a number.
        nullableShutterVolumeObjectAdapter.toJson(writer, value_._shutterVolumeSupport)
        writer.name("_ssid")
        nullableStringAdapter.toJson(writer, value_._ssid)
        writer.name("wifiPassword")
        nullableStringAdapter.toJson(writer, value_.wifiPassword)
        writer.name("delayProcessing")
        nullableBooleanAdapter.toJson(writer, value_.delayProcessing)
        writer.name("delayProcessingSupport")
        // delayProcessingSupport is the only array of booleans written.
        nullableListOfBooleanAdapter.toJson(writer, value_.delayProcessingSupport)
        writer.name("clientVersion")
        nullableIntAdapter.toJson(writer, value_.clientVersion)
        writer.name("_wlanFrequency")
        nullableFloatAdapter.toJson(writer, value_._wlanFrequency)
        writer.name("_wlanFrequencySupport")
        nullableListOfFloatAdapter.toJson(writer, value_._wlanFrequencySupport)
        writer.name("_networkType")
        nullableStringAdapter.toJson(writer, value_._networkType)
        writer.name("_networkTypeSupport")
        nullableListOfStringAdapter.toJson(writer, value_._networkTypeSupport)
        writer.name("_username")
        nullableStringAdapter.toJson(writer, value_._username)
        writer.name("_password")
        nullableStringAdapter.toJson(writer, value_._password)
        writer.name("_filter")
        nullableStringAdapter.toJson(writer, value_._filter)
        writer.name("_filterSupport")
        nullableListOfStringAdapter.toJson(writer, value_._filterSupport)
        writer.name("_preset")
        nullableStringAdapter.toJson(writer, value_._preset)
        writer.name("_presetSupport")
        nullableListOfStringAdapter.toJson(writer, value_._presetSupport)
        writer.name("_autoBracket")
        nullableAutoBracketObjectAdapter.toJson(writer, value_._autoBracket)
        writer.name("_bracketNumberSupport")
        nullableBracketNumberObjectAdapter.toJson(writer, value_._bracketNumberSupport)
        writer.name("_microphoneChannel")
        nullableStringAdapter.toJson(writer, value_._microphoneChannel)
        writer.name("_microphoneChannelSupport")
        nullableListOfStringAdapter.toJson(writer, value_._microphoneChannelSupport)
        writer.name("_microphone")
        nullableStringAdapter.toJson(writer, value_._microphone)
        writer.name("_microphoneSupport")
        nullableListOfStringAdapter.toJson(writer, value_._microphoneSupport)
        writer.name("_gain")
        nullableStringAdapter.toJson(writer, value_._gain)
        writer.name("_gainSupport")
        nullableListOfStringAdapter.toJson(writer, value_._gainSupport)
        writer.name("_language")
        nullableStringAdapter.toJson(writer, value_._language)
        writer.name("_languageSupport")
        nullableListOfStringAdapter.toJson(writer, value_._languageSupport)
        writer.name("_bluetoothPower")
        nullableStringAdapter.toJson(writer, value_._bluetoothPower)
        writer.name("_bluetoothPowerSupport")
        nullableListOfStringAdapter.toJson(writer, value_._bluetoothPowerSupport)
        writer.name("_bluetoothRole")
        nullableStringAdapter.toJson(writer, value_._bluetoothRole)
        writer.name("_authentication")
        nullableStringAdapter.toJson(writer, value_._authentication)
        writer.name("_authenticationSupport")
        nullableListOfStringAdapter.toJson(writer, value_._authenticationSupport)
        writer.name("_supportedFunctions")
        // _supportedFunctions is written by its own object adapter, whose output shape is decided
        // by that adapter.
        nullableSupportedFunctionsObjectAdapter.toJson(writer, value_._supportedFunctions)
        writer.name("_compositeShootingTime")
        nullableIntAdapter.toJson(writer, value_._compositeShootingTime)
        writer.name("_compositeShootingTimeSupport")
        nullableListOfIntAdapter.toJson(writer, value_._compositeShootingTimeSupport)
        writer.name("_compositeShootingOutputInterval")
        nullableIntAdapter.toJson(writer, value_._compositeShootingOutputInterval)
        writer.name("_compositeShootingOutputIntervalSupport")
        nullableListOfIntAdapter.toJson(writer, value_._compositeShootingOutputIntervalSupport)
        writer.name("_visibilityReduction")
        nullableStringAdapter.toJson(writer, value_._visibilityReduction)
        writer.name("_function")
        // _function is the last key, matching its final position in options.
        nullableStringAdapter.toJson(writer, value_._function)
        // Closes the object. If any delegate threw earlier, this line is never reached and the
        // writer is left inside an unfinished object.
        writer.endObject()
    }
}

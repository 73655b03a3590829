/*
 * Converts `Options` values to and from JSON objects for Moshi, mapping 120 JSON names onto
 * `Options` properties. Reading walks the object once and matches each name against a prebuilt
 * table. The table position picks both the delegate adapter and a bit in four int masks that
 * record which names were seen. If every name appeared, the primary constructor is called
 * directly; otherwise a reflectively found constructor that takes those masks lets `Options` fill
 * in its declared defaults for the absent names. Writing emits the same names in table order, each
 * through the delegate shared by every property of that type, so the table, the when indices, the
 * bit arithmetic and both argument lists must stay aligned.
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
 * The constructor uses moshi only to resolve the delegate adapters below, once per adapter
 * instance, and does not keep it as a field. Each delegate is then reused by every property of its
 * type on every read and write, so no adapter lookup happens while parsing.
 */
class OptionsJsonAdapter(moshi: Moshi) : JsonAdapter<Options>() {

    @Volatile
    private var constructorRef: Constructor<Options>? = null

    /**
     * Name table for selectName. Each string's position is the index returned for it. fromJson
     * uses that index as the when branch, as the mask bit (index / 32 picks the int, index % 32
     * the bit) and as the position in both constructor argument lists. Inserting or reordering a
     * name shifts every later index, so the when branches, the 0..119 range check, the final
     * masks[3] constant, the reflective type list and toJson must all change with it. The strings
     * keep the JSON's leading underscores, which the fromJson locals drop.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "captureMode",
        "captureModeSupport",
        "_shootingMethod",
        "_shootingMethodSupport",
        "exposureProgram",
        "exposureProgramSupport",
        "iso",
        "isoSupport",
        "isoAutoHighLimit",
        "isoAutoHighLimitSupport",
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
        "_topBottomCorrection",
        "_topBottomCorrectionSupport",
        "_imageStitching",
        "_imageStitchingSupport",
        "_bitrate",
        "_bitrateSupport",
        "videoStitching",
        "videoStitchingSupport",
        "_maxRecordableTime",
        "_maxRecordableTimeSupport",
        "_timeShift",
        "_timeShiftSupport",
        "previewFormat",
        "previewFormatSupport",
        "exposureDelay",
        "exposureDelaySupport",
        "_aiAutoThumbnail",
        "_aiAutoThumbnailSupport",
        "_gpsTagRecording",
        "_gpsTagRecordingSupport",
        "_faceDetect",
        "_faceDetectSupport",
        "_powerSaving",
        "_powerSavingSupport",
        "_latestEnabledExposureDelayTime",
        "captureInterval",
        "captureIntervalSupport",
        "captureNumber",
        "captureNumberSupport",
        "sleepDelay",
        "sleepDelaySupport",
        "offDelay",
        "offDelaySupport",
        "totalSpace",
        "remainingSpace",
        "remainingPictures",
        "remainingVideoSeconds",
        "pollingDelay",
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
        "delayProcessing",
        "delayProcessingSupport",
        "clientVersion",
        "_wlanFrequency",
        "_wlanFrequencySupport",
        "_networkType",
        "_networkTypeSupport",
        "_username",
        "_password",
        "_filter",
        "_filterSupport",
        "_preset",
        "_presetSupport",
        "_autoBracket",
        "_bracketNumberSupport",
        "_microphoneChannel",
        "_microphoneChannelSupport",
        "_microphone",
        "_microphoneSupport",
        "_gain",
        "_gainSupport",
        "_language",
        "_languageSupport",
        "_bluetoothPower",
        "_bluetoothPowerSupport",
        "_bluetoothRole",
        "_authentication",
        "_authenticationSupport",
        "_supportedFunctions",
        "_compositeShootingTime",
        "_compositeShootingTimeSupport",
        "_compositeShootingOutputInterval",
        "_compositeShootingOutputIntervalSupport",
        "_visibilityReduction",
        "_function",
        "_cameraControlSource",
        "_cameraMode",
        "_gainExternal",
        "continuousNumber",
        "_burstOption",
        "_burstMode",
        "_waterHousing",
        "_waterHousingStitching",
        "_whiteBalanceAutoStrength"
    )

    /**
     * Serves every String-valued property for both reading and writing. The third argument names
     * only the property it was first requested for and does not restrict the adapter to that
     * property. Int::class-style boxed types are not needed here because String is already a
     * reference type.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "captureMode")

    /**
     * Builds the parameterized type List<String> through Types so that Moshi resolves a list
     * adapter with a String element adapter. It is shared by the many string *Support properties
     * and by none of the numeric ones.
     */
    private val nullableListOfStringAdapter = moshi.adapter<List<String>?>(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "captureModeSupport"
    )

    /**
     * Int::class.javaObjectType requests boxed Integer rather than primitive int, so the adapter's
     * type is Int? and matches the nullable locals and properties. Every integer property except
     * remainingSpace goes through this adapter and its 32-bit range, including totalSpace.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "exposureProgram")

    /**
     * List adapter with boxed Integer elements, used for numeric *Support lists such as
     * isoSupport, sleepDelaySupport and _compositeShootingTimeSupport.
     */
    private val nullableListOfIntAdapter = moshi.adapter<List<Int>?>(
        Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
        emptySet(),
        "exposureProgramSupport"
    )

    /**
     * Used only by shutterSpeed. Its partner shutterSpeedSupport is read and written through the
     * Float list adapter below, so the value and its list do not share a numeric type.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "shutterSpeed")

    /**
     * List adapter with boxed Float elements, shared by shutterSpeedSupport, apertureSupport,
     * exposureCompensationSupport and _wlanFrequencySupport.
     */
    private val nullableListOfFloatAdapter = moshi.adapter<List<Float>?>(
        Types.newParameterizedType(List::class.java, Float::class.javaObjectType),
        emptySet(),
        "shutterSpeedSupport"
    )

    /**
     * Float adapter for aperture, exposureCompensation and _wlanFrequency. Each of these pairs
     * with a Float list for its supported values.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> =
        moshi.adapter(Float::class.javaObjectType, emptySet(), "aperture")

    /**
     * From here on most delegates are nested-object adapters that Moshi resolves for the named
     * types. Their JSON shape is defined by those types' own adapters, not in this file. This one
     * serves fileFormat.
     */
    private val nullableFileFormatObjectAdapter: JsonAdapter<FileFormatObject?> =
        moshi.adapter(FileFormatObject::class.java, emptySet(), "fileFormat")

    /**
     * Wraps whatever element adapter Moshi supplies for FileFormatObject into a list adapter for
     * fileFormatSupport.
     */
    private val nullableListOfFileFormatObjectAdapter =
        moshi.adapter<List<FileFormatObject>?>(
            Types.newParameterizedType(List::class.java, FileFormatObject::class.java),
            emptySet(),
            "fileFormatSupport"
        )

    /**
     * Serves _timeShift, while the list variant next to it serves _timeShiftSupport. The same
     * single/list split is used for previewFormat.
     */
    private val nullableTimeShiftObjectAdapter: JsonAdapter<TimeShiftObject?> =
        moshi.adapter(TimeShiftObject::class.java, emptySet(), "_timeShift")

    private val nullableListOfTimeShiftObjectAdapter =
        moshi.adapter<List<TimeShiftObject>?>(
            Types.newParameterizedType(List::class.java, TimeShiftObject::class.java),
            emptySet(),
            "_timeShiftSupport"
        )

    private val nullablePreviewFormatObjectAdapter: JsonAdapter<PreviewFormatObject?> =
        moshi.adapter(PreviewFormatObject::class.java, emptySet(), "previewFormat")

    private val nullableListOfPreviewFormatObjectAdapter =
        moshi.adapter<List<PreviewFormatObject>?>(
            Types.newParameterizedType(List::class.java, PreviewFormatObject::class.java),
            emptySet(),
            "previewFormatSupport"
        )

    /**
     * captureIntervalSupport is a single object rather than a list, unlike most *Support names.
     * The same holds for captureNumberSupport, exposureBracketSupport, _shutterVolumeSupport and
     * _bracketNumberSupport.
     */
    private val nullableCaptureIntervalObjectAdapter: JsonAdapter<CaptureIntervalObject?> =
        moshi.adapter(CaptureIntervalObject::class.java, emptySet(), "captureIntervalSupport")

    private val nullableCaptureNumberObjectAdapter: JsonAdapter<CaptureNumberObject?> =
        moshi.adapter(CaptureNumberObject::class.java, emptySet(), "captureNumberSupport")

    /**
     * The only Long delegate, used solely for remainingSpace.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "remainingSpace")

    private val nullableGpsInfoObjectAdapter: JsonAdapter<GpsInfoObject?> =
        moshi.adapter(GpsInfoObject::class.java, emptySet(), "gpsInfo")

    /**
     * Shared by exposureBracket and exposureBracketSupport, so the current value and its
     * supported-range property have the same nested shape.
     */
    private val nullableExposureBracketObjectAdapter: JsonAdapter<ExposureBracketObject?> =
        moshi.adapter(ExposureBracketObject::class.java, emptySet(), "exposureBracket")

    /**
     * Boolean adapter for gyro, gyroSupport, gps, gpsSupport and delayProcessing. For gyro and gps
     * the *Support partner is a single flag rather than a list.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "gyro")

    private val nullableShutterVolumeObjectAdapter: JsonAdapter<ShutterVolumeObject?> =
        moshi.adapter(ShutterVolumeObject::class.java, emptySet(), "_shutterVolumeSupport")

    /**
     * List<Boolean> adapter, used only by delayProcessingSupport.
     */
    private val nullableListOfBooleanAdapter =
        moshi.adapter<List<Boolean>?>(
            Types.newParameterizedType(List::class.java, Boolean::class.javaObjectType),
            emptySet(),
            "delayProcessingSupport"
        )

    private val nullableAutoBracketObjectAdapter: JsonAdapter<AutoBracketObject?> =
        moshi.adapter(AutoBracketObject::class.java, emptySet(), "_autoBracket")

    /**
     * Serves _bracketNumberSupport, whose name in the table directly follows _autoBracket and
     * takes index 90.
     */
    private val nullableBracketNumberObjectAdapter: JsonAdapter<BracketNumberObject?> =
        moshi.adapter(BracketNumberObject::class.java, emptySet(), "_bracketNumberSupport")

    private val nullableSupportedFunctionsObjectAdapter: JsonAdapter<SupportedFunctionsObject?> =
        moshi.adapter(SupportedFunctionsObject::class.java, emptySet(), "_supportedFunctions")

    private val nullableBurstOptionObjectAdapter: JsonAdapter<BurstOptionObject?> =
        moshi.adapter(BurstOptionObject::class.java, emptySet(), "_burstOption")

    /**
     * Capacity 29 equals the exact length of the built text: "GeneratedJsonAdapter(" is 21
     * characters, "Options" 7 and ")" 1, so the builder never has to grow.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Options").append(')')
    }

    /**
     * Reads one JSON object into an `Options`. Each known name's value is decoded into a nullable
     * local, unknown names are skipped, and the masks record which names appeared. An absent name
     * leaves its local null and its bit set, so `Options` applies its declared default. A name
     * present with a JSON null clears the bit and passes whatever the delegate returned, so the
     * default is not used. A repeated name overwrites the earlier value and clears an
     * already-cleared bit. A wrong token type fails with whatever the reader or delegate throws.
     */
    override fun fromJson(reader: JsonReader): Options {
        // One bit per field, cleared once the field is read; set bits make the
        // synthetic constructor use the declared default value for that field.
        val masks = intArrayOf(-1, -1, -1, -1)
        // Every local starts null so that an absent name contributes null to the argument list. On
        // the reflective path that null is ignored whenever the matching mask bit is still set,
        // because the synthetic constructor then evaluates the default instead.
        var captureMode: String? = null
        var captureModeSupport: List<String>? = null
        // Locals for underscore-prefixed JSON names drop the underscore, for example
        // "_shootingMethod" is read into shootingMethod; toJson reads the underscored property
        // instead.
        var shootingMethod: String? = null
        var shootingMethodSupport: List<String>? = null
        var exposureProgram: Int? = null
        var exposureProgramSupport: List<Int>? = null
        var iso: Int? = null
        var isoSupport: List<Int>? = null
        var isoAutoHighLimit: Int? = null
        var isoAutoHighLimitSupport: List<Int>? = null
        // Double here while shutterSpeedSupport just below is List<Float>. Both types must match
        // the reflective type list and `Options`' parameters.
        var shutterSpeed: Double? = null
        var shutterSpeedSupport: List<Float>? = null
        var aperture: Float? = null
        var apertureSupport: List<Float>? = null
        var whiteBalance: String? = null
        var whiteBalanceSupport: List<String>? = null
        var colorTemperature: Int? = null
        var colorTemperatureSupport: List<Int>? = null
        var exposureCompensation: Float? = null
        var exposureCompensationSupport: List<Float>? = null
        var fileFormat: FileFormatObject? = null
        var fileFormatSupport: List<FileFormatObject>? = null
        var topBottomCorrection: String? = null
        var topBottomCorrectionSupport: List<String>? = null
        var imageStitching: String? = null
        var imageStitchingSupport: List<String>? = null
        var bitrate: String? = null
        var bitrateSupport: List<String>? = null
        var videoStitching: String? = null
        var videoStitchingSupport: List<String>? = null
        var maxRecordableTime: Int? = null
        var maxRecordableTimeSupport: List<Int>? = null
        var timeShift: TimeShiftObject? = null
        var timeShiftSupport: List<TimeShiftObject>? = null
        var previewFormat: PreviewFormatObject? = null
        var previewFormatSupport: List<PreviewFormatObject>? = null
        var exposureDelay: Int? = null
        var exposureDelaySupport: List<Int>? = null
        var aiAutoThumbnail: String? = null
        var aiAutoThumbnailSupport: List<String>? = null
        var gpsTagRecording: String? = null
        var gpsTagRecordingSupport: List<String>? = null
        var faceDetect: String? = null
        var faceDetectSupport: List<String>? = null
        var powerSaving: String? = null
        var powerSavingSupport: List<String>? = null
        // Has no *Support partner in the name table, so it takes the single index 46. Pairs after
        // it start one position later: captureInterval is 47 and captureIntervalSupport 48.
        var latestEnabledExposureDelayTime: Int? = null
        var captureInterval: Int? = null
        // A single object, not a list, matching the nullableCaptureIntervalObjectAdapter delegate
        // and the CaptureIntervalObject entry in the reflective type list.
        var captureIntervalSupport: CaptureIntervalObject? = null
        var captureNumber: Int? = null
        var captureNumberSupport: CaptureNumberObject? = null
        var sleepDelay: Int? = null
        var sleepDelaySupport: List<Int>? = null
        var offDelay: Int? = null
        var offDelaySupport: List<Int>? = null
        var totalSpace: Int? = null
        // The only Long local. Its boxed Long class appears at the same position in the reflective
        // type list, between totalSpace's and remainingPictures' Integer entries.
        var remainingSpace: Long? = null
        var remainingPictures: Int? = null
        var remainingVideoSeconds: Int? = null
        var pollingDelay: Int? = null
        var gpsInfo: GpsInfoObject? = null
        var dateTimeZone: String? = null
        var hdr: String? = null
        var hdrSupport: List<String>? = null
        var exposureBracket: ExposureBracketObject? = null
        // Same type as exposureBracket, decoded by the same delegate.
        var exposureBracketSupport: ExposureBracketObject? = null
        var gyro: Boolean? = null
        // Boolean rather than a list, as are gpsSupport and the gps and gyro values themselves.
        var gyroSupport: Boolean? = null
        var gps: Boolean? = null
        var gpsSupport: Boolean? = null
        var imageStabilization: String? = null
        var imageStabilizationSupport: List<String>? = null
        var shutterVolume: Int? = null
        var shutterVolumeSupport: ShutterVolumeObject? = null
        var ssid: String? = null
        var wifiPassword: String? = null
        var delayProcessing: Boolean? = null
        var delayProcessingSupport: List<Boolean>? = null
        // Together with ssid and wifiPassword, one of the names in this stretch that has no
        // *Support partner, which is why index counting cannot assume pairs.
        var clientVersion: Int? = null
        var wlanFrequency: Float? = null
        var wlanFrequencySupport: List<Float>? = null
        var networkType: String? = null
        var networkTypeSupport: List<String>? = null
        var username: String? = null
        var password: String? = null
        var filter: String? = null
        var filterSupport: List<String>? = null
        var preset: String? = null
        var presetSupport: List<String>? = null
        var autoBracket: AutoBracketObject? = null
        var bracketNumberSupport: BracketNumberObject? = null
        var microphoneChannel: String? = null
        var microphoneChannelSupport: List<String>? = null
        var microphone: String? = null
        var microphoneSupport: List<String>? = null
        var gain: String? = null
        var gainSupport: List<String>? = null
        var language: String? = null
        var languageSupport: List<String>? = null
        var bluetoothPower: String? = null
        var bluetoothPowerSupport: List<String>? = null
        var bluetoothRole: String? = null
        var authentication: String? = null
        var authenticationSupport: List<String>? = null
        // A single nested object with no *Support partner, at index 104.
        var supportedFunctions: SupportedFunctionsObject? = null
        var compositeShootingTime: Int? = null
        var compositeShootingTimeSupport: List<Int>? = null
        var compositeShootingOutputInterval: Int? = null
        var compositeShootingOutputIntervalSupport: List<Int>? = null
        var visibilityReduction: String? = null
        var function: String? = null
        var cameraControlSource: String? = null
        var cameraMode: String? = null
        var gainExternal: String? = null
        // The table's last stretch, from _visibilityReduction (109) onward, is mostly single
        // properties without partners. continuousNumber is the only Int among them and burstOption
        // the only nested object.
        var continuousNumber: Int? = null
        var burstOption: BurstOptionObject? = null
        var burstMode: String? = null
        var waterHousing: String? = null
        var waterHousingStitching: String? = null
        var whiteBalanceAutoStrength: String? = null

        // beginObject throws unless the next token opens an object, so a top-level array, scalar
        // or JSON null fails before any value is read.
        reader.beginObject()
        // hasNext turns false at the closing brace, so the loop visits each name exactly once in
        // document order, whatever order the names arrive in.
        while (reader.hasNext()) {
            // selectName compares the next name with the table and returns its position. It
            // returns -1 when the name is absent from the table, and in that case the name has not
            // been consumed.
            val index = reader.selectName(options)
            // Each numbered branch hands the reader, now positioned at the value, to the delegate
            // for that property's type. The delegate consumes exactly that one value, so the loop
            // resumes at the next name.
            when (index) {
                -1 -> reader.skipName().also { reader.skipValue() }
                // The -1 branch above first consumes the unmatched name and then its whole value,
                // nested objects and arrays included. This keeps the reader aligned for the next
                // hasNext.
                0 -> captureMode = nullableStringAdapter.fromJson(reader)
                1 -> captureModeSupport = nullableListOfStringAdapter.fromJson(reader)
                2 -> shootingMethod = nullableStringAdapter.fromJson(reader)
                3 -> shootingMethodSupport = nullableListOfStringAdapter.fromJson(reader)
                4 -> exposureProgram = nullableIntAdapter.fromJson(reader)
                5 -> exposureProgramSupport = nullableListOfIntAdapter.fromJson(reader)
                6 -> iso = nullableIntAdapter.fromJson(reader)
                7 -> isoSupport = nullableListOfIntAdapter.fromJson(reader)
                8 -> isoAutoHighLimit = nullableIntAdapter.fromJson(reader)
                9 -> isoAutoHighLimitSupport = nullableListOfIntAdapter.fromJson(reader)
                // The only branch using the Double delegate. Numbers that fit a Double are
                // accepted, while the Int and Long delegates used elsewhere fail on fractional
                // input.
                10 -> shutterSpeed = nullableDoubleAdapter.fromJson(reader)
                11 -> shutterSpeedSupport = nullableListOfFloatAdapter.fromJson(reader)
                12 -> aperture = nullableFloatAdapter.fromJson(reader)
                13 -> apertureSupport = nullableListOfFloatAdapter.fromJson(reader)
                14 -> whiteBalance = nullableStringAdapter.fromJson(reader)
                15 -> whiteBalanceSupport = nullableListOfStringAdapter.fromJson(reader)
                16 -> colorTemperature = nullableIntAdapter.fromJson(reader)
                17 -> colorTemperatureSupport = nullableListOfIntAdapter.fromJson(reader)
                18 -> exposureCompensation = nullableFloatAdapter.fromJson(reader)
                19 -> exposureCompensationSupport = nullableListOfFloatAdapter.fromJson(reader)
                // Nested objects are decoded fully by their own delegate before control returns,
                // so any error inside them surfaces here.
                20 -> fileFormat = nullableFileFormatObjectAdapter.fromJson(reader)
                21 -> fileFormatSupport = nullableListOfFileFormatObjectAdapter.fromJson(reader)
                22 -> topBottomCorrection = nullableStringAdapter.fromJson(reader)
                23 -> topBottomCorrectionSupport = nullableListOfStringAdapter.fromJson(reader)
                24 -> imageStitching = nullableStringAdapter.fromJson(reader)
                25 -> imageStitchingSupport = nullableListOfStringAdapter.fromJson(reader)
                26 -> bitrate = nullableStringAdapter.fromJson(reader)
                27 -> bitrateSupport = nullableListOfStringAdapter.fromJson(reader)
                28 -> videoStitching = nullableStringAdapter.fromJson(reader)
                29 -> videoStitchingSupport = nullableListOfStringAdapter.fromJson(reader)
                30 -> maxRecordableTime = nullableIntAdapter.fromJson(reader)
                31 -> maxRecordableTimeSupport = nullableListOfIntAdapter.fromJson(reader)
                32 -> timeShift = nullableTimeShiftObjectAdapter.fromJson(reader)
                33 -> timeShiftSupport = nullableListOfTimeShiftObjectAdapter.fromJson(reader)
                34 -> previewFormat = nullablePreviewFormatObjectAdapter.fromJson(reader)
                35 -> previewFormatSupport = nullableListOfPreviewFormatObjectAdapter.fromJson(reader)
                36 -> exposureDelay = nullableIntAdapter.fromJson(reader)
                37 -> exposureDelaySupport = nullableListOfIntAdapter.fromJson(reader)
                38 -> aiAutoThumbnail = nullableStringAdapter.fromJson(reader)
                39 -> aiAutoThumbnailSupport = nullableListOfStringAdapter.fromJson(reader)
                40 -> gpsTagRecording = nullableStringAdapter.fromJson(reader)
                41 -> gpsTagRecordingSupport = nullableListOfStringAdapter.fromJson(reader)
                42 -> faceDetect = nullableStringAdapter.fromJson(reader)
                43 -> faceDetectSupport = nullableListOfStringAdapter.fromJson(reader)
                44 -> powerSaving = nullableStringAdapter.fromJson(reader)
                45 -> powerSavingSupport = nullableListOfStringAdapter.fromJson(reader)
                // Index 46 has no partner. From here the index of a value and its *Support list no
                // longer follows the even/odd pattern of earlier pairs.
                46 -> latestEnabledExposureDelayTime = nullableIntAdapter.fromJson(reader)
                47 -> captureInterval = nullableIntAdapter.fromJson(reader)
                // Decodes a single object rather than a list for a *Support name. A JSON array
                // here would fail in the delegate.
                48 -> captureIntervalSupport = nullableCaptureIntervalObjectAdapter.fromJson(reader)
                49 -> captureNumber = nullableIntAdapter.fromJson(reader)
                50 -> captureNumberSupport = nullableCaptureNumberObjectAdapter.fromJson(reader)
                51 -> sleepDelay = nullableIntAdapter.fromJson(reader)
                52 -> sleepDelaySupport = nullableListOfIntAdapter.fromJson(reader)
                53 -> offDelay = nullableIntAdapter.fromJson(reader)
                54 -> offDelaySupport = nullableListOfIntAdapter.fromJson(reader)
                55 -> totalSpace = nullableIntAdapter.fromJson(reader)
                // Long is decoded only here; every other integer branch uses the Int delegate.
                56 -> remainingSpace = nullableLongAdapter.fromJson(reader)
                57 -> remainingPictures = nullableIntAdapter.fromJson(reader)
                58 -> remainingVideoSeconds = nullableIntAdapter.fromJson(reader)
                59 -> pollingDelay = nullableIntAdapter.fromJson(reader)
                60 -> gpsInfo = nullableGpsInfoObjectAdapter.fromJson(reader)
                61 -> dateTimeZone = nullableStringAdapter.fromJson(reader)
                62 -> hdr = nullableStringAdapter.fromJson(reader)
                63 -> hdrSupport = nullableListOfStringAdapter.fromJson(reader)
                64 -> exposureBracket = nullableExposureBracketObjectAdapter.fromJson(reader)
                // Reuses the exposureBracket delegate, so both properties accept the same object
                // shape.
                65 -> exposureBracketSupport = nullableExposureBracketObjectAdapter.fromJson(reader)
                66 -> gyro = nullableBooleanAdapter.fromJson(reader)
                // A single Boolean for a *Support name. gpsSupport at 69 follows the same rule.
                67 -> gyroSupport = nullableBooleanAdapter.fromJson(reader)
                68 -> gps = nullableBooleanAdapter.fromJson(reader)
                69 -> gpsSupport = nullableBooleanAdapter.fromJson(reader)
                70 -> imageStabilization = nullableStringAdapter.fromJson(reader)
                71 -> imageStabilizationSupport = nullableListOfStringAdapter.fromJson(reader)
                72 -> shutterVolume = nullableIntAdapter.fromJson(reader)
                73 -> shutterVolumeSupport = nullableShutterVolumeObjectAdapter.fromJson(reader)
                74 -> ssid = nullableStringAdapter.fromJson(reader)
                75 -> wifiPassword = nullableStringAdapter.fromJson(reader)
                76 -> delayProcessing = nullableBooleanAdapter.fromJson(reader)
                77 -> delayProcessingSupport = nullableListOfBooleanAdapter.fromJson(reader)
                78 -> clientVersion = nullableIntAdapter.fromJson(reader)
                79 -> wlanFrequency = nullableFloatAdapter.fromJson(reader)
                80 -> wlanFrequencySupport = nullableListOfFloatAdapter.fromJson(reader)
                81 -> networkType = nullableStringAdapter.fromJson(reader)
                82 -> networkTypeSupport = nullableListOfStringAdapter.fromJson(reader)
                83 -> username = nullableStringAdapter.fromJson(reader)
                84 -> password = nullableStringAdapter.fromJson(reader)
                85 -> filter = nullableStringAdapter.fromJson(reader)
                86 -> filterSupport = nullableListOfStringAdapter.fromJson(reader)
                87 -> preset = nullableStringAdapter.fromJson(reader)
                88 -> presetSupport = nullableListOfStringAdapter.fromJson(reader)
                89 -> autoBracket = nullableAutoBracketObjectAdapter.fromJson(reader)
                // Object-valued *Support at index 90, decoded through the BracketNumberObject
                // delegate.
                90 -> bracketNumberSupport = nullableBracketNumberObjectAdapter.fromJson(reader)
                91 -> microphoneChannel = nullableStringAdapter.fromJson(reader)
                92 -> microphoneChannelSupport = nullableListOfStringAdapter.fromJson(reader)
                93 -> microphone = nullableStringAdapter.fromJson(reader)
                94 -> microphoneSupport = nullableListOfStringAdapter.fromJson(reader)
                95 -> gain = nullableStringAdapter.fromJson(reader)
                96 -> gainSupport = nullableListOfStringAdapter.fromJson(reader)
                97 -> language = nullableStringAdapter.fromJson(reader)
                98 -> languageSupport = nullableListOfStringAdapter.fromJson(reader)
                99 -> bluetoothPower = nullableStringAdapter.fromJson(reader)
                100 -> bluetoothPowerSupport = nullableListOfStringAdapter.fromJson(reader)
                101 -> bluetoothRole = nullableStringAdapter.fromJson(reader)
                102 -> authentication = nullableStringAdapter.fromJson(reader)
                103 -> authenticationSupport = nullableListOfStringAdapter.fromJson(reader)
                // The delegate call continues on the next line, and the assignment is the whole
                // branch body.
                104 -> supportedFunctions =
                    nullableSupportedFunctionsObjectAdapter.fromJson(reader)
                105 -> compositeShootingTime = nullableIntAdapter.fromJson(reader)
                106 -> compositeShootingTimeSupport = nullableListOfIntAdapter.fromJson(reader)
                107 -> compositeShootingOutputInterval = nullableIntAdapter.fromJson(reader)
                // Index 108 is the last *Support entry in the table; every name after it is a
                // single property.
                108 -> compositeShootingOutputIntervalSupport =
                    nullableListOfIntAdapter.fromJson(reader)
                109 -> visibilityReduction = nullableStringAdapter.fromJson(reader)
                110 -> function = nullableStringAdapter.fromJson(reader)
                111 -> cameraControlSource = nullableStringAdapter.fromJson(reader)
                112 -> cameraMode = nullableStringAdapter.fromJson(reader)
                113 -> gainExternal = nullableStringAdapter.fromJson(reader)
                114 -> continuousNumber = nullableIntAdapter.fromJson(reader)
                115 -> burstOption = nullableBurstOptionObjectAdapter.fromJson(reader)
                116 -> burstMode = nullableStringAdapter.fromJson(reader)
                117 -> waterHousing = nullableStringAdapter.fromJson(reader)
                118 -> waterHousingStitching = nullableStringAdapter.fromJson(reader)
                // Index 119 is the last table position. It is the upper bound of the range check
                // below and the top bit (119 % 32 = 23) that must clear in masks[3] for the
                // direct-constructor path.
                119 -> whiteBalanceAutoStrength = nullableStringAdapter.fromJson(reader)
            }
            // Only matched names reach the bit step. -1 fails the range check, so unknown names
            // never touch masks. For example, index 6 (iso) maps to masks[0] bit 6, and index 70
            // (imageStabilization) maps to masks[2] bit 6, since 70 / 32 = 2 and 70 % 32 = 6.
            if (index in 0..119) {
                // Clears one bit by and-ing with the inverted single-bit value. For index 6, 1 shl
                // 6 = 64 and inv() gives -65, so -1 and -65 = -65. For index 95, 1 shl 31 is
                // Int.MIN_VALUE and its inverse is Int.MAX_VALUE, so the sign bit clears
                // correctly.
                masks[index / 32] = masks[index / 32] and (1 shl (index % 32)).inv()
            }
        }
        // Consumes the closing brace so that a caller reading further continues after this object
        // rather than at its end.
        reader.endObject()
        // Holds only when all 120 names were seen. Then masks[0..2] are fully cleared (indices
        // 0..95), and masks[3] has bits 0..23 cleared for indices 96..119. Its 8 unused high bits
        // stay set, giving 0xFF000000, which is -16777216 as an Int. Only then is every argument a
        // real read value, so no defaults and no reflection are needed. Adding or removing a name
        // changes this constant.
        if (masks[0] == 0 && masks[1] == 0 && masks[2] == 0 && masks[3] == -16777216) {
            // Direct primary-constructor call. The argument order follows the name table, one
            // argument per index.
            return Options(
                captureMode,
                captureModeSupport,
                shootingMethod,
                shootingMethodSupport,
                exposureProgram,
                exposureProgramSupport,
                iso,
                isoSupport,
                isoAutoHighLimit,
                isoAutoHighLimitSupport,
                shutterSpeed,
                shutterSpeedSupport,
                aperture,
                apertureSupport,
                whiteBalance,
                whiteBalanceSupport,
                colorTemperature,
                colorTemperatureSupport,
                exposureCompensation,
                exposureCompensationSupport,
                fileFormat,
                fileFormatSupport,
                topBottomCorrection,
                topBottomCorrectionSupport,
                imageStitching,
                imageStitchingSupport,
                bitrate,
                bitrateSupport,
                videoStitching,
                videoStitchingSupport,
                maxRecordableTime,
                maxRecordableTimeSupport,
                timeShift,
                timeShiftSupport,
                previewFormat,
                previewFormatSupport,
                exposureDelay,
                exposureDelaySupport,
                aiAutoThumbnail,
                aiAutoThumbnailSupport,
                gpsTagRecording,
                gpsTagRecordingSupport,
                faceDetect,
                faceDetectSupport,
                powerSaving,
                powerSavingSupport,
                latestEnabledExposureDelayTime,
                captureInterval,
                captureIntervalSupport,
                captureNumber,
                captureNumberSupport,
                sleepDelay,
                sleepDelaySupport,
                offDelay,
                offDelaySupport,
                totalSpace,
                remainingSpace,
                remainingPictures,
                remainingVideoSeconds,
                pollingDelay,
                gpsInfo,
                dateTimeZone,
                hdr,
                hdrSupport,
                exposureBracket,
                exposureBracketSupport,
                gyro,
                gyroSupport,
                gps,
                gpsSupport,
                imageStabilization,
                imageStabilizationSupport,
                shutterVolume,
                shutterVolumeSupport,
                ssid,
                wifiPassword,
                delayProcessing,
                delayProcessingSupport,
                clientVersion,
                wlanFrequency,
                wlanFrequencySupport,
                networkType,
                networkTypeSupport,
                username,
                password,
                filter,
                filterSupport,
                preset,
                presetSupport,
                autoBracket,
                bracketNumberSupport,
                microphoneChannel,
                microphoneChannelSupport,
                microphone,
                microphoneSupport,
                gain,
                gainSupport,
                language,
                languageSupport,
                bluetoothPower,
                bluetoothPowerSupport,
                bluetoothRole,
                authentication,
                authenticationSupport,
                supportedFunctions,
                compositeShootingTime,
                compositeShootingTimeSupport,
                compositeShootingOutputInterval,
                compositeShootingOutputIntervalSupport,
                visibilityReduction,
                function,
                cameraControlSource,
                cameraMode,
                gainExternal,
                continuousNumber,
                burstOption,
                burstMode,
                waterHousing,
                waterHousingStitching,
                whiteBalanceAutoStrength
            )
        }
        // Reached whenever at least one name was absent. Looks up the synthetic constructor Kotlin
        // generates for classes with default parameter values. Its signature is the 120 property
        // types in table order, then four int masks (one per 32 parameters, 128 bits for 120),
        // then the marker type. Boxed javaObjectType classes must be used for nullable numeric
        // properties, since getDeclaredConstructor matches types exactly. The result is cached in
        // constructorRef, so the reflective lookup runs only on the first such read.
        val localConstructor: Constructor<Options> = this.constructorRef
            ?: Options::class.java.getDeclaredConstructor(
                String::class.java, List::class.java, String::class.java, List::class.java,
                Int::class.javaObjectType, List::class.java, Int::class.javaObjectType, List::class.java,
                Int::class.javaObjectType, List::class.java, Double::class.javaObjectType, List::class.java,
                Float::class.javaObjectType, List::class.java, String::class.java, List::class.java,
                Int::class.javaObjectType, List::class.java, Float::class.javaObjectType, List::class.java,
                FileFormatObject::class.java, List::class.java, String::class.java, List::class.java,
                String::class.java, List::class.java, String::class.java, List::class.java,
                String::class.java, List::class.java, Int::class.javaObjectType, List::class.java,
                TimeShiftObject::class.java, List::class.java, PreviewFormatObject::class.java, List::class.java,
                Int::class.javaObjectType, List::class.java, String::class.java, List::class.java,
                String::class.java, List::class.java, String::class.java, List::class.java,
                String::class.java, List::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                CaptureIntervalObject::class.java, Int::class.javaObjectType, CaptureNumberObject::class.java,
                Int::class.javaObjectType, List::class.java, Int::class.javaObjectType, List::class.java,
                Int::class.javaObjectType, Long::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, GpsInfoObject::class.java,
                String::class.java, String::class.java, List::class.java, ExposureBracketObject::class.java,
                ExposureBracketObject::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
                List::class.java, Int::class.javaObjectType, ShutterVolumeObject::class.java,
                String::class.java, String::class.java, Boolean::class.javaObjectType, List::class.java,
                Int::class.javaObjectType, Float::class.javaObjectType, List::class.java, String::class.java,
                List::class.java, String::class.java, String::class.java, String::class.java,
                List::class.java, String::class.java, List::class.java, AutoBracketObject::class.java,
                BracketNumberObject::class.java, String::class.java, List::class.java, String::class.java,
                List::class.java, String::class.java, List::class.java, String::class.java,
                List::class.java, String::class.java, List::class.java, String::class.java,
                String::class.java, List::class.java, SupportedFunctionsObject::class.java,
                Int::class.javaObjectType, List::class.java, Int::class.javaObjectType, List::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, Int::class.javaObjectType, BurstOptionObject::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Passes the 120 values, the four masks and null for the marker slot. For each set bit the
        // constructor ignores the passed value and evaluates that property's default. With only
        // iso and _whiteBalanceAutoStrength present, the masks are [-65, -1, -1, -8388609]: bit 6
        // is cleared in the first and bit 23 (1 shl 23 = 8388608) in the last. Exceptions thrown
        // inside the constructor arrive wrapped in InvocationTargetException.
        return localConstructor.newInstance(
            captureMode,
            captureModeSupport,
            shootingMethod,
            shootingMethodSupport,
            exposureProgram,
            exposureProgramSupport,
            iso,
            isoSupport,
            isoAutoHighLimit,
            isoAutoHighLimitSupport,
            shutterSpeed,
            shutterSpeedSupport,
            aperture,
            apertureSupport,
            whiteBalance,
            whiteBalanceSupport,
            colorTemperature,
            colorTemperatureSupport,
            exposureCompensation,
            exposureCompensationSupport,
            fileFormat,
            fileFormatSupport,
            topBottomCorrection,
            topBottomCorrectionSupport,
            imageStitching,
            imageStitchingSupport,
            bitrate,
            bitrateSupport,
            videoStitching,
            videoStitchingSupport,
            maxRecordableTime,
            maxRecordableTimeSupport,
            timeShift,
            timeShiftSupport,
            previewFormat,
            previewFormatSupport,
            exposureDelay,
            exposureDelaySupport,
            aiAutoThumbnail,
            aiAutoThumbnailSupport,
            gpsTagRecording,
            gpsTagRecordingSupport,
            faceDetect,
            faceDetectSupport,
            powerSaving,
            powerSavingSupport,
            latestEnabledExposureDelayTime,
            captureInterval,
            captureIntervalSupport,
            captureNumber,
            captureNumberSupport,
            sleepDelay,
            sleepDelaySupport,
            offDelay,
            offDelaySupport,
            totalSpace,
            remainingSpace,
            remainingPictures,
            remainingVideoSeconds,
            pollingDelay,
            gpsInfo,
            dateTimeZone,
            hdr,
            hdrSupport,
            exposureBracket,
            exposureBracketSupport,
            gyro,
            gyroSupport,
            gps,
            gpsSupport,
            imageStabilization,
            imageStabilizationSupport,
            shutterVolume,
            shutterVolumeSupport,
            ssid,
            wifiPassword,
            delayProcessing,
            delayProcessingSupport,
            clientVersion,
            wlanFrequency,
            wlanFrequencySupport,
            networkType,
            networkTypeSupport,
            username,
            password,
            filter,
            filterSupport,
            preset,
            presetSupport,
            autoBracket,
            bracketNumberSupport,
            microphoneChannel,
            microphoneChannelSupport,
            microphone,
            microphoneSupport,
            gain,
            gainSupport,
            language,
            languageSupport,
            bluetoothPower,
            bluetoothPowerSupport,
            bluetoothRole,
            authentication,
            authenticationSupport,
            supportedFunctions,
            compositeShootingTime,
            compositeShootingTimeSupport,
            compositeShootingOutputInterval,
            compositeShootingOutputIntervalSupport,
            visibilityReduction,
            function,
            cameraControlSource,
            cameraMode,
            gainExternal,
            continuousNumber,
            burstOption,
            burstMode,
            waterHousing,
            waterHousingStitching,
            whiteBalanceAutoStrength,
            masks[0],
            masks[1],
            masks[2],
            masks[3],
            null
        )
    }

    /**
     * Writes every `Options` property as one JSON object, using the same names in the same order
     * as the name table. The output's names therefore map back onto the same indices in fromJson.
     * Properties holding null are written through their delegate. Whether they then appear as
     * name: null or are dropped depends on the writer's serializeNulls setting; when dropped, a
     * later read leaves those bits set and the defaults apply.
     */
    override fun toJson(writer: JsonWriter, value: Options?) {
        // A null root is rejected with NullPointerException instead of producing JSON null.
        // Callers holding a nullable `Options` need the nullSafe() wrapper the message names.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Opens the object. Each name call below must be followed by exactly one value, which the
        // delegate writes even when the property is null.
        writer.beginObject()
        // These name strings repeat the table entries. A spelling change made in only one place
        // breaks the round trip for that property, because fromJson would skip the unmatched name.
        writer.name("captureMode")
        nullableStringAdapter.toJson(writer, value.captureMode)
        writer.name("captureModeSupport")
        nullableListOfStringAdapter.toJson(writer, value.captureModeSupport)
        writer.name("_shootingMethod")
        // Properties for underscore-prefixed JSON names keep the underscore on the Kotlin side, as
        // in _shootingMethod, unlike the fromJson locals.
        nullableStringAdapter.toJson(writer, value._shootingMethod)
        writer.name("_shootingMethodSupport")
        nullableListOfStringAdapter.toJson(writer, value._shootingMethodSupport)
        writer.name("exposureProgram")
        nullableIntAdapter.toJson(writer, value.exposureProgram)
        writer.name("exposureProgramSupport")
        nullableListOfIntAdapter.toJson(writer, value.exposureProgramSupport)
        writer.name("iso")
        nullableIntAdapter.toJson(writer, value.iso)
        writer.name("isoSupport")
        nullableListOfIntAdapter.toJson(writer, value.isoSupport)
        writer.name("isoAutoHighLimit")
        nullableIntAdapter.toJson(writer, value.isoAutoHighLimit)
        writer.name("isoAutoHighLimitSupport")
        nullableListOfIntAdapter.toJson(writer, value.isoAutoHighLimitSupport)
        writer.name("shutterSpeed")
        // Written through the Double delegate, while shutterSpeedSupport below uses the Float
        // list, mirroring how fromJson reads them.
        nullableDoubleAdapter.toJson(writer, value.shutterSpeed)
        writer.name("shutterSpeedSupport")
        nullableListOfFloatAdapter.toJson(writer, value.shutterSpeedSupport)
        writer.name("aperture")
        nullableFloatAdapter.toJson(writer, value.aperture)
        writer.name("apertureSupport")
        nullableListOfFloatAdapter.toJson(writer, value.apertureSupport)
        writer.name("whiteBalance")
        nullableStringAdapter.toJson(writer, value.whiteBalance)
        writer.name("whiteBalanceSupport")
        nullableListOfStringAdapter.toJson(writer, value.whiteBalanceSupport)
        writer.name("_colorTemperature")
        nullableIntAdapter.toJson(writer, value._colorTemperature)
        writer.name("_colorTemperatureSupport")
        nullableListOfIntAdapter.toJson(writer, value._colorTemperatureSupport)
        writer.name("exposureCompensation")
        nullableFloatAdapter.toJson(writer, value.exposureCompensation)
        writer.name("exposureCompensationSupport")
        nullableListOfFloatAdapter.toJson(writer, value.exposureCompensationSupport)
        writer.name("fileFormat")
        // Nested objects are written entirely by their own delegate, including any inner names and
        // values.
        nullableFileFormatObjectAdapter.toJson(writer, value.fileFormat)
        writer.name("fileFormatSupport")
        nullableListOfFileFormatObjectAdapter.toJson(writer, value.fileFormatSupport)
        writer.name("_topBottomCorrection")
        nullableStringAdapter.toJson(writer, value._topBottomCorrection)
        writer.name("_topBottomCorrectionSupport")
        nullableListOfStringAdapter.toJson(writer, value._topBottomCorrectionSupport)
        writer.name("_imageStitching")
        nullableStringAdapter.toJson(writer, value._imageStitching)
        writer.name("_imageStitchingSupport")
        nullableListOfStringAdapter.toJson(writer, value._imageStitchingSupport)
        writer.name("_bitrate")
        nullableStringAdapter.toJson(writer, value._bitrate)
        writer.name("_bitrateSupport")
        nullableListOfStringAdapter.toJson(writer, value._bitrateSupport)
        writer.name("videoStitching")
        nullableStringAdapter.toJson(writer, value.videoStitching)
        writer.name("videoStitchingSupport")
        nullableListOfStringAdapter.toJson(writer, value.videoStitchingSupport)
        writer.name("_maxRecordableTime")
        nullableIntAdapter.toJson(writer, value._maxRecordableTime)
        writer.name("_maxRecordableTimeSupport")
        nullableListOfIntAdapter.toJson(writer, value._maxRecordableTimeSupport)
        writer.name("_timeShift")
        nullableTimeShiftObjectAdapter.toJson(writer, value._timeShift)
        writer.name("_timeShiftSupport")
        nullableListOfTimeShiftObjectAdapter.toJson(writer, value._timeShiftSupport)
        writer.name("previewFormat")
        nullablePreviewFormatObjectAdapter.toJson(writer, value.previewFormat)
        writer.name("previewFormatSupport")
        nullableListOfPreviewFormatObjectAdapter.toJson(writer, value.previewFormatSupport)
        writer.name("exposureDelay")
        nullableIntAdapter.toJson(writer, value.exposureDelay)
        writer.name("exposureDelaySupport")
        nullableListOfIntAdapter.toJson(writer, value.exposureDelaySupport)
        writer.name("_aiAutoThumbnail")
        nullableStringAdapter.toJson(writer, value._aiAutoThumbnail)
        writer.name("_aiAutoThumbnailSupport")
        nullableListOfStringAdapter.toJson(writer, value._aiAutoThumbnailSupport)
        writer.name("_gpsTagRecording")
        nullableStringAdapter.toJson(writer, value._gpsTagRecording)
        writer.name("_gpsTagRecordingSupport")
        nullableListOfStringAdapter.toJson(writer, value._gpsTagRecordingSupport)
        writer.name("_faceDetect")
        nullableStringAdapter.toJson(writer, value._faceDetect)
        writer.name("_faceDetectSupport")
        nullableListOfStringAdapter.toJson(writer, value._faceDetectSupport)
        writer.name("_powerSaving")
        nullableStringAdapter.toJson(writer, value._powerSaving)
        writer.name("_powerSavingSupport")
        nullableListOfStringAdapter.toJson(writer, value._powerSavingSupport)
        writer.name("_latestEnabledExposureDelayTime")
        // Written alone with no *Support name after it, matching its single table index 46.
        nullableIntAdapter.toJson(writer, value._latestEnabledExposureDelayTime)
        writer.name("captureInterval")
        nullableIntAdapter.toJson(writer, value.captureInterval)
        writer.name("captureIntervalSupport")
        // Writes one nested object for a *Support name, not an array.
        nullableCaptureIntervalObjectAdapter.toJson(writer, value.captureIntervalSupport)
        writer.name("captureNumber")
        nullableIntAdapter.toJson(writer, value.captureNumber)
        writer.name("captureNumberSupport")
        nullableCaptureNumberObjectAdapter.toJson(writer, value.captureNumberSupport)
        writer.name("sleepDelay")
        nullableIntAdapter.toJson(writer, value.sleepDelay)
        writer.name("sleepDelaySupport")
        nullableListOfIntAdapter.toJson(writer, value.sleepDelaySupport)
        writer.name("offDelay")
        nullableIntAdapter.toJson(writer, value.offDelay)
        writer.name("offDelaySupport")
        nullableListOfIntAdapter.toJson(writer, value.offDelaySupport)
        writer.name("totalSpace")
        nullableIntAdapter.toJson(writer, value.totalSpace)
        writer.name("remainingSpace")
        // The only property written through the Long delegate.
        nullableLongAdapter.toJson(writer, value.remainingSpace)
        writer.name("remainingPictures")
        nullableIntAdapter.toJson(writer, value.remainingPictures)
        writer.name("remainingVideoSeconds")
        nullableIntAdapter.toJson(writer, value.remainingVideoSeconds)
        writer.name("pollingDelay")
        nullableIntAdapter.toJson(writer, value.pollingDelay)
        writer.name("gpsInfo")
        nullableGpsInfoObjectAdapter.toJson(writer, value.gpsInfo)
        writer.name("dateTimeZone")
        nullableStringAdapter.toJson(writer, value.dateTimeZone)
        writer.name("hdr")
        nullableStringAdapter.toJson(writer, value.hdr)
        writer.name("hdrSupport")
        nullableListOfStringAdapter.toJson(writer, value.hdrSupport)
        writer.name("exposureBracket")
        nullableExposureBracketObjectAdapter.toJson(writer, value.exposureBracket)
        writer.name("exposureBracketSupport")
        // Uses the exposureBracket delegate again, so both properties serialize with the same
        // shape.
        nullableExposureBracketObjectAdapter.toJson(writer, value.exposureBracketSupport)
        writer.name("gyro")
        nullableBooleanAdapter.toJson(writer, value.gyro)
        writer.name("gyroSupport")
        // A single Boolean for a *Support name, as fromJson expects at index 67.
        nullableBooleanAdapter.toJson(writer, value.gyroSupport)
        writer.name("gps")
        nullableBooleanAdapter.toJson(writer, value.gps)
        writer.name("gpsSupport")
        nullableBooleanAdapter.toJson(writer, value.gpsSupport)
        writer.name("imageStabilization")
        nullableStringAdapter.toJson(writer, value.imageStabilization)
        writer.name("imageStabilizationSupport")
        nullableListOfStringAdapter.toJson(writer, value.imageStabilizationSupport)
        writer.name("_shutterVolume")
        nullableIntAdapter.toJson(writer, value._shutterVolume)
        writer.name("_shutterVolumeSupport")
        // Object-valued *Support written through the ShutterVolumeObject delegate.
        nullableShutterVolumeObjectAdapter.toJson(writer, value._shutterVolumeSupport)
        writer.name("_ssid")
        nullableStringAdapter.toJson(writer, value._ssid)
        writer.name("wifiPassword")
        // wifiPassword and clientVersion carry no leading underscore while their neighbours do.
        // The exact strings must match the table for reads to find them.
        nullableStringAdapter.toJson(writer, value.wifiPassword)
        writer.name("delayProcessing")
        nullableBooleanAdapter.toJson(writer, value.delayProcessing)
        writer.name("delayProcessingSupport")
        nullableListOfBooleanAdapter.toJson(writer, value.delayProcessingSupport)
        writer.name("clientVersion")
        nullableIntAdapter.toJson(writer, value.clientVersion)
        writer.name("_wlanFrequency")
        nullableFloatAdapter.toJson(writer, value._wlanFrequency)
        writer.name("_wlanFrequencySupport")
        nullableListOfFloatAdapter.toJson(writer, value._wlanFrequencySupport)
        writer.name("_networkType")
        nullableStringAdapter.toJson(writer, value._networkType)
        writer.name("_networkTypeSupport")
        nullableListOfStringAdapter.toJson(writer, value._networkTypeSupport)
        writer.name("_username")
        nullableStringAdapter.toJson(writer, value._username)
        writer.name("_password")
        nullableStringAdapter.toJson(writer, value._password)
        writer.name("_filter")
        nullableStringAdapter.toJson(writer, value._filter)
        writer.name("_filterSupport")
        nullableListOfStringAdapter.toJson(writer, value._filterSupport)
        writer.name("_preset")
        nullableStringAdapter.toJson(writer, value._preset)
        writer.name("_presetSupport")
        nullableListOfStringAdapter.toJson(writer, value._presetSupport)
        writer.name("_autoBracket")
        // The next name, _bracketNumberSupport, is an object written by its own delegate rather
        // than a list.
        nullableAutoBracketObjectAdapter.toJson(writer, value._autoBracket)
        writer.name("_bracketNumberSupport")
        nullableBracketNumberObjectAdapter.toJson(writer, value._bracketNumberSupport)
        writer.name("_microphoneChannel")
        nullableStringAdapter.toJson(writer, value._microphoneChannel)
        writer.name("_microphoneChannelSupport")
        nullableListOfStringAdapter.toJson(writer, value._microphoneChannelSupport)
        writer.name("_microphone")
        nullableStringAdapter.toJson(writer, value._microphone)
        writer.name("_microphoneSupport")
        nullableListOfStringAdapter.toJson(writer, value._microphoneSupport)
        writer.name("_gain")
        nullableStringAdapter.toJson(writer, value._gain)
        writer.name("_gainSupport")
        nullableListOfStringAdapter.toJson(writer, value._gainSupport)
        writer.name("_language")
        nullableStringAdapter.toJson(writer, value._language)
        writer.name("_languageSupport")
        nullableListOfStringAdapter.toJson(writer, value._languageSupport)
        writer.name("_bluetoothPower")
        nullableStringAdapter.toJson(writer, value._bluetoothPower)
        writer.name("_bluetoothPowerSupport")
        nullableListOfStringAdapter.toJson(writer, value._bluetoothPowerSupport)
        writer.name("_bluetoothRole")
        nullableStringAdapter.toJson(writer, value._bluetoothRole)
        writer.name("_authentication")
        nullableStringAdapter.toJson(writer, value._authentication)
        writer.name("_authenticationSupport")
        nullableListOfStringAdapter.toJson(writer, value._authenticationSupport)
        writer.name("_supportedFunctions")
        // Writes the nested SupportedFunctionsObject through its delegate; there is no *Support
        // partner.
        nullableSupportedFunctionsObjectAdapter.toJson(writer, value._supportedFunctions)
        writer.name("_compositeShootingTime")
        nullableIntAdapter.toJson(writer, value._compositeShootingTime)
        writer.name("_compositeShootingTimeSupport")
        nullableListOfIntAdapter.toJson(writer, value._compositeShootingTimeSupport)
        writer.name("_compositeShootingOutputInterval")
        nullableIntAdapter.toJson(writer, value._compositeShootingOutputInterval)
        writer.name("_compositeShootingOutputIntervalSupport")
        // The last *Support entry written; every property after it is single.
        nullableListOfIntAdapter.toJson(writer, value._compositeShootingOutputIntervalSupport)
        writer.name("_visibilityReduction")
        nullableStringAdapter.toJson(writer, value._visibilityReduction)
        writer.name("_function")
        nullableStringAdapter.toJson(writer, value._function)
        writer.name("_cameraControlSource")
        nullableStringAdapter.toJson(writer, value._cameraControlSource)
        writer.name("_cameraMode")
        nullableStringAdapter.toJson(writer, value._cameraMode)
        writer.name("_gainExternal")
        nullableStringAdapter.toJson(writer, value._gainExternal)
        writer.name("continuousNumber")
        nullableIntAdapter.toJson(writer, value.continuousNumber)
        writer.name("_burstOption")
        nullableBurstOptionObjectAdapter.toJson(writer, value._burstOption)
        writer.name("_burstMode")
        nullableStringAdapter.toJson(writer, value._burstMode)
        writer.name("_waterHousing")
        nullableStringAdapter.toJson(writer, value._waterHousing)
        writer.name("_waterHousingStitching")
        nullableStringAdapter.toJson(writer, value._waterHousingStitching)
        writer.name("_whiteBalanceAutoStrength")
        // The last property, matching table index 119 and the last argument before the masks in
        // fromJson.
        nullableStringAdapter.toJson(writer, value._whiteBalanceAutoStrength)
        // Closes the object opened by beginObject; the two must pair for the writer to accept
        // later output.
        writer.endObject()
    }
}

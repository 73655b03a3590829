/*
 * Converts between JSON objects keyed by EXIF tag names and ExifObject instances, reading and
 * writing 28 fields in a fixed order. fromJson collects each value into a local variable, matching
 * keys by their position in options. It records which of the five nullable GPS keys were seen in
 * an Int bitmask. It then either calls ExifObject's ordinary constructor or, through reflection,
 * its default-argument constructor so that GPS keys absent from the JSON take ExifObject's
 * defaults. toJson writes every field back under the same key names. The five child adapters are
 * fetched once from the Moshi instance at construction and shared by both directions.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

/**
 * Reads with an options table and per-type child adapters. A reflective constructor is looked up
 * on the first read that lacks a GPS key, then cached.
 */
class ExifObjectJsonAdapter(moshi: Moshi) : JsonAdapter<ExifObject>() {


    /**
     * selectName returns a key's index in this list, and the when branches in fromJson are keyed
     * by those indexes. Reordering, inserting or removing a name here means renumbering the
     * branches and the GPS bit positions to match. Key matching is case-sensitive, so
     * "exifversion" counts as unknown and is skipped.
     */
    private val options = JsonReader.Options.of(
        "ExifVersion",
        "ImageDescription",
        "DateTime",
        "ImageWidth",
        "ImageLength",
        "ColorSpace",
        "Compression",
        "Orientation",
        "Flash",
        "FocalLength",
        "WhiteBalance",
        "ExposureTime",
        "FNumber",
        "ExposureProgram",
        "ISOSpeedRatings",
        "ApertureValue",
        "BrightnessValue",
        "ExposureBiasValue",
        "GPSProcessingMethod",
        "GPSLatitudeRef",
        "GPSLatitude",
        "GPSLongitudeRef",
        "GPSLongitude",
        "Make",
        "Model",
        "Software",
        "Copyright",
        "MakerNote"
    )

    /**
     * Used for all ten required string fields; a JSON null for any of them makes fromJson throw
     * unexpectedNull.
     */
    private val stringAdapter = moshi.adapter<String>(
        String::class.java, emptySet(), "exifVersion"
    )
    /**
     * Built from Float::class.java, Kotlin's primitive float type. It serves the fifteen required
     * numeric fields, whose JSON numbers are narrowed to Float.
     */
    private val floatAdapter = moshi.adapter<Float>(Float::class.java, emptySet(), "imageWidth")
    /**
     * Shared by the three GPS string fields, which may be null in both the JSON and ExifObject.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(
        String::class.java, emptySet(), "gpsProcessingMethod"
    )
    /**
     * javaObjectType asks for the boxed Float, so a JSON null for GPSLatitude or GPSLongitude
     * reads as null instead of being rejected.
     */
    private val nullableFloatAdapter = moshi.adapter<Float?>(Float::class.javaObjectType, emptySet(), "gpsLatitude")


    @Volatile
    private var constructorRef:
            Constructor<ExifObject>? = null

    /**
     * The capacity of 32 only sizes the builder; the result is always the same fixed text.
     */
    override fun toString(): String {
        return buildString(32) {
            append("GeneratedJsonAdapter(").append("ExifObject").append(')')
        }
    }

    /**
     * Reads one JSON object, in any key order, into an ExifObject. A required key holding null
     * fails at once with unexpectedNull. A required key that never appears fails after endObject
     * with missingProperty, reporting the first missing field in constructor order. If a key
     * repeats, the later value wins. Unknown keys are skipped. GPS keys may be null or absent.
     */
    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ExifObject {
        // Each local starts as null so that after the loop null means "not seen". Every required
        // field is read with a non-null check, so none can be null here for any other reason.
        var exifVersion: String? = null
        var imageDescription: String? = null
        var dateTime: String? = null
        var imageWidth: Float? = null
        var imageLength: Float? = null
        var colorSpace: Float? = null
        var compression: Float? = null
        var orientation: Float? = null
        var flash: Float? = null
        var focalLength: Float? = null
        var whiteBalance: Float? = null
        var exposureTime: Float? = null
        var fNumber: Float? = null
        var exposureProgram: Float? = null
        var isoSpeedRatings: Float? = null
        var apertureValue: Float? = null
        var brightnessValue: Float? = null
        var exposureBiasValue: Float? = null
        var gpsProcessingMethod: String? = null
        var gpsLatitudeRef: String? = null
        var gpsLatitude: Float? = null
        var gpsLongitudeRef: String? = null
        var gpsLongitude: Float? = null
        var make: String? = null
        var model: String? = null
        var software: String? = null
        var copyright: String? = null
        var makerNote: String? = null
        // Starts with every bit set. Reading GPS key k of 18..22 clears bit k. This is the bit for
        // that argument's position in ExifObject's constructor, where a set bit means "use the
        // default".
        var mask0 = -1
        // beginObject throws if the next token is not an object, so a top-level array or primitive
        // fails before any field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws instead of leaving exifVersion null. Missing and
                    // null are therefore reported with different errors.
                    exifVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "exifVersion", "ExifVersion", reader
                    )
                }

                1 -> {
                    imageDescription = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "imageDescription", "ImageDescription", reader
                    )
                }

                2 -> {
                    dateTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "dateTime", "DateTime", reader
                    )
                }

                3 -> {
                    imageWidth = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "imageWidth", "ImageWidth", reader
                    )
                }

                4 -> {
                    imageLength = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "imageLength", "ImageLength", reader
                    )
                }

                5 -> {
                    colorSpace = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "colorSpace", "ColorSpace", reader
                    )
                }

                6 -> {
                    compression = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "compression", "Compression", reader
                    )
                }

                7 -> {
                    orientation = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "orientation", "Orientation", reader
                    )
                }

                8 -> {
                    flash = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "flash", "Flash", reader
                    )
                }

                9 -> {
                    focalLength = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "focalLength", "FocalLength", reader
                    )
                }

                10 -> {
                    whiteBalance = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "whiteBalance", "WhiteBalance", reader
                    )
                }

                11 -> {
                    exposureTime = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "exposureTime", "ExposureTime", reader
                    )
                }

                12 -> {
                    fNumber = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "fNumber", "FNumber", reader
                    )
                }

                13 -> {
                    exposureProgram = floatAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "exposureProgram", "ExposureProgram", reader
                        )
                }

                14 -> {
                    isoSpeedRatings = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isoSpeedRatings", "ISOSpeedRatings", reader
                    )
                }

                15 -> {
                    apertureValue = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "apertureValue", "ApertureValue", reader
                    )
                }

                16 -> {
                    brightnessValue = floatAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "brightnessValue", "BrightnessValue", reader
                        )
                }

                17 -> {
                    exposureBiasValue = floatAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "exposureBiasValue", "ExposureBiasValue", reader
                        )
                }

                18 -> {
                    // An explicit JSON null is stored as null and still clears the bit on the next
                    // line. A present null therefore overrides any default, while an absent key
                    // keeps it.
                    gpsProcessingMethod = nullableStringAdapter.fromJson(reader)
                    // -0x40001 is ~(1 shl 18), clearing only bit 18, the position of
                    // gpsProcessingMethod.
                    mask0 = mask0 and -0x40001
                }

                19 -> {
                    gpsLatitudeRef = nullableStringAdapter.fromJson(reader)
                    // ~(1 shl 19), the gpsLatitudeRef position.
                    mask0 = mask0 and -0x80001
                }

                20 -> {
                    gpsLatitude = nullableFloatAdapter.fromJson(reader)
                    // ~(1 shl 20), the gpsLatitude position.
                    mask0 = mask0 and -0x100001
                }

                21 -> {
                    gpsLongitudeRef = nullableStringAdapter.fromJson(reader)
                    // ~(1 shl 21), the gpsLongitudeRef position.
                    mask0 = mask0 and -0x200001
                }

                22 -> {
                    gpsLongitude = nullableFloatAdapter.fromJson(reader)
                    // ~(1 shl 22), the gpsLongitude position.
                    mask0 = mask0 and -0x400001
                }

                23 -> {
                    // Strings 23 to 27 follow the GPS block and carry no mask bit, so leaving one
                    // out is an error, not a default.
                    make = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "make", "Make", reader
                    )
                }

                24 -> {
                    model = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "model", "Model", reader
                    )
                }

                25 -> {
                    software = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "software", "Software", reader
                    )
                }

                26 -> {
                    copyright = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "copyright", "Copyright", reader
                    )
                }

                27 -> {
                    makerNote = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "makerNote", "MakerNote", reader
                    )
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value keeps the reader aligned on the next
                    // key, even when the value is a nested object or array.
                    reader.skipValue()
                }
            }
        }
        // The object must be closed before the missing-property checks, so the reader's path in
        // error messages points at the whole object.
        reader.endObject()
        // All five optional GPS properties were present in the JSON.
        if (mask0 == -0x7c0001) {
            // -0x7c0001 is ~0x7c0000, meaning bits 18 to 22 are all cleared. Every GPS value, null
            // or not, came from the JSON, so no defaults are needed and no reflection is used.
            return ExifObject(
                exifVersion = exifVersion ?: throw Util.missingProperty(
                    "exifVersion", "ExifVersion", reader
                ),
                imageDescription = imageDescription ?: throw Util.missingProperty(
                    "imageDescription", "ImageDescription", reader
                ),
                dateTime = dateTime ?: throw Util.missingProperty("dateTime", "DateTime", reader),
                imageWidth = imageWidth ?: throw Util.missingProperty(
                    "imageWidth", "ImageWidth", reader
                ),
                imageLength = imageLength ?: throw Util.missingProperty(
                    "imageLength", "ImageLength", reader
                ),
                colorSpace = colorSpace ?: throw Util.missingProperty(
                    "colorSpace", "ColorSpace", reader
                ),
                compression = compression ?: throw Util.missingProperty(
                    "compression", "Compression", reader
                ),
                orientation = orientation ?: throw Util.missingProperty(
                    "orientation", "Orientation", reader
                ),
                flash = flash ?: throw Util.missingProperty("flash", "Flash", reader),
                focalLength = focalLength ?: throw Util.missingProperty(
                    "focalLength", "FocalLength", reader
                ),
                whiteBalance = whiteBalance ?: throw Util.missingProperty(
                    "whiteBalance", "WhiteBalance", reader
                ),
                exposureTime = exposureTime ?: throw Util.missingProperty(
                    "exposureTime", "ExposureTime", reader
                ),
                fNumber = fNumber ?: throw Util.missingProperty("fNumber", "FNumber", reader),
                exposureProgram = exposureProgram ?: throw Util.missingProperty(
                    "exposureProgram", "ExposureProgram", reader
                ),
                isoSpeedRatings = isoSpeedRatings ?: throw Util.missingProperty(
                    "isoSpeedRatings", "ISOSpeedRatings", reader
                ),
                apertureValue = apertureValue ?: throw Util.missingProperty(
                    "apertureValue", "ApertureValue", reader
                ),
                brightnessValue = brightnessValue ?: throw Util.missingProperty(
                    "brightnessValue", "BrightnessValue", reader
                ),
                exposureBiasValue = exposureBiasValue ?: throw Util.missingProperty(
                    "exposureBiasValue", "ExposureBiasValue", reader
                ),
                gpsProcessingMethod = gpsProcessingMethod,
                gpsLatitudeRef = gpsLatitudeRef,
                gpsLatitude = gpsLatitude,
                gpsLongitudeRef = gpsLongitudeRef,
                gpsLongitude = gpsLongitude,
                make = make ?: throw Util.missingProperty("make", "Make", reader),
                model = model ?: throw Util.missingProperty("model", "Model", reader),
                software = software ?: throw Util.missingProperty("software", "Software", reader),
                copyright = copyright ?: throw Util.missingProperty(
                    "copyright", "Copyright", reader
                ),
                makerNote = makerNote ?: throw Util.missingProperty("makerNote", "MakerNote", reader)
            )
        } else {
            // The parameter list must match ExifObject's default-argument constructor exactly: 28
            // property types with the GPS floats boxed, then the Int mask, then the marker type.
            // Adding, removing or retyping a property in ExifObject without updating this list
            // makes getDeclaredConstructor throw NoSuchMethodException.
            @Suppress("UNCHECKED_CAST") val constructorRef = this.constructorRef
                ?: ExifObject::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Float::class.javaObjectType,
                    String::class.java,
                    Float::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    // Caches the constructor so later partial-GPS reads skip the reflective
                    // lookup.
                    this.constructorRef = it
                }
            // Arguments follow constructor order, then mask0, then null for the marker slot.
            // Example: if only GPSLatitude and GPSLongitude were present, bits 20 and 22 are
            // cleared while 18, 19 and 21 stay set. The processing method and both reference
            // strings then take ExifObject's defaults, and the two coordinates use the parsed
            // values.
            val result = constructorRef.newInstance(
                exifVersion ?: throw Util.missingProperty("exifVersion", "ExifVersion", reader),
                imageDescription ?: throw Util.missingProperty(
                    "imageDescription", "ImageDescription", reader
                ),
                dateTime ?: throw Util.missingProperty("dateTime", "DateTime", reader),
                imageWidth ?: throw Util.missingProperty("imageWidth", "ImageWidth", reader),
                imageLength ?: throw Util.missingProperty("imageLength", "ImageLength", reader),
                colorSpace ?: throw Util.missingProperty("colorSpace", "ColorSpace", reader),
                compression ?: throw Util.missingProperty("compression", "Compression", reader),
                orientation ?: throw Util.missingProperty("orientation", "Orientation", reader),
                flash ?: throw Util.missingProperty("flash", "Flash", reader),
                focalLength ?: throw Util.missingProperty("focalLength", "FocalLength", reader),
                whiteBalance ?: throw Util.missingProperty("whiteBalance", "WhiteBalance", reader),
                exposureTime ?: throw Util.missingProperty("exposureTime", "ExposureTime", reader),
                fNumber ?: throw Util.missingProperty("fNumber", "FNumber", reader),
                exposureProgram
                    ?: throw Util.missingProperty("exposureProgram", "ExposureProgram", reader),
                isoSpeedRatings
                    ?: throw Util.missingProperty("isoSpeedRatings", "ISOSpeedRatings", reader),
                apertureValue ?: throw Util.missingProperty(
                    "apertureValue", "ApertureValue", reader
                ),
                brightnessValue
                    ?: throw Util.missingProperty("brightnessValue", "BrightnessValue", reader),
                exposureBiasValue
                    ?: throw Util.missingProperty("exposureBiasValue", "ExposureBiasValue", reader),
                gpsProcessingMethod,
                gpsLatitudeRef,
                gpsLatitude,
                gpsLongitudeRef,
                gpsLongitude,
                make ?: throw Util.missingProperty("make", "Make", reader),
                model ?: throw Util.missingProperty("model", "Model", reader),
                software ?: throw Util.missingProperty("software", "Software", reader),
                copyright ?: throw Util.missingProperty("copyright", "Copyright", reader),
                makerNote ?: throw Util.missingProperty("makerNote", "MakerNote", reader),
                mask0,
                null
            )
            // The reflective path returns the same type as the direct path; callers cannot tell
            // which one ran.
            return result
        }
    }

    /**
     * Writes all 28 keys in the same order and spelling as options, so anything this method writes
     * can be read back by fromJson.
     */
    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: ExifObject?) {
        // A null ExifObject is rejected here. The message points callers to nullSafe(), which
        // handles null before this method is reached.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Required fields are written unconditionally; a float such as 4000 is emitted as a JSON
        // number through floatAdapter.
        writer.beginObject()
        writer.name("ExifVersion")
        stringAdapter.toJson(writer, value_.exifVersion)
        writer.name("ImageDescription")
        stringAdapter.toJson(writer, value_.imageDescription)
        writer.name("DateTime")
        stringAdapter.toJson(writer, value_.dateTime)
        writer.name("ImageWidth")
        floatAdapter.toJson(writer, value_.imageWidth)
        writer.name("ImageLength")
        floatAdapter.toJson(writer, value_.imageLength)
        writer.name("ColorSpace")
        floatAdapter.toJson(writer, value_.colorSpace)
        writer.name("Compression")
        floatAdapter.toJson(writer, value_.compression)
        writer.name("Orientation")
        floatAdapter.toJson(writer, value_.orientation)
        writer.name("Flash")
        floatAdapter.toJson(writer, value_.flash)
        writer.name("FocalLength")
        floatAdapter.toJson(writer, value_.focalLength)
        writer.name("WhiteBalance")
        floatAdapter.toJson(writer, value_.whiteBalance)
        writer.name("ExposureTime")
        floatAdapter.toJson(writer, value_.exposureTime)
        writer.name("FNumber")
        floatAdapter.toJson(writer, value_.fNumber)
        writer.name("ExposureProgram")
        floatAdapter.toJson(writer, value_.exposureProgram)
        writer.name("ISOSpeedRatings")
        floatAdapter.toJson(writer, value_.isoSpeedRatings)
        writer.name("ApertureValue")
        floatAdapter.toJson(writer, value_.apertureValue)
        writer.name("BrightnessValue")
        floatAdapter.toJson(writer, value_.brightnessValue)
        writer.name("ExposureBiasValue")
        floatAdapter.toJson(writer, value_.exposureBiasValue)
        // A null GPS value is written as a JSON null. If the writer's serializeNulls is off, Moshi
        // drops both the name and the value. Reading that output back then takes the default path
        // for that field.
        writer.name("GPSProcessingMethod")
        nullableStringAdapter.toJson(writer, value_.gpsProcessingMethod)
        writer.name("GPSLatitudeRef")
        nullableStringAdapter.toJson(writer, value_.gpsLatitudeRef)
        writer.name("GPSLatitude")
        nullableFloatAdapter.toJson(writer, value_.gpsLatitude)
        writer.name("GPSLongitudeRef")
        nullableStringAdapter.toJson(writer, value_.gpsLongitudeRef)
        writer.name("GPSLongitude")
        nullableFloatAdapter.toJson(writer, value_.gpsLongitude)
        // These five strings are required on read, so writing them unconditionally keeps the
        // output readable by fromJson.
        writer.name("Make")
        stringAdapter.toJson(writer, value_.make)
        writer.name("Model")
        stringAdapter.toJson(writer, value_.model)
        writer.name("Software")
        stringAdapter.toJson(writer, value_.software)
        writer.name("Copyright")
        stringAdapter.toJson(writer, value_.copyright)
        writer.name("MakerNote")
        stringAdapter.toJson(writer, value_.makerNote)
        // Closes the object opened above; the writer stays positioned for whatever its caller
        // writes next.
        writer.endObject()
    }

}

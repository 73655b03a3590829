/*
 * Converts EntriesObject values to and from JSON objects with Moshi. fromJson walks the object's
 * names through a fixed options table and reads each value with one of seven type-specific
 * adapters. It also records in a bitmask which optional fields appeared. When every optional field
 * was present it calls the constructor directly; otherwise it looks up, caches and invokes the
 * Kotlin default-argument constructor by reflection, so absent fields take the class's declared
 * defaults. toJson writes the same 23 names with the same spellings, so its output reads back
 * through the same index mapping.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The adapter keeps no per-call state apart from the lazily cached constructor, so one instance
 * can serve repeated reads and writes.
 */
public class EntriesObjectJsonAdapter(moshi: Moshi) : JsonAdapter<EntriesObject>() {
    /**
     * The position of each name here is the index selectName returns, and the when branches and
     * mask bits in fromJson are keyed to those positions. Inserting or reordering a name shifts
     * every later case: for example, "_codec" is index 7 and clears bit 0x80.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "fileUrl", "size",
            "dateTimeZone", "dateTime", "lat", "lng", "_codec", "_projectionType", "width",
            "height", "thumbnail", "_thumbSize", "_intervalCaptureGroupId",
            "_compositeShootingGroupId", "_autoBracketGroupId", "_continuousShootingGroupId",
            "_recordTime", "isProcessed", "previewUrl", "_favorite", "_imageDescription",
            "_frameRate")

    /**
     * Non-null adapters serve the three required fields and isProcessed. The last argument to
     * moshi.adapter only labels lookup errors and does not choose a JSON key.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "name")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter<Float>(Float::class.java,
            emptySet(), "size")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "dateTimeZone")

    /**
     * javaObjectType asks for the boxed java.lang.Float so that a JSON null can be read as a
     * Kotlin null, whereas Float::class.java in floatAdapter is the primitive type.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter<Float?>(Float::class.javaObjectType,
            emptySet(), "lat")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "width")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "isProcessed")

    /**
     * This adapter reads and writes the "_favorite" key even though its label is "favorite", since
     * labels and keys are independent.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType,
            emptySet(), "favorite")

    @Volatile
    private var constructorRef: Constructor<EntriesObject>? = null

    /**
     * The capacity 35 matches the result's length: 21 characters of prefix, 13 of the class name
     * and one closing parenthesis.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("EntriesObject").append(')') }

    override fun fromJson(reader: JsonReader): EntriesObject {
        // Locals start null so that a required field that never appears can be detected after the
        // loop. For optional fields the null is only a placeholder, because the mask decides
        // whether the passed value or the declared default is used.
        var name: String? = null
        var fileUrl: String? = null
        var size: Float? = null
        var dateTimeZone: String? = null
        var dateTime: String? = null
        var lat: Float? = null
        var lng: Float? = null
        var codec: String? = null
        var projectionType: String? = null
        var width: Int? = null
        var height: Int? = null
        var thumbnail: String? = null
        var thumbSize: Int? = null
        var intervalCaptureGroupId: String? = null
        var compositeShootingGroupId: String? = null
        var autoBracketGroupId: String? = null
        var continuousShootingGroupId: String? = null
        var recordTime: Int? = null
        // Starts as false rather than null, but the value is used only once bit 0x40000 is
        // cleared, which happens after a non-null JSON boolean has replaced it.
        var isProcessed: Boolean? = false
        var previewUrl: String? = null
        var favorite: Boolean? = null
        var imageDescription: String? = null
        var frameRate: Int? = null
        // Each bit cleared here marks a defaulted parameter that was present in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the table index of the current name, or -1 if the name is not in
            // the table. A repeated name simply overwrites the earlier value and clears an already
            // cleared bit.
            when (reader.selectName(this.options)) {
            -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            // Both the name and its whole value must be consumed so that the reader is positioned
            // at the next name.
            reader.skipValue()
            }
            // Required fields leave the mask untouched, and a JSON null here throws instead of
            // storing null.
            0 -> name = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                    "name", reader)
            1 -> fileUrl = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileUrl",
                    "fileUrl", reader)
            2 -> size = this.floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size",
                    "size", reader)
            3 -> {
            // An explicit JSON null still clears the bit, so null overrides any declared default,
            // whereas an absent name keeps the default.
            dateTimeZone = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x8.inv()
            }
            4 -> {
            dateTime = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x10.inv()
            }
            5 -> {
            lat = this.nullableFloatAdapter.fromJson(reader)
            mask0 = mask0 and 0x20.inv()
            }
            6 -> {
            lng = this.nullableFloatAdapter.fromJson(reader)
            mask0 = mask0 and 0x40.inv()
            }
            7 -> {
            codec = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x80.inv()
            }
            8 -> {
            projectionType = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x100.inv()
            }
            9 -> {
            width = this.nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0x200.inv()
            }
            10 -> {
            height = this.nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0x400.inv()
            }
            11 -> {
            thumbnail = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x800.inv()
            }
            12 -> {
            thumbSize = this.nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0x1000.inv()
            }
            13 -> {
            intervalCaptureGroupId = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x2000.inv()
            }
            14 -> {
            compositeShootingGroupId = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x4000.inv()
            }
            15 -> {
            autoBracketGroupId = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x8000.inv()
            }
            16 -> {
            continuousShootingGroupId = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x10000.inv()
            }
            17 -> {
            recordTime = this.nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0x20000.inv()
            }
            18 -> {
            // isProcessed has a default but rejects null. Bit 0x40000 is cleared only after a real
            // boolean has been read.
            isProcessed = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isProcessed",
                    "isProcessed", reader)
            mask0 = mask0 and 0x40000.inv()
            }
            19 -> {
            previewUrl = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x80000.inv()
            }
            20 -> {
            favorite = this.nullableBooleanAdapter.fromJson(reader)
            mask0 = mask0 and 0x100000.inv()
            }
            21 -> {
            imageDescription = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x200000.inv()
            }
            22 -> {
            frameRate = this.nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0x400000.inv()
            }
            else -> {
            }
        }
        }
        reader.endObject()
        // Equality holds only when all twenty optional bits 3 to 22 were cleared, that is, when
        // every optional name appeared. For example, if only "_frameRate" is missing, bit 0x400000
        // stays set, mask0 is 0xffc00007, and the reflective path runs.
        if (mask0 == 0xff800007.toInt()) {

        // With every optional value known, the primary constructor is called without reflection;
        // the missing-property checks for the required fields still apply.
        return EntriesObject (
                name = name ?: throw Util.missingProperty("name", "name", reader),
                fileUrl = fileUrl ?: throw Util.missingProperty("fileUrl", "fileUrl", reader),
                size = size ?: throw Util.missingProperty("size", "size", reader),
                dateTimeZone = dateTimeZone,
                dateTime = dateTime,
                lat = lat,
                lng = lng,
                codec = codec,
                projectionType = projectionType,
                width = width,
                height = height,
                thumbnail = thumbnail,
                thumbSize = thumbSize,
                intervalCaptureGroupId = intervalCaptureGroupId,
                compositeShootingGroupId = compositeShootingGroupId,
                autoBracketGroupId = autoBracketGroupId,
                continuousShootingGroupId = continuousShootingGroupId,
                recordTime = recordTime,
                isProcessed = isProcessed!!,
                previewUrl = previewUrl,
                favorite = favorite,
                imageDescription = imageDescription,
                frameRate = frameRate
                )
        }

        // The parameter list mirrors the primary constructor's 23 types, followed by the int mask
        // and the marker type that Kotlin default-argument constructors take. Any change to
        // EntriesObject's constructor parameters needs the same change here and in the argument
        // list below.
        val constructorRef = this.constructorRef
                ?: EntriesObject::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Float::class.java, String::class.java, String::class.java,
                Float::class.javaObjectType, Float::class.javaObjectType, String::class.java, String::class.java,
                Int::class.javaObjectType, Int::class.javaObjectType, String::class.java, Int::class.javaObjectType,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Int::class.javaObjectType, Boolean::class.java, String::class.java, Boolean::class.javaObjectType,
                String::class.java, Int::class.javaObjectType, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
        // This constructor substitutes the declared default for each parameter whose mask bit is
        // still set and ignores the value passed in that slot. The trailing null fills the marker
        // slot, and the required fields are checked before the call.
        return constructorRef.newInstance(
                name ?: throw Util.missingProperty("name", "name", reader),
                fileUrl ?: throw Util.missingProperty("fileUrl", "fileUrl", reader),
                size ?: throw Util.missingProperty("size", "size", reader),
                dateTimeZone,
                dateTime,
                lat,
                lng,
                codec,
                projectionType,
                width,
                height,
                thumbnail,
                thumbSize,
                intervalCaptureGroupId,
                compositeShootingGroupId,
                autoBracketGroupId,
                continuousShootingGroupId,
                recordTime,
                isProcessed,
                previewUrl,
                favorite,
                imageDescription,
                frameRate,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value_: EntriesObject?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, including null optional ones. Whether those appear as null or
        // are dropped depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("name")
        this.stringAdapter.toJson(writer, value_.name)
        writer.name("fileUrl")
        this.stringAdapter.toJson(writer, value_.fileUrl)
        writer.name("size")
        this.floatAdapter.toJson(writer, value_.size)
        writer.name("dateTimeZone")
        this.nullableStringAdapter.toJson(writer, value_.dateTimeZone)
        writer.name("dateTime")
        this.nullableStringAdapter.toJson(writer, value_.dateTime)
        writer.name("lat")
        this.nullableFloatAdapter.toJson(writer, value_.lat)
        writer.name("lng")
        this.nullableFloatAdapter.toJson(writer, value_.lng)
        // Several keys carry a leading underscore that the Kotlin property names lack. They must
        // match the options table exactly, or fromJson will skip them as unknown.
        writer.name("_codec")
        this.nullableStringAdapter.toJson(writer, value_.codec)
        writer.name("_projectionType")
        this.nullableStringAdapter.toJson(writer, value_.projectionType)
        writer.name("width")
        this.nullableIntAdapter.toJson(writer, value_.width)
        writer.name("height")
        this.nullableIntAdapter.toJson(writer, value_.height)
        writer.name("thumbnail")
        this.nullableStringAdapter.toJson(writer, value_.thumbnail)
        writer.name("_thumbSize")
        this.nullableIntAdapter.toJson(writer, value_.thumbSize)
        writer.name("_intervalCaptureGroupId")
        this.nullableStringAdapter.toJson(writer, value_.intervalCaptureGroupId)
        writer.name("_compositeShootingGroupId")
        this.nullableStringAdapter.toJson(writer, value_.compositeShootingGroupId)
        writer.name("_autoBracketGroupId")
        this.nullableStringAdapter.toJson(writer, value_.autoBracketGroupId)
        writer.name("_continuousShootingGroupId")
        this.nullableStringAdapter.toJson(writer, value_.continuousShootingGroupId)
        writer.name("_recordTime")
        this.nullableIntAdapter.toJson(writer, value_.recordTime)
        writer.name("isProcessed")
        // isProcessed always has a value and is written as a plain JSON boolean.
        this.booleanAdapter.toJson(writer, value_.isProcessed)
        writer.name("previewUrl")
        this.nullableStringAdapter.toJson(writer, value_.previewUrl)
        writer.name("_favorite")
        this.nullableBooleanAdapter.toJson(writer, value_.favorite)
        writer.name("_imageDescription")
        this.nullableStringAdapter.toJson(writer, value_.imageDescription)
        writer.name("_frameRate")
        this.nullableIntAdapter.toJson(writer, value_.frameRate)
        // Closes the object opened above; a writer left with an unbalanced object cannot complete
        // its document.
        writer.endObject()
    }
}

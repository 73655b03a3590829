/*
 * Reads and writes FileFormatObject as JSON, handing each value to a Moshi adapter chosen by its
 * type and nullability. fromJson collects fields into locals and records in a bitmask which
 * optional keys appeared. If all three were present, it calls the constructor directly. Otherwise
 * it calls Kotlin's default-argument constructor, found by reflection and cached, so absent keys
 * get their declared defaults. A missing or null required key raises a Moshi error, and toJson
 * writes all six keys in declaration order.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated JsonAdapter class.
 */
@Suppress("UNCHECKED_CAST")
class FileFormatObjectJsonAdapter(moshi: Moshi) : JsonAdapter<FileFormatObject>() {

    /**
     * The positions here are the selectName results matched by the when branches below, so the two
     * must stay in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "width",
        "height", "_codec", "_mode", "_frameRate")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")

    /**
     * Shared by width and height.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "width")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java
        , emptySet(), "codec")

    private val nullableModeObjectAdapter: JsonAdapter<ModeObject?> =
        moshi.adapter(ModeObject::class.java, emptySet(), "mode")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "frameRate")

    /**
     * The looked-up constructor is cached here. It is volatile so other threads see the stored
     * reference, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<FileFormatObject>? =null

    override fun toString(): String = "GeneratedJsonAdapter("+"FileFormatObject"+")"

    override fun fromJson(reader: JsonReader): FileFormatObject {
        var type: String? = null
        var width: Int? = null
        var height: Int? = null
        var codec: String? = null
        var mode: ModeObject? = null
        var frameRate: Int? = null
        reader.beginObject()
        // Every bit starts set. Bits 3, 4 and 5 match the parameter positions of codec, mode and
        // frameRate, and each is cleared when its key is read, even if the value is null.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type",
                            "type", reader)
                    }
                }
                1 -> {
                    width = intAdapter.fromJson(reader)
                    if (width == null) {
                        throw Util.unexpectedNull("width", "width", reader)
                    }
                }
                2 -> {
                    height = intAdapter.fromJson(reader)
                    if (height == null) {
                        throw Util.unexpectedNull("height", "height", reader)
                    }
                }
                3 -> {
                    codec = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0xFFFFFFF7).toInt()
                }
                4 -> {
                    mode = nullableModeObjectAdapter.fromJson(reader)
                    mask0 = mask0 and (0xFFFFFFEF).toInt()
                }
                5 -> {
                    frameRate = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (0xFFFFFFDF).toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFC7 is -1 with bits 3 to 5 cleared, which means all three optional keys were
        // present. With only _codec present, mask0 is 0xFFFFFFF7, which fails this test and takes
        // the reflective path.
        return if (mask0 == (0xFFFFFFC7).toInt()) {
            val resultType = type ?: throw Util.missingProperty("type", "type", reader)
            val resultWidth = width ?: throw Util.missingProperty("width", "width", reader)
            val resultHeight = height ?: throw Util.missingProperty("height","height", reader)
            FileFormatObject(
                type = resultType,
                width = resultWidth,
                height = resultHeight,
                codec = codec,
                mode = mode,
                frameRate = frameRate)
        } else {
            // The signature matches the synthetic constructor: the six parameters, then the int
            // mask and the marker type. A set bit in the mask makes it use that parameter's
            // declared default.
            val constructor = this.constructorRef
                ?: FileFormatObject::class.java.getDeclaredConstructor(
                    String::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    String::class.java, ModeObject::class.java, Int::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }

            // Required fields are checked on this path as well, before the reflective call.
            val resultType = type ?: throw Util.missingProperty("type", "type", reader)
            val resultWidth = width ?: throw Util.missingProperty("width", "width", reader)
            val resultHeight = height ?: throw Util.missingProperty("height","height", reader)
            // The trailing null fills the marker parameter.
            constructor.newInstance(
                resultType,
                resultWidth,
                resultHeight,
                codec,
                mode, frameRate, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: FileFormatObject?) {
        // Top-level nulls are rejected here; a nullSafe() wrapper allows them.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        // The optional fields are written even when null, because the nullable adapters pass null
        // on to the writer.
        writer.name("_codec")
        nullableStringAdapter.toJson(writer, value_.codec)
        writer.name("_mode")
        nullableModeObjectAdapter.toJson(writer, value_.mode)
        writer.name("_frameRate")
        nullableIntAdapter.toJson(writer, value_.frameRate)
        writer.endObject()
    }
}

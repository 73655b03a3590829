/*
 * Converts EntriesObjectOSC1 to and from JSON with Moshi, using sub-adapters obtained once from
 * the Moshi instance when the adapter is built. fromJson matches each key against the options
 * table and keeps each value in a local. It also records in a bit mask which defaulted parameters
 * were seen. It then calls the constructor directly, or, when some optional keys were absent,
 * calls the reflective defaults constructor cached in constructorRef. toJson writes the same keys
 * back in table order.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class EntriesObjectOSC1JsonAdapter(
    moshi: Moshi
) : JsonAdapter<EntriesObjectOSC1>() {
    /**
     * Positions in this table are the indices selectName returns, so the order must match the when
     * branches in fromJson (0 = name through 12 = recordTime).
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name",
            "uri",
            "size",
            "dateTimeZone",
            "dateTime",
            "lat",
            "lng",
            "width",
            "height",
            "_intervalCaptureGroupId",
            "_compositeShootingGroupId",
            "_autoBracketGroupId",
            "recordTime")

    /**
     * Shared by the required name and uri properties; fromJson rejects a null result, so neither
     * can end up null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    /**
     * The primitive float type plus the null check in fromJson means size must be present and
     * numeric.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
            emptySet(), "size")

    /**
     * One adapter serves all five optional string properties, and a JSON null is stored as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "dateTimeZone")

    /**
     * Boxed types let lat, lng, width, height and recordTime hold null.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
            emptySet(), "lat")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "width")

    @Volatile
    private var constructorRef: Constructor<EntriesObjectOSC1>? = null

    /**
     * Capacity 39 equals the combined length of the three appended pieces (21 + 17 + 1
     * characters).
     */
    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("EntriesObjectOSC1").append(')') }

    override fun fromJson(reader: JsonReader): EntriesObjectOSC1 {
        var name: String? = null
        var uri: String? = null
        var size: Float? = null
        var dateTimeZone: String? = null
        var dateTime: String? = null
        var lat: Float? = null
        var lng: Float? = null
        var width: Int? = null
        var height: Int? = null
        var intervalCaptureGroupId: String? = null
        var compositeShootingGroupId: String? = null
        var autoBracketGroupId: String? = null
        var recordTime: Int? = null
        // Starts with every bit set, and bit n stands for constructor parameter n. Each optional
        // branch clears its own bit (dateTimeZone is bit 3, through recordTime at bit 12) to mark
        // the value as supplied, even when it was JSON null. Bits 0–2, for name, uri and size, are
        // never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required property fails at once with unexpectedNull; a
                // repeated key overwrites the earlier value.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                        reader)
                1 -> uri = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uri", "uri",
                        reader)
                2 -> size = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
                3 -> {
                    dateTimeZone = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 3 turns -1 (0xffffffff) into 0xfffffff7.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    dateTime = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    lat = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    lng = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    width = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    height = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    intervalCaptureGroupId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    compositeShootingGroupId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    autoBracketGroupId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    recordTime = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffe007 is the mask with bits 3–12 all cleared, leaving only bits 0–2 and the high
        // bits set, so every optional key appeared and no defaults are needed. If only dateTime
        // were missing, bit 4 would stay set and mask0 would be 0xffffe017, which takes the
        // reflective path below.
        if (mask0 == 0xffffe007.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return EntriesObjectOSC1(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                uri = uri ?: throw Util.missingProperty("uri", "uri", reader),
                size = size ?: throw Util.missingProperty("size", "size", reader),
                dateTimeZone = dateTimeZone,
                dateTime = dateTime,
                lat = lat,
                lng = lng,
                width = width,
                height = height,
                intervalCaptureGroupId = intervalCaptureGroupId,
                compositeShootingGroupId = compositeShootingGroupId,
                autoBracketGroupId = autoBracketGroupId,
                recordTime = recordTime
            )
        }
        // Reflectively invoke the synthetic defaults constructor
        @Suppress("UNCHECKED_CAST")
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // The list must give the primary constructor's 13 parameter types in declaration
            // order, then the primitive int mask and the DefaultConstructorMarker that Kotlin's
            // defaults constructor takes; any mismatch makes getDeclaredConstructor throw
            // NoSuchMethodException.
            localConstructor =
                    EntriesObjectOSC1::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Float::class.javaPrimitiveType, String::class.java,
                    String::class.java, Float::class.javaObjectType, Float::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
                    String::class.java, String::class.java, Int::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                constructorRef = it }
        }
        // Passing mask0 lets the defaults constructor substitute each property's declared default
        // (null) wherever its bit is still set. Values that were read, including explicit nulls,
        // are used as given.
        return localConstructor.newInstance(
            name ?: throw Util.missingProperty("name", "name", reader),
            uri ?: throw Util.missingProperty("uri", "uri", reader),
            size ?: throw Util.missingProperty("size", "size", reader),
            dateTimeZone,
            dateTime,
            lat,
            lng,
            width,
            height,
            intervalCaptureGroupId,
            compositeShootingGroupId,
            autoBracketGroupId,
            recordTime,
            mask0,
            /* DefaultConstructorMarker */ null as Any?
        )
    }

    override fun toJson(writer: JsonWriter, value_: EntriesObjectOSC1?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order and spelling as the options table, so fromJson reads
        // this output back at the same indices. The writer's serializeNulls setting decides
        // whether null optional values appear in the output.
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("uri")
        stringAdapter.toJson(writer, value_.uri)
        writer.name("size")
        floatAdapter.toJson(writer, value_.size)
        writer.name("dateTimeZone")
        nullableStringAdapter.toJson(writer, value_.dateTimeZone)
        writer.name("dateTime")
        nullableStringAdapter.toJson(writer, value_.dateTime)
        writer.name("lat")
        nullableFloatAdapter.toJson(writer, value_.lat)
        writer.name("lng")
        nullableFloatAdapter.toJson(writer, value_.lng)
        writer.name("width")
        nullableIntAdapter.toJson(writer, value_.width)
        writer.name("height")
        nullableIntAdapter.toJson(writer, value_.height)
        writer.name("_intervalCaptureGroupId")
        nullableStringAdapter.toJson(writer, value_.intervalCaptureGroupId)
        writer.name("_compositeShootingGroupId")
        nullableStringAdapter.toJson(writer, value_.compositeShootingGroupId)
        writer.name("_autoBracketGroupId")
        nullableStringAdapter.toJson(writer, value_.autoBracketGroupId)
        writer.name("recordTime")
        nullableIntAdapter.toJson(writer, value_.recordTime)
        writer.endObject()
    }
}

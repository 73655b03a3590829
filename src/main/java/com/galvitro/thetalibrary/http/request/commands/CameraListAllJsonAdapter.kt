/*
 * Converts CameraListAll to and from JSON with one required field, entryCount, and four optional
 * ones. fromJson reads keys in any order and records in mask0 which optional keys were present. If
 * all four appeared, it calls the plain constructor. Otherwise it makes a cached reflective call
 * to Kotlin's defaults-aware constructor, so absent fields take their defaults.
 * nullableStringAdapter serves both continuationToken and sort, and toJson always writes all five
 * keys in declaration order.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CameraListAllJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CameraListAll>() {
    /**
     * selectName returns a key's position in this list, 0 to 4, and the branch numbers in fromJson
     * follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("entryCount",
            "continuationToken", "detail", "sort", "startPosition")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "entryCount")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "continuationToken")

    /**
     * javaObjectType requests the boxed Boolean so that the adapter can return null; intAdapter
     * instead uses the primitive int type.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "detail")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "startPosition")

    @Volatile
    private var constructorRef: Constructor<CameraListAll>? = null

    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("CameraListAll").append(')') }

    override fun fromJson(reader: JsonReader): CameraListAll {
        var entryCount: Int? = null
        var continuationToken: String? = null
        var detail: Boolean? = null
        var sort: String? = null
        var startPosition: Int? = null
        // Bits 1 to 4 stand for continuationToken, detail, sort and startPosition, matching their
        // constructor positions, and a set bit means use the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> entryCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("entryCount",
                        "entryCount", reader)
                1 -> {
                    continuationToken = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    detail = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    sort = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    startPosition = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When all four optional keys were read, -1 loses bits worth 2+4+8+16 = 0x1e, which leaves
        // 0xffffffe1, so no default is needed.
        if (mask0 == 0xffffffe1.toInt()) {
            return CameraListAll(
                entryCount = entryCount ?: throw Util.missingProperty("entryCount", "entryCount",
                        reader),
                continuationToken = continuationToken,
                detail = detail,
                sort = sort,
                startPosition = startPosition
            )
        } else {
            // The parameter types must match the defaults constructor exactly: the five
            // properties, then the int mask and the marker, with boxed types for the nullable
            // Boolean and Int.
            @Suppress("UNCHECKED_CAST") val localConstructor =
                    this.constructorRef
                    ?: CameraListAll::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                            String::class.java, Boolean::class.javaObjectType, String::class.java,
                            Int::class.javaObjectType, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // If, for example, only sort was sent, mask0 is 0xfffffff7 and the other three
            // optional fields come from their defaults.
            return localConstructor.newInstance(
                entryCount ?: throw Util.missingProperty("entryCount", "entryCount", reader),
                continuationToken,
                detail,
                sort,
                startPosition,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CameraListAll?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("entryCount")
        // entryCount goes through the primitive int adapter because the property cannot be null.
        intAdapter.toJson(writer, value_.entryCount)
        writer.name("continuationToken")
        nullableStringAdapter.toJson(writer, value_.continuationToken)
        writer.name("detail")
        nullableBooleanAdapter.toJson(writer, value_.detail)
        writer.name("sort")
        nullableStringAdapter.toJson(writer, value_.sort)
        writer.name("startPosition")
        nullableIntAdapter.toJson(writer, value_.startPosition)
        writer.endObject()
    }
}

/*
 * Reads and writes MetadataObject as a JSON object through Moshi, passing each field's value to a
 * String, Int or nullable Float adapter that is obtained once from the Moshi instance. fromJson
 * accepts the keys in any order by matching them against a fixed Options table. It then builds the
 * object either with a direct constructor call or, when fileSize was absent, through a cached
 * reflective call to Kotlin's default-argument constructor. toJson writes all six keys back in a
 * fixed order.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MetadataObjectJsonAdapter(moshi: Moshi) : JsonAdapter<MetadataObject>() {

    /**
     * The key order here fixes the indices that selectName returns, from 0 for dateTime to 5 for
     * imageDescription, and each index must match its branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("dateTime",
            "width",
            "fileName",
            "fileSize",
            "projectionType",
            "imageDescription")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "dateTime")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "width")

    /**
     * fileSize is the only field read without a null check, so an explicit JSON null is kept as
     * null.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> =
            moshi.adapter(Float::class.javaObjectType, emptySet(), "fileSize")

    /**
     * fromJson fills this lazily on the first read that lacks fileSize; it is volatile so other
     * threads see the stored constructor, and a race only repeats an identical lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MetadataObject>? = null

    override fun fromJson(reader: JsonReader): MetadataObject {
        var dateTime: String? = null
        var width: Int? = null
        var fileName: String? = null
        var fileSize: Float? = null
        var projectionType: String? = null
        var imageDescription: String? = null
        // Starts with every bit set, and only bit 3 (fileSize, parameter index 3) is ever cleared,
        // when that key appears.
        var mask: Int = 0xffffffff.toInt()
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped, and a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a required field throws here, which is distinct from an
                    // absent key; an absent key is reported by missingProperty after the object
                    // ends.
                    dateTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dateTime",
                            "dateTime", reader)
                }
                1 -> {
                    width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                            "width", reader)
                }
                2 -> {
                    fileName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileName",
                            "fileName", reader)
                }
                3 -> {
                    fileSize = nullableFloatAdapter.fromJson(reader)
                    // The bit is cleared even when the value is null, so an explicit null counts
                    // as present and bypasses the default.
                    mask = mask and (0x8.inv())
                }
                4 -> {
                    projectionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("projectionType",
                            "projectionType", reader)
                }
                5 -> {
                    imageDescription = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageDescription",
                            "imageDescription", reader)
                }
            }
        }
        reader.endObject()
        // Example: with fileSize present, 0xffffffff & ~0x8 = 0xfffffff7 and the plain constructor
        // runs; with it absent, the mask stays 0xffffffff and the reflective branch runs.
        if (mask == 0xfffffff7.toInt()) {
            return MetadataObject(
                    dateTime ?: throw Util.missingProperty("dateTime", "dateTime", reader),
                    width ?: throw Util.missingProperty("width", "width", reader),
                    fileName ?: throw Util.missingProperty("fileName", "fileName", reader),
                    fileSize,
                    projectionType ?: throw Util.missingProperty("projectionType", "projectionType", reader),
                    imageDescription ?: throw Util.missingProperty("imageDescription", "imageDescription", reader))
        } else {
            // Reads the volatile field once into a local, so the null check and the later use see
            // the same value.
            val localConstructor: Constructor<MetadataObject>? = this.constructorRef
            val localConstructorFinal: Constructor<MetadataObject>
            if (localConstructor == null) {
                // The signature mirrors the six parameters plus the trailing int mask and
                // DefaultConstructorMarker that Kotlin adds; a set bit 3 in the mask makes it use
                // fileSize's declared default.
                localConstructorFinal = MetadataObject::class.java.getDeclaredConstructor(String::class.java,
                        Int::class.javaPrimitiveType, String::class.java, Float::class.javaObjectType,
                        String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructorFinal
            } else {
                localConstructorFinal = localConstructor
            }
            // Missing required fields still throw on this path too; only fileSize may be left to
            // its default.
            return localConstructorFinal.newInstance(
                    dateTime ?: throw Util.missingProperty("dateTime", "dateTime", reader),
                    width ?: throw Util.missingProperty("width", "width", reader),
                    fileName ?: throw Util.missingProperty("fileName", "fileName", reader),
                    fileSize,
                    projectionType ?: throw Util.missingProperty("projectionType", "projectionType", reader),
                    imageDescription ?: throw Util.missingProperty("imageDescription", "imageDescription", reader),
                    mask, null)
        }
    }

    /**
     * A null MetadataObject throws instead of being written as null; callers that need null output
     * wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: MetadataObject?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dateTime")
        stringAdapter.toJson(writer, value_.dateTime)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.name("fileName")
        stringAdapter.toJson(writer, value_.fileName)
        writer.name("fileSize")
        nullableFloatAdapter.toJson(writer, value_.fileSize)
        writer.name("projectionType")
        stringAdapter.toJson(writer, value_.projectionType)
        writer.name("imageDescription")
        stringAdapter.toJson(writer, value_.imageDescription)
        writer.endObject()
    }

    override fun toString(): String {
        // A capacity of 36 is the exact result length: 21 for the prefix, 14 for the class name
        // and 1 for the parenthesis.
        val sb: StringBuilder = StringBuilder(36)
        sb.append("GeneratedJsonAdapter(").append("MetadataObject").append(')')
        return sb.toString()
    }
}

/*
 * Reads and writes FirmwareObject JSON with Moshi, using a nullable String, nullable Long, Int or
 * non-null String adapter for each field. fromJson records in a bit mask which of the five
 * optional fields appeared. If all of them did, it calls the primary constructor. Otherwise it
 * calls Kotlin's synthetic default-argument constructor, which is found by reflection once and
 * cached in constructorRef, so absent fields receive their declared defaults. revision and version
 * are required and must be non-null. toJson writes all seven names in declaration order.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FirmwareObjectJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FirmwareObject>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "filePath", "fileSize", "patchFilePath", "patchFileSize", "date", "revision", "version"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "filePath")

    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "fileSize")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "revision")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "version")

    @Volatile
    private var constructorRef: Constructor<FirmwareObject>? = null

    /**
     * The capacity 36 is the exact length of "GeneratedJsonAdapter(FirmwareObject)": 21 + 14 + 1.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("FirmwareObject").append(')')
    }

    override fun fromJson(reader: JsonReader): FirmwareObject {
        // Every bit starts set, which means "use the default". Reading an optional field clears
        // its bit: 1, 2, 4, 8 and 16 in declaration order.
        var mask1 = -1
        var filePath: String? = null
        var fileSize: Long? = null
        var patchFilePath: String? = null
        var patchFileSize: Long? = null
        var date: String? = null
        var revision: Int? = null
        var version: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    filePath = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the JSON value is null, so an explicit null is
                    // passed through rather than defaulted. The result is the same here, because
                    // every optional default is null.
                    mask1 = mask1 and 1.inv()
                }
                1 -> {
                    fileSize = nullableLongAdapter.fromJson(reader)
                    mask1 = mask1 and 2.inv()
                }
                2 -> {
                    patchFilePath = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 4.inv()
                }
                3 -> {
                    patchFileSize = nullableLongAdapter.fromJson(reader)
                    mask1 = mask1 and 8.inv()
                }
                4 -> {
                    date = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 16.inv()
                }
                // revision and version clear no bit because they have no defaults. A JSON null for
                // either fails immediately with unexpectedNull.
                5 -> revision = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("revision", "revision", reader)
                6 -> version = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("version", "version", reader)
                -1 -> {
                    // For an unknown key, the name and its value are both skipped so the reader
                    // stays positioned at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All optional properties present: call the primary constructor directly
        return if (mask1 == -32) {
            // -32 is -1 with its low five bits cleared (-1 and 31.inv()), which happens only when
            // all of the five optional keys were read.
            FirmwareObject(
                filePath = filePath,
                fileSize = fileSize,
                patchFilePath = patchFilePath,
                patchFileSize = patchFileSize,
                date = date,
                revision = revision ?: throw Util.missingProperty("revision", "revision", reader),
                version = version ?: throw Util.missingProperty("version", "version", reader)
            )
        } else {
            // The parameter list is the seven properties, then an Int mask, then the marker,
            // matching the constructor Kotlin generates for default arguments. For example, JSON
            // holding only filePath, revision and version gives mask1 = -2. Its set bits 2, 4, 8
            // and 16 make that constructor substitute defaults for fileSize, patchFilePath,
            // patchFileSize and date.
            val localConstructor =
                this.constructorRef ?: FirmwareObject::class.java.getDeclaredConstructor(
                    String::class.java,
                    Long::class.javaObjectType,
                    String::class.java,
                    Long::class.javaObjectType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            // The trailing null fills the marker parameter. A missing revision or version throws
            // missingProperty before the reflective call is made.
            localConstructor.newInstance(
                filePath, fileSize, patchFilePath, patchFileSize, date,
                revision ?: throw Util.missingProperty("revision", "revision", reader),
                version ?: throw Util.missingProperty("version", "version", reader),
                mask1,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FirmwareObject?) {
        // A null top-level value throws here, so callers that need null handling must wrap this
        // adapter with nullSafe().
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Every name is written. Whether null optional fields actually appear in the output
        // depends on the writer's serializeNulls setting.
        writer.name("filePath")
        nullableStringAdapter.toJson(writer, value_.filePath)
        writer.name("fileSize")
        nullableLongAdapter.toJson(writer, value_.fileSize)
        writer.name("patchFilePath")
        nullableStringAdapter.toJson(writer, value_.patchFilePath)
        writer.name("patchFileSize")
        nullableLongAdapter.toJson(writer, value_.patchFileSize)
        writer.name("date")
        nullableStringAdapter.toJson(writer, value_.date)
        writer.name("revision")
        intAdapter.toJson(writer, value_.revision)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.endObject()
    }
}

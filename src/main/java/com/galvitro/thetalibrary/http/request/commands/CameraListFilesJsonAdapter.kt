/*
 * Converts CameraListFiles to and from a JSON object keyed by the seven names in options. fromJson
 * gathers values into locals as keys arrive in any order, and builds the object only after
 * endObject. toJson writes every key in one fixed order.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CameraListFilesJsonAdapter(moshi: Moshi) : JsonAdapter<CameraListFiles>() {
    /**
     * The index order here is what the when branches in fromJson rely on, with 0 for fileType
     * through 6 for _sort, so renaming or reordering a key means changing both places.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fileType", "startPosition",
            "_startFileUrl", "entryCount", "maxThumbSize", "_detail", "_sort")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "fileType")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "startPosition")

    /**
     * Shared by startFileUrl and sort, which both accept null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "startFileUrl")

    /**
     * Shared by entryCount and maxThumbSize, and asks for the primitive Int::class.java rather
     * than the boxed javaObjectType used for startPosition.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "entryCount")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "detail")

    /**
     * The capacity of 37 is the exact length of the text built below: 21 + 15 + 1 characters.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("CameraListFiles").append(')')
    }

    override fun fromJson(reader: JsonReader): CameraListFiles {
        var fileType: String? = null
        var startPosition: Int? = null
        var startFileUrl: String? = null
        var entryCount: Int? = null
        var maxThumbSize: Int? = null
        var detail: Boolean? = null
        var sort: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key is repeated in the input, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field fails right here, while a key that is
                // absent fails only later, in the constructor call.
                0 -> fileType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileType", "fileType", reader)
                1 -> startPosition = nullableIntAdapter.fromJson(reader)
                2 -> startFileUrl = nullableStringAdapter.fromJson(reader)
                3 -> entryCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("entryCount", "entryCount", reader)
                4 -> maxThumbSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxThumbSize", "maxThumbSize", reader)
                5 -> detail = nullableBooleanAdapter.fromJson(reader)
                6 -> sort = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // For an unknown key, selectName returned -1, so both the name and its value
                    // are consumed to leave the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"fileType":"image","entryCount":10} gets through the loop but throws
        // missingProperty for maxThumbSize here.
        return CameraListFiles(
                fileType = fileType ?: throw Util.missingProperty("fileType", "fileType", reader),
                startPosition = startPosition,
                startFileUrl = startFileUrl,
                entryCount = entryCount ?: throw Util.missingProperty("entryCount", "entryCount", reader),
                maxThumbSize = maxThumbSize ?: throw Util.missingProperty("maxThumbSize", "maxThumbSize", reader),
                detail = detail,
                sort = sort
        )
    }

    /**
     * All seven keys are written even when a nullable field is null; whether such a null pair
     * appears in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: CameraListFiles?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fileType")
        stringAdapter.toJson(writer, value_.fileType)
        writer.name("startPosition")
        nullableIntAdapter.toJson(writer, value_.startPosition)
        writer.name("_startFileUrl")
        nullableStringAdapter.toJson(writer, value_.startFileUrl)
        writer.name("entryCount")
        intAdapter.toJson(writer, value_.entryCount)
        writer.name("maxThumbSize")
        intAdapter.toJson(writer, value_.maxThumbSize)
        writer.name("_detail")
        nullableBooleanAdapter.toJson(writer, value_.detail)
        writer.name("_sort")
        nullableStringAdapter.toJson(writer, value_.sort)
        writer.endObject()
    }
}

/*
 * Reads and writes CameraConvertVideoFormats as a JSON object through Moshi. fromJson walks the
 * object's names and matches each one against options by position. It keeps the last value seen
 * for each field in local variables. Only after endObject does it check that fileUrl and size were
 * present and build the instance. toJson writes all five names in a fixed order.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CameraConvertVideoFormatsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CameraConvertVideoFormats>() {

    /**
     * Positions in this list are the indexes that selectName returns, so reordering or inserting
     * names here means renumbering the when branches in fromJson; for example, "size" is index 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("codec", "fileUrl", "projectionType", "size", "topBottomCorrection")

    /**
     * One nullable String adapter serves all three optional fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "codec")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "fileUrl")

    /**
     * The capacity 47 is the exact output length: 21 characters for the prefix, 25 for the class
     * name and 1 for the closing parenthesis.
     */
    public override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("CameraConvertVideoFormats").append(')')
        }

    public override fun fromJson(reader: JsonReader): CameraConvertVideoFormats {
        // Locals start as null, so a required field that is still null after the loop means its
        // name never appeared.
        var codec: String? = null
        var fileUrl: String? = null
        var projectionType: String? = null
        var size: String? = null
        var topBottomCorrection: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is accepted for this optional field, and if a name
                // repeats, the later value replaces the earlier one.
                0 -> codec = nullableStringAdapter.fromJson(reader)
                // A JSON null for a required field fails at once with unexpectedNull. That is a
                // different failure from the missingProperty error raised after the loop when the
                // name is absent.
                1 -> fileUrl = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("fileUrl", "fileUrl", reader)
                2 -> projectionType = nullableStringAdapter.fromJson(reader)
                3 -> size = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("size", "size", reader)
                4 -> topBottomCorrection = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name leaves the reader on the next name,
                    // so extra keys are ignored rather than rejected.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked in argument order, so if both are missing the error names
        // fileUrl.
        return CameraConvertVideoFormats(
            codec = codec,
            fileUrl = fileUrl ?: throw Util.missingProperty("fileUrl", "fileUrl", reader),
            projectionType = projectionType,
            size = size ?: throw Util.missingProperty("size", "size", reader),
            topBottomCorrection = topBottomCorrection
        )
    }

    public override fun toJson(writer: JsonWriter, value_: CameraConvertVideoFormats?) {
        // Rejecting null up front keeps the non-null reads of value_ below valid.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Names are written in the same order as options, and null optional fields are still
        // passed to nullableStringAdapter as null values.
        writer.name("codec")
        nullableStringAdapter.toJson(writer, value_.codec)
        writer.name("fileUrl")
        stringAdapter.toJson(writer, value_.fileUrl)
        writer.name("projectionType")
        nullableStringAdapter.toJson(writer, value_.projectionType)
        writer.name("size")
        stringAdapter.toJson(writer, value_.size)
        writer.name("topBottomCorrection")
        nullableStringAdapter.toJson(writer, value_.topBottomCorrection)
        writer.endObject()
    }
}

/*
 * Reads and writes CameraMetadata as a JSON object with the single key fileUri. fromJson rejects
 * an explicit null at once and a missing key only after endObject, skipping any other keys. toJson
 * refuses a null value outright.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CameraMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<CameraMetadata>() {
    private val options: JsonReader.Options = JsonReader.Options.of("fileUri")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "fileUri")

    /**
     * The capacity of 36 equals 21 + 14 + 1, the length of the built text.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("CameraMetadata").append(')')
    }

    override fun fromJson(reader: JsonReader): CameraMetadata {
        var fileUri: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // When fileUri appears more than once, the last value wins.
                0 -> fileUri = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileUri", "fileUri", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Input {} reaches this point with fileUri still null, so missingProperty is thrown here.
        return CameraMetadata(
                fileUri = fileUri ?: throw Util.missingProperty("fileUri", "fileUri", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CameraMetadata?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fileUri")
        stringAdapter.toJson(writer, value_.fileUri)
        writer.endObject()
    }
}

/*
 * Converts CameraDeleteMySetting to and from a JSON object holding one mode string. Reading
 * tolerates extra names, keeps the last mode seen, and requires mode to be present and non-null.
 * Writing emits only mode.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CameraDeleteMySettingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CameraDeleteMySetting>() {

    private val options: JsonReader.Options = JsonReader.Options.of("mode")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "mode")

    /**
     * 43 is 21 characters for the prefix, 21 for the class name and 1 for the closing parenthesis.
     */
    public override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("CameraDeleteMySetting").append(')')
        }

    public override fun fromJson(reader: JsonReader): CameraDeleteMySetting {
        var mode: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Duplicate mode keys leave the last value, and a JSON null fails immediately.
                0 -> mode = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("mode", "mode", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject consumes the closing brace, so the reader is left positioned after this
        // object.
        reader.endObject()
        return CameraDeleteMySetting(
            mode = mode ?: throw Util.missingProperty("mode", "mode", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: CameraDeleteMySetting?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mode")
        stringAdapter.toJson(writer, value_.mode)
        writer.endObject()
    }
}

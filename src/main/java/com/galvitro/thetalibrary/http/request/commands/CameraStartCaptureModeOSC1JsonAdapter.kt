package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Auto-generated. Do not edit.
 */
class CameraStartCaptureModeOSC1JsonAdapter(
    moshi: Moshi
) : JsonAdapter<CameraStartCaptureModeOSC1>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("sessionId", "mode")

    private val stringAdapter = moshi.adapter<String>(
        String::class.java, emptySet(), "sessionId"
    )

    private val nullableStringAdapter = moshi.adapter<String?>(
        String::class.java, emptySet(), "mode"
    )

    override fun toString(): String =
        buildString(48) {
            append("GeneratedJsonAdapter(").append("CameraStartCaptureModeOSC1")
                .append(')')
        }

    override fun fromJson(reader: JsonReader): CameraStartCaptureModeOSC1 {
        var sessionId: String? = null
        var mode: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
                    "sessionId", reader)
                1 -> mode = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        @Suppress("USELESS_ELVIS")
        return CameraStartCaptureModeOSC1(
            sessionId = sessionId ?: throw Util.missingProperty(
                "sessionId", "sessionId",
                reader
            ),
            mode = mode
        )
    }

    override fun toJson(writer: JsonWriter, value_: CameraStartCaptureModeOSC1?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("sessionId")
        stringAdapter.toJson(writer, value_.sessionId)
        writer.name("mode")
        nullableStringAdapter.toJson(writer, value_.mode)
        writer.endObject()
    }
}

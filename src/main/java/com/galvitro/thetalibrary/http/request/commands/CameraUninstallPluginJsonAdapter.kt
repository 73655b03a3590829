package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Auto-generated. Do not edit.
 */
class CameraUninstallPluginJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CameraUninstallPlugin>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("packageName")

    private val stringAdapter = moshi.adapter<String>(
        String::class.java, emptySet(), "packageName"
    )

    override fun toString(): String =
        buildString(43) {
            append("GeneratedJsonAdapter(").append("CameraUninstallPlugin")
                .append(')')
        }

    override fun fromJson(reader: JsonReader): CameraUninstallPlugin {
        var packageName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> packageName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "packageName",
                    "packageName", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        @Suppress("USELESS_ELVIS")
        return CameraUninstallPlugin(
            packageName = packageName ?: throw Util.missingProperty("packageName",
                "packageName", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CameraUninstallPlugin?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("packageName")
        stringAdapter.toJson(writer, value_.packageName)
        writer.endObject()
    }
}

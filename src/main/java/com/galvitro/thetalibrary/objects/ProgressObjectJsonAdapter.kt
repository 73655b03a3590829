/*
 * Converts ProgressObject to and from a JSON object holding one float, completion, through Moshi.
 * It reads the key by index, skips any other key and requires completion to be present and
 * non-null.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProgressObjectJsonAdapter(moshi: Moshi) : JsonAdapter<ProgressObject>() {
    private val options: JsonReader.Options = JsonReader.Options.of("completion")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(), "completion")

    override fun toString(): String {
        // 36 matches the result length: 21 for the prefix, 14 for the class name and 1 for the
        // closing bracket.
        val sb = StringBuilder(36)
        sb.append("GeneratedJsonAdapter(").append("ProgressObject").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): ProgressObject {
        reader.beginObject()
        var completion: Float? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for completion throws, and a repeated key keeps the last value
                    // read.
                    completion = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("completion", "completion", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without completion, such as {} or {"other":1}, throws here after endObject has
        // consumed it.
        return ProgressObject(
                completion = completion ?: throw Util.missingProperty("completion", "completion", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProgressObject?) {
        if (value == null) {
            // Null values are rejected here; wrapping the adapter with nullSafe lets null be
            // written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("completion")
        floatAdapter.toJson(writer, value.completion)
        writer.endObject()
    }
}

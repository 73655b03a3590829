/*
 * Converts a two-key JSON object to and from CaptureIntervalObject. fromJson reads the keys in any
 * order into nullable locals, skips unknown ones, and constructs the object once the closing brace
 * is consumed. toJson writes minInterval then maxInterval through the same Int adapter. Neither
 * direction compares the two values, so a minimum above the maximum passes through unchanged.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CaptureIntervalObjectJsonAdapter(moshi: Moshi) : JsonAdapter<CaptureIntervalObject>() {
    /**
     * selectName returns 0 for minInterval and 1 for maxInterval, which must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("minInterval",
            "maxInterval")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "minInterval")

    override fun toString(): String = "GeneratedJsonAdapter(${"CaptureIntervalObject"})"

    override fun fromJson(reader: JsonReader): CaptureIntervalObject {
        var minInterval: Int? = null
        var maxInterval: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> minInterval = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("minInterval", "minInterval", reader)
                1 -> maxInterval = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("maxInterval", "maxInterval", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key is reported before anything is constructed, and minInterval is checked
        // first, so {} fails naming minInterval.
        return if (minInterval == null) throw Util.missingProperty("minInterval", "minInterval",
                reader)
        else if (maxInterval == null) throw Util.missingProperty("maxInterval", "maxInterval",
                reader)
        else CaptureIntervalObject(minInterval, maxInterval)

    }

    override fun toJson(writer: JsonWriter, value_: CaptureIntervalObject?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("minInterval")
        intAdapter.toJson(writer, value_.minInterval)
        writer.name("maxInterval")
        intAdapter.toJson(writer, value_.maxInterval)
        writer.endObject()
    }
}

/*
 * Reads and writes a ColorTemperatureObject as a JSON object with three integer fields. fromJson
 * matches each key against a prebuilt name table and skips unknown keys. It throws if any of the
 * three keys is absent or holds null, because none of them has a default. toJson always writes all
 * three fields in a fixed order through one shared Int adapter.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ColorTemperatureObject JSON Adapter
 *
 * @param moshi Moshi instance
 * 
 */
class ColorTemperatureObjectJsonAdapter(moshi: Moshi) : JsonAdapter<ColorTemperatureObject>() {

    /**
     * The order here sets the indices that selectName returns (0 minTemperature, 1 maxTemperature,
     * 2 stepSize), so reordering it means changing the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("minTemperature", "maxTemperature", "stepSize")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "minTemperature")

    override fun toString(): String = "GeneratedJsonAdapter(ColorTemperatureObject)"

    override fun fromJson(reader: JsonReader): ColorTemperatureObject {
        // Null here means the key has not been seen yet, which lets the checks after the loop
        // detect a missing key.
        var minTemperature: Int? = null
        var maxTemperature: Int? = null
        var stepSize: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws at once instead of counting as missing; if a key repeats, the
                // last value read wins.
                0 -> minTemperature = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minTemperature", "minTemperature", reader)
                1 -> maxTemperature = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxTemperature", "maxTemperature", reader)
                2 -> stepSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stepSize", "stepSize", reader)
                -1 -> {
                    // Both the name and its value must be skipped so the reader moves past the
                    // whole unknown pair.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The checks run in field order, so for {"stepSize":5} the error names minTemperature.
        return if (minTemperature == null) {
            throw Util.missingProperty("minTemperature", "minTemperature", reader)
        } else if (maxTemperature == null) {
            throw Util.missingProperty("maxTemperature", "maxTemperature", reader)
        } else if (stepSize == null) {
            throw Util.missingProperty("stepSize", "stepSize", reader)
        } else {
            ColorTemperatureObject(
                minTemperature = minTemperature!!,
                maxTemperature = maxTemperature!!,
                stepSize = stepSize!!
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ColorTemperatureObject?) {
        // Null is rejected here; wrapping the adapter with nullSafe() writes JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("minTemperature")
        this.intAdapter.toJson(writer, value_.minTemperature)
        writer.name("maxTemperature")
        this.intAdapter.toJson(writer, value_.maxTemperature)
        writer.name("stepSize")
        this.intAdapter.toJson(writer, value_.stepSize)
        writer.endObject()
    }

}

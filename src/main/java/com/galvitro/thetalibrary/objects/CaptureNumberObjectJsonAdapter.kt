/*
 * Converts {"minNumber":..,"maxNumber":..} objects to and from CaptureNumberObject. Reading walks
 * the object once, sends each recognised key through the shared Int adapter and discards unknown
 * keys along with their values. Writing emits both keys in a fixed order. Neither direction checks
 * that minNumber is not greater than maxNumber.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CaptureNumberObjectJsonAdapter(moshi: Moshi) : JsonAdapter<CaptureNumberObject>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("minNumber", "maxNumber")

    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "minNumber")

    override fun toString(): String = "GeneratedJsonAdapter(${"CaptureNumberObject"})"

    override fun fromJson(reader: JsonReader): CaptureNumberObject {
        var minNumber: Int? = null
        var maxNumber: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws instead of leaving the property unset, so
                // {"minNumber":null,"maxNumber":5} fails even though the key is present.
                0 -> minNumber = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("minNumber", "minNumber", reader)
                1 -> maxNumber = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("maxNumber", "maxNumber", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Presence is checked only after endObject, so the whole object must parse first; with
        // {"maxNumber":5} the error names minNumber.
        return if (minNumber == null) throw Util.missingProperty("minNumber", "minNumber", reader)
        else if (maxNumber == null) throw Util.missingProperty("maxNumber", "maxNumber", reader)
        else CaptureNumberObject(minNumber, maxNumber)
    }

    override fun toJson(writer: JsonWriter, value_: CaptureNumberObject?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("minNumber")
        intAdapter.toJson(writer, value_.minNumber)
        writer.name("maxNumber")
        intAdapter.toJson(writer, value_.maxNumber)
        writer.endObject()
    }
}

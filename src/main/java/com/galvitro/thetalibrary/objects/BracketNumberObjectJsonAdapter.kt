/*
 * Converts BracketNumberObject to and from a JSON object with the keys minNumber, maxNumber and
 * stepSize, all required integers read through one shared Int adapter. fromJson fills nullable
 * locals as keys arrive and skips unknown ones. It builds the object only once all three keys were
 * seen. Neither direction checks any range or ordering among the three numbers.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BracketNumberObjectJsonAdapter(moshi: Moshi) : JsonAdapter<BracketNumberObject>() {
    private val options: JsonReader.Options = JsonReader.Options.of("minNumber",
            "maxNumber",
            "stepSize")
    /**
     * One adapter is shared by all three properties, since they have the same type.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "minNumber")

    /**
     * 41 is the length of "GeneratedJsonAdapter(BracketNumberObject)": 21 + 19 + 1.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("BracketNumberObject").append(')') }

    override fun fromJson(reader: JsonReader): BracketNumberObject {
        var _minNumber: Int? = null
        var _maxNumber: Int? = null
        var _stepSize: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key given twice keeps its later value.
                0 -> _minNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minNumber", "minNumber", reader)

                1 -> _maxNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxNumber", "maxNumber", reader)

                2 -> _stepSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stepSize", "stepSize", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checks run in parameter order, so if both minNumber and stepSize are absent, the error
        // names minNumber. Example: {"minNumber":0,"maxNumber":4} fails with missingProperty for
        // stepSize.
        return BracketNumberObject(
                _minNumber ?: throw Util.missingProperty("minNumber", "minNumber", reader),
                _maxNumber ?: throw Util.missingProperty("maxNumber", "maxNumber", reader),
                _stepSize ?: throw Util.missingProperty("stepSize", "stepSize", reader)
        )
    }

    /**
     * Writes the three keys in options order, so reading the output back through fromJson yields
     * an equal data-class instance.
     */
    override fun toJson(writer: JsonWriter, value_: BracketNumberObject?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("minNumber")
        intAdapter.toJson(writer, value_.minNumber)
        writer.name("maxNumber")
        intAdapter.toJson(writer, value_.maxNumber)
        writer.name("stepSize")
        intAdapter.toJson(writer, value_.stepSize)
        writer.endObject()
    }
}

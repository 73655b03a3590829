/*
 * Converts AutoBracketObject to and from a JSON object whose keys match the underscored property
 * names. Both properties are required. fromJson throws at once if either key holds JSON null, and
 * throws after the object ends if either key never appeared. The list is read and written through
 * the adapter Moshi supplies for List<BracketParametersObject>, so each element goes through
 * whatever adapter Moshi has for BracketParametersObject.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AutoBracketObjectJsonAdapter(moshi: Moshi) : JsonAdapter<AutoBracketObject>() {
    private val options: JsonReader.Options = JsonReader.Options.of("_bracketNumber",
            "_bracketParameters")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "_bracketNumber")
    /**
     * Types.newParameterizedType keeps the element type, which List::class.java alone would lose
     * to erasure.
     */
    private val listOfBracketParametersObjectAdapter: JsonAdapter<List<BracketParametersObject>> = moshi.adapter(Types.newParameterizedType(List::class.java, BracketParametersObject::class.java), emptySet(), "_bracketParameters")

    /**
     * 39 is the length of "GeneratedJsonAdapter(AutoBracketObject)": 21 + 17 + 1.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("AutoBracketObject").append(')') }

    override fun fromJson(reader: JsonReader): AutoBracketObject {
        // These nullable locals record whether a key was seen; null after the loop means the key
        // was absent.
        var _bracketNumber: Int? = null
        var _bracketParameters: List<BracketParametersObject>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here with unexpectedNull, which is a different error
                // from the missingProperty failure for an absent key.
                0 -> _bracketNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("_bracketNumber", "_bracketNumber", reader)

                1 -> _bracketParameters = listOfBracketParametersObjectAdapter.fromJson(reader) ?: throw Util.unexpectedNull("_bracketParameters", "_bracketParameters", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"_bracketNumber":3} ends with _bracketParameters still null, so
        // missingProperty is thrown naming it. Unknown keys never affect this check.
        return AutoBracketObject(
                _bracketNumber ?: throw Util.missingProperty("_bracketNumber", "_bracketNumber", reader),
                _bracketParameters ?: throw Util.missingProperty("_bracketParameters", "_bracketParameters", reader)
        )
    }

    /**
     * Writes both keys in options order; a null value itself is rejected rather than written.
     */
    override fun toJson(writer: JsonWriter, value_: AutoBracketObject?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("_bracketNumber")
        intAdapter.toJson(writer, value_._bracketNumber)
        writer.name("_bracketParameters")
        listOfBracketParametersObjectAdapter.toJson(writer, value_._bracketParameters)
        writer.endObject()
    }
}

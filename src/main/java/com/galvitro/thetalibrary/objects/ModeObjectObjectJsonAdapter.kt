/*
 * Converts between a JSON object and ModeObjectObject with Moshi, mapping the JSON key "_mode" to
 * the mode property. fromJson checks each key against that single option, skips any other key, and
 * requires a non-null string; toJson writes only that key back.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ModeObjectObjectJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ModeObjectObject>() {
    private val options: JsonReader.Options = JsonReader.Options.of("_mode")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "mode")

    /**
     * The capacity 38 equals the length of the built text: 21 for the prefix, 16 for the class
     * name and 1 for the closing parenthesis.
     */
    public override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("ModeObjectObject").append(')')
        }

    public override fun fromJson(reader: JsonReader): ModeObjectObject {
        var mode: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here fails at once, and if "_mode" appears more than once the
                    // last value wins.
                    mode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode",
                        "_mode", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ModeObjectObject(
            mode = mode ?: throw Util.missingProperty("mode", "_mode", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: ModeObjectObject?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("_mode")
        stringAdapter.toJson(writer, value_.mode)
        writer.endObject()
    }
}

/*
 * Reads and writes Equirectangular as a flat JSON object with uri and required keys. fromJson
 * matches each key against the options table and decodes the value with the string or boolean
 * adapter. It builds the object only after endObject, and throws if either key was absent or null.
 * toJson writes uri first, then required.
 */
package com.galvitro.thetalibrary.objects.signin

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EquirectangularJsonAdapter(moshi: Moshi) : JsonAdapter<Equirectangular>() {
    /**
     * selectName returns 0 for uri, 1 for required and -1 for any other name, and the when in
     * fromJson relies on these numbers.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uri", "required")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "uri")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "required")

    override fun fromJson(reader: JsonReader): Equirectangular? {
        var uri: String? = null
        var required: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> uri = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("uri", "uri", reader)
                1 -> required = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("required", "required",
                                reader)
                -1 -> {
                    // For an unknown key, as in {"uri":"a","required":true,"x":[1]}, both the name
                    // and its whole value are skipped, so extra fields do not fail the read.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Equirectangular(
                uri = uri ?: throw Util.missingProperty("uri", "uri", reader),
                required = required ?: throw Util.missingProperty("required", "required", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Equirectangular?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uri")
        stringAdapter.toJson(writer, value.uri)
        writer.name("required")
        booleanAdapter.toJson(writer, value.required)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Equirectangular)"
    }
}

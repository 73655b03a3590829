/*
 * Converts MetaData to and from a JSON object with uri and required keys, using the same
 * read-then-validate flow as the equirectangular adapter. Keys may arrive in any order. Values are
 * held in nullable locals until endObject, and after that a missing key raises an error that names
 * the property. toJson rejects a null value outright and otherwise writes both keys in declaration
 * order.
 */
package com.galvitro.thetalibrary.objects.signin

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MetaDataJsonAdapter(moshi: Moshi) : JsonAdapter<MetaData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("uri", "required")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "uri")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "required")

    override fun fromJson(reader: JsonReader): MetaData? {
        var uri: String? = null
        var required: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for uri is rejected here. {"required":false} on its own passes the
                // loop but fails at construction because uri is missing.
                0 -> uri = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("uri", "uri", reader)
                1 -> required = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("required", "required",
                                reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MetaData(
                uri = uri ?: throw Util.missingProperty("uri", "uri", reader),
                required = required ?: throw Util.missingProperty("required", "required", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MetaData?) {
        // Callers that may pass null must wrap this adapter first, because this path throws
        // instead of writing any output.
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
        return "GeneratedJsonAdapter(MetaData)"
    }
}

/*
 * Converts between a two-field JSON object and PostUserResponse through Moshi: fromJson collects
 * id and name, and toJson writes them back under the same names. Both fields are required strings,
 * so either one can fail the read, and a single String adapter serves both.
 */
package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PostUserResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PostUserResponse>() {
    /**
     * Index 0 is id and index 1 is name, which must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    /**
     * The capacity of 38 is the exact length of the result: 21 for the prefix, 16 for
     * PostUserResponse and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("PostUserResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): PostUserResponse? {
        reader.beginObject()
        var idValue: String? = null
        var nameValue: String? = null
        // A JSON null for either field throws at once through unexpectedNull, while a missing name
        // is caught only after endObject through missingProperty. Unknown names are skipped
        // together with their values.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    idValue = stringAdapter.fromJson(reader)
                    if (idValue == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    nameValue = stringAdapter.fromJson(reader)
                    if (nameValue == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No defaults mask is kept because neither parameter has a default, so the constructor is
        // always called directly.
        @Suppress("UNCHECKED_CAST")
        return PostUserResponse(
            id = idValue ?: throw Util.missingProperty("id", "id", reader),
            name = nameValue ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    /**
     * Rejects a null PostUserResponse instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: PostUserResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}

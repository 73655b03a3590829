/*
 * Converts JSON objects with the keys id, note, privacy, sphere_uri and thumbnail_uri to and from
 * CreatePostResponse using Moshi. Reading matches each key against a fixed options table and reads
 * values through one Long adapter and one String adapter, both taken from the Moshi instance at
 * construction. Unrecognised keys are skipped. Writing emits the same five keys in a fixed order.
 * Both directions reject null: a null JSON value or an absent key fails reading, and a null object
 * fails writing.
 */
package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreatePostResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CreatePostResponse>() {
    /**
     * Each name's position here is the index selectName returns, so this order must match the
     * branches in fromJson, with id at 0 and thumbnail_uri at 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "note",
        "privacy",
        "sphere_uri",
        "thumbnail_uri")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    /**
     * One String adapter serves all four string fields; the trailing argument only names a field.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "note")

    override fun toString(): String {
        return buildString(40) { append("GeneratedJsonAdapter(").append("CreatePostResponse")
        ; append(')') }
    }

    override fun fromJson(reader: JsonReader): CreatePostResponse {
        var id: Long? = null
        var note: String? = null
        var privacy: String? = null
        var sphereUri: String? = null
        var thumbnailUri: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one. A JSON null for
            // any field throws at once instead of leaving the local unset.
            when (reader.selectName(options)) {
                0 -> {
                    id = longAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }

                1 -> {
                    note = stringAdapter.fromJson(reader)
                    if (note == null) {
                        throw Util.unexpectedNull("note", "note", reader)
                    }
                }

                2 -> {
                    privacy = stringAdapter.fromJson(reader)
                    if (privacy == null) {
                        throw Util.unexpectedNull("privacy", "privacy", reader)
                    }
                }

                3 -> {
                    sphereUri = stringAdapter.fromJson(reader)
                    if (sphereUri == null) {
                        throw Util.unexpectedNull("sphereUri", "sphere_uri", reader)
                    }
                }

                4 -> {
                    thumbnailUri = stringAdapter.fromJson(reader)
                    if (thumbnailUri == null) {
                        throw Util.unexpectedNull("thumbnailUri", "thumbnail_uri", reader)
                    }
                }

                -1 -> {
                    // Unknown keys give -1, and both the name and its value must be consumed, or
                    // the value would next be read as a key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key never seen leaves its local null, which throws a missing-property error naming
        // both the Kotlin name and the JSON name.
        return CreatePostResponse(
            id ?: throw Util.missingProperty("id", "id", reader),
            note ?: throw Util.missingProperty("note", "note", reader),
            privacy ?: throw Util.missingProperty("privacy", "privacy", reader),
            sphereUri ?: throw Util.missingProperty("sphereUri", "sphere_uri", reader),
            thumbnailUri ?: throw Util.missingProperty("thumbnailUri",
                "thumbnail_uri",
                reader))
    }

    override fun toJson(writer: JsonWriter, value: CreatePostResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("note")
        stringAdapter.toJson(writer, value.note)
        writer.name("privacy")
        stringAdapter.toJson(writer, value.privacy)
        writer.name("sphere_uri")
        stringAdapter.toJson(writer, value.sphereUri)
        writer.name("thumbnail_uri")
        stringAdapter.toJson(writer, value.thumbnailUri)
        writer.endObject()
    }
}

/*
 * Converts between a JSON object with five string keys and a Theta360ComApiResult, using Moshi.
 * fromJson looks up keys by their index in options, reads every value through one shared String
 * adapter, and builds the result once the object is closed. toJson writes the same keys back in
 * the same order. All five values are required and must be non-null strings, and the JSON key
 * created_at is read into the local createdAt.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * This class can turn JSON into a [Theta360ComApiResult]
 * instance and a [Theta360ComApiResult] instance into JSON.
 */
class Theta360ComApiResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Theta360ComApiResult>() {
    /**
     * The order matters, because selectName returns 4 for created_at, and the when branch maps
     * that index to createdAt.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "source",
        "note",
        "privacy",
        "created_at")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    override fun fromJson(reader: JsonReader): Theta360ComApiResult {
        // A null slot means its key has not been seen yet, and a repeated key overwrites the
        // earlier value.
        var id: String? = null
        var source: String? = null
        var note: String? = null
        var privacy: String? = null
        var createdAt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                    "id", reader)
                1 -> source = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source",
                    "source", reader)
                2 -> note = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("note",
                    "note", reader)
                3 -> privacy = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("privacy",
                    "privacy", reader)
                // A JSON null value throws here, and the error names created_at.
                4 -> createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created_at",
                    "created_at", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped along with their values, so the JSON may carry more
                    // fields than the class holds.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: an object without note reaches here with note still null, so the id and source
        // checks pass and note throws missingProperty.
        return Theta360ComApiResult(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            source = source ?: throw Util.missingProperty("source", "source", reader),
            note = note ?: throw Util.missingProperty("note", "note", reader),
            privacy = privacy ?: throw Util.missingProperty("privacy", "privacy", reader),
            created_at = createdAt ?: throw Util.missingProperty("created_at",
                "created_at", reader)
        )
    }

    /**
     * A null value throws instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: Theta360ComApiResult?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("source")
        stringAdapter.toJson(writer, value.source)
        writer.name("note")
        stringAdapter.toJson(writer, value.note)
        writer.name("privacy")
        stringAdapter.toJson(writer, value.privacy)
        writer.name("created_at")
        stringAdapter.toJson(writer, value.created_at)
        writer.endObject()
    }

    /**
     * Returns a fixed label that names the target type.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "Theta360ComApiResult" + ")"
    }
}
